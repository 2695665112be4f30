/*
 * Five main tabs; ordinals follow declaration order, HOME_TAB through SETTINGS_TAB.
 */
package com.lorbefen.android.utils;

public enum MainTab {
    HOME_TAB,
    CALENDAR_TAB,
    CHECKOUT_TAB,
    STAT_TAB,
    SETTINGS_TAB
}
