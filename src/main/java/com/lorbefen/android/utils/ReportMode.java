/*
 * Three report modes, normal, full and etc, as bare constants.
 */
package com.lorbefen.android.utils;

public enum ReportMode {
    normal,
    full,
    etc
}
