/*
 * Three reward type constants with no attached data or behavior.
 */
package com.lorbefen.android.utils;

public enum RewardType {
    COIN,
    RECEIPT,
    RECEIPT_CHOP
}
