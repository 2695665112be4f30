package com.lorbefen.android.utils;

/**
 * Length of the period that checkouts are divided into: a day, a week, one or six months, a
 * year, or a custom range.
 */
public enum CheckoutDividePeriod {
    D1,
    W1,
    M1,
    M6,
    Y1,
    CUSTOM;
}
