/*
 * Names of feature switches; is_enable and is_on stand apart, and the last two concern employee
 * access.
 */
package com.lorbefen.android.utils;

public enum FeatureFlag {
  ticket_and_prepaid,
  customer_noti_email,
  customer_noti_kko,
  customer_noti_sms,
  commercial_feed,
  customer_score,
  colavosalon_pc_web,
  reserve_with_google,

  is_enable,
  is_on,

  // for employee
  edit_employee_access,
  edit_employee_access_advanced;

}
