/*
 * Says whether a service editor is editing an existing service or creating one.
 */
package com.lorbefen.android.utils;

public enum ServiceEditType {
  EDIT_SERVICE_TYPE,
  CREATE_SERVICE_TYPE;
}
