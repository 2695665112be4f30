package com.lorbefen.android.utils;

/**
 * Lifecycle state of an item.
 */
public enum ItemStatus {
  active,
  removed,
  pending;
}
