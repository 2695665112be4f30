/*
 * Lists three display modes, POPUP, EVENT_DETAIL and LIST, with no behavior.
 */
package com.lorbefen.android.utils;

public enum DisplayMode {
    POPUP, EVENT_DETAIL, LIST
}
