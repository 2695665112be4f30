package com.lorbefen.android.picker

import android.content.Context
import android.view.View
import android.view.Window
import android.widget.TextView

/**
 * Picks a whole percent from 0 to 100 in a wheel popup beside the anchor and writes it into the
 * target as "15%".
 */
class PercentPicker(private val title: String) {

    fun show(anchor: View, context: Context, window: Window, target: TextView, currentPercent: Int) {
        NumberPickerPopup.show(anchor, context, window, title, "%", 0, 100, currentPercent) { percent ->
            target.text = "$percent%"
        }
    }
}
