/*
 * Kinds of reservation-related item: book link, coupon, appointment or receipt.
 */
package com.lorbefen.android.utils;

public enum ReservationItemType {
  book_link,
  coupon,
  appointment,
  receipt;
}
