/*
 * Two-state flag, SHOW or HIDE, with no fields or behavior.
 */
package com.lorbefen.android.utils;

public enum VisibilityState {
    SHOW,
    HIDE
}
