package com.lorbefen.android.picker

import android.content.Context
import android.view.View
import android.view.Window
import android.widget.TextView
import com.lorbefen.android.R

/**
 * Picks a number of days from 1 to 365 in a wheel popup beside the anchor and writes it into the
 * target as "7 days" (the day unit string).
 */
class DayPicker(private val title: String) {

    fun show(anchor: View, context: Context, window: Window, currentDays: Int, target: TextView) {
        val unit = context.getString(R.string.date_symbol_day_s)
        NumberPickerPopup.show(anchor, context, window, title, unit, 1, 365, currentDays) { days ->
            target.text = "$days $unit"
        }
    }
}
