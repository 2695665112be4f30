/*
 * Each DurationDayPickerItem the picker reports has its text written into the reference given at
 * construction, replacing the earlier value.
 */
package com.lorbefen.android.ui.activity

import com.lorbefen.android.picker.PickerView
import kotlin.jvm.internal.Ref

class ThirdOptionPickerListener<T : PickerView.PickerItem>(
    private val valueRef: Ref.ObjectRef<String?>
) : PickerView.OnValueChangedListener<RevisitBookingActivity.DurationDayPickerItem> {

    override fun onValueChanged(item: RevisitBookingActivity.DurationDayPickerItem) {
        valueRef.element = item.text
    }
}
