package com.lorbefen.android.utils;

/**
 * Unit of a period length.
 */
public enum DateUnit {
  month,
  day;
}
