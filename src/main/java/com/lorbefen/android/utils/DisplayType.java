/*
 * Two bare display modes, month_type and number_type, declared without fields.
 */
package com.lorbefen.android.utils;

public enum DisplayType {
    month_type,
    number_type
}
