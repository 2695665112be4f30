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
  ETC;

}
