package com.lorbefen.android.picker

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.PopupWindow
import android.widget.TextView
import com.lorbefen.android.R

/**
 * The number wheel popup shared by PercentPicker and DayPicker: it opens popup_picker over the
 * window next to the anchor with the values min..max, the current one selected, and on Done hands
 * the chosen value to onDone. Closing it any other way changes nothing.
 */
internal object NumberPickerPopup {

    private class NumberItem(val value: Int) : PickerView.PickerItem {
        override fun getText(): String = value.toString()
    }

    fun show(anchor: View, context: Context, window: Window, title: String, unit: String?,
             min: Int, max: Int, current: Int, onDone: (Int) -> Unit) {
        val content = LayoutInflater.from(context).inflate(R.layout.popup_picker, null)
        content.findViewById<TextView>(R.id.titleText_picker).text = title
        content.findViewById<TextView>(R.id.durationText).apply {
            visibility = if (unit == null) View.GONE else View.VISIBLE
            text = unit
        }
        content.findViewById<View>(R.id.deleteButton).visibility = View.GONE

        var chosen = current.coerceIn(min, max)
        val picker = content.findViewById<PickerView>(R.id.pickerView)
        picker.setItems((min..max).map { NumberItem(it) }) { item -> chosen = item.value }
        picker.setSelectedItemPosition(chosen - min)

        val popup = PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popup.elevation = 16f * context.resources.displayMetrics.density
        content.findViewById<View>(R.id.doneButton).setOnClickListener {
            popup.dismiss()
            onDone(chosen)
        }
        val location = IntArray(2)
        anchor.getLocationOnScreen(location)
        popup.showAtLocation(window.decorView, Gravity.TOP or Gravity.START, location[0], location[1] + anchor.height)
    }
}
