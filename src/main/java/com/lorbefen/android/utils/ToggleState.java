/*
 * Three-way setting: off, on, or following the system.
 */
package com.lorbefen.android.utils;

public enum ToggleState {
  OFF,
  ON,
  SYSTEM;
}
