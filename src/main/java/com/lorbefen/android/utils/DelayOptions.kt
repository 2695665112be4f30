package com.lorbefen.android.utils

object DelayOptions {
    /**
     * Delay choices in ascending order, from 5 to 60.
     */
    val durations = listOf(5, 10, 15, 30, 60).toTypedArray()
}

/** The minute steps offered for a new booking, as the pickers list them. */
fun resolutionMinuteValues(): List<Int> = DelayOptions.durations.toList()
