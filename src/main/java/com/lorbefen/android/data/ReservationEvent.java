/*
 * Reservation change kinds as constants; none comes first with ordinal 0, and indented entries are
 * ordinary constants.
 */
package com.lorbefen.android.data;

public enum ReservationEvent {
    none,
    created,
    beginAt_changed,
    duration_changed,
    service_changed,
    checkout,
        checkout_changed,
        checkout_removed,
    canceled,
    no_show,
    restore,
    customer_enter,
        customer_changed,
    deleted,
    employee_changed,
    changed,
    updated,
    undo;
}
