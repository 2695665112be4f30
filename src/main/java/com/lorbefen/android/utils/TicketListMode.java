/*
 * Display modes for ticket and prepaid lists: plain, select, sub-select and grant.
 */
package com.lorbefen.android.utils;

public enum TicketListMode {
  ticketList,
  ticketListSelectMode,
  ticketListSelectModeSub,
  ticketListGrantMode,
  prepaidList,
  prepaidListSelectMode,
  prepaidListSelectModeSub,
  prepaidListGrantMode;
}
