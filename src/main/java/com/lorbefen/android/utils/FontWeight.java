/*
 * Seven weight choices that TextStyler maps to concrete typefaces.
 */
package com.lorbefen.android.utils;

public enum FontWeight {
    REGULAR,
    BOLD,
    SEMI_BOLD,
    MEDIUM,
    LIGHT,
    NUMBER,
    TITLE
}
