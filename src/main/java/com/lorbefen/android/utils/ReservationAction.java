/*
 * Six bare constants: use, cancel_use, purchase, modify, reserve, cancel_reserve.
 */
package com.lorbefen.android.utils;

@SuppressWarnings("SpellCheckingInspection")
public enum ReservationAction {
    use,
    cancel_use,
    purchase,
    modify,
    reserve,
    cancel_reserve
}
