/*
 * Three display states for a sheet: collapsed, expanded or shrinked.
 */
package com.lorbefen.android.utils;

public enum SheetState {
  COLLAPSED,
  EXPANDED,
  SHRINKED;
}
