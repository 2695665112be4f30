/*
 * Kinds of message: preset, user-written, or a booking-link or receipt context.
 */
package com.lorbefen.android.utils;

public enum MessageType {
  presetMessage,
  myMessage,
  contextBooklink,
  contextReceipt;
}
