package com.lorbefen.android.utils;

/**
 * Kind of change written to a customer's ticket or prepaid log.
 */
public enum PurchaseType {
    purchase,
    use,
    reserve,
    modify,
    cancel_use,
    cancel_reserve;
}
