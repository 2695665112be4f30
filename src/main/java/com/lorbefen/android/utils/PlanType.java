package com.lorbefen.android.utils;

/**
 * Length or kind of a subscription plan.
 */
public enum PlanType {
  ONE_MONTH,
  ONE_YEAR,
  ONE_DAY,
  CUSTOMER,
  DESIGNER,
  MONTH_DAILY,
  TWO_MONTH,
  FOURTY_DAYS,
  ONE_WEEK,
  ETC,
  // Periods that checkouts are divided into: a day, a week, one or six months, a year, or a custom range.
  D1,
  W1,
  M1,
  M6,
  Y1,
  CUSTOM;

}
