/*
 * Three schedule field constants, lowercase as declared, with no behavior.
 */
package com.lorbefen.android.utils;

public enum ScheduleField {
    start,
    end,
    recurrence
}
