/*
 * Possible outcomes of a menu registration check, from a missing menu to a duplicate key.
 */
package com.lorbefen.android.utils;

public enum MenuRegistrationResult {
    NOT_HAVE,
    REMOVED,
    OVER_MAX_COUNT,
    EXPIRED,
    HAVE_SAME_MENU_KEY;
}
