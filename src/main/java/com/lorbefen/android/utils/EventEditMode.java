/*
 * Distinguishes creating a new event from changing an existing one.
 */
package com.lorbefen.android.utils;

public enum EventEditMode {
  MAKE_NEW_EVENT,
  CHANGE_EVENT
}
