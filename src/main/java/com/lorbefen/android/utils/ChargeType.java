/*
 * Two bare charge kinds, SERVICE and DISCOUNT, with no attached data.
 */
package com.lorbefen.android.utils;

public enum ChargeType {
    SERVICE,
    DISCOUNT
}
