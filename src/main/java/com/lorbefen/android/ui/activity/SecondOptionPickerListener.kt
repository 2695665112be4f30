/*
 * Tracks the chosen hour: every hour item the picker reports has its text written into the shared
 * reference.
 */
package com.lorbefen.android.ui.activity

import com.lorbefen.android.picker.PickerView
import kotlin.jvm.internal.Ref

class SecondOptionPickerListener<T : PickerView.PickerItem>(
    private val valueRef: Ref.ObjectRef<String?>
) : PickerView.OnValueChangedListener<RevisitBookingActivity.HourPickerItem> {

    override fun onValueChanged(item: RevisitBookingActivity.HourPickerItem) {
        valueRef.element = item.text
    }
}
