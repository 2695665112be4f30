/*
 * Writes the text of each day item the picker reports into the given reference, replacing whatever
 * value it held before.
 */
package com.lorbefen.android.ui.activity

import com.lorbefen.android.picker.PickerView
import kotlin.jvm.internal.Ref

class FourthOptionPickerListener<T : PickerView.PickerItem>(
    private val valueRef: Ref.ObjectRef<String?>
) : PickerView.OnValueChangedListener<RevisitBookingActivity.DayPickerItem> {

    override fun onValueChanged(item: RevisitBookingActivity.DayPickerItem) {
        valueRef.element = item.text
    }
}
