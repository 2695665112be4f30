/*
 * Stores the text of each resolution item the picker reports in a shared reference.
 */
package com.lorbefen.android.ui.activity

import com.lorbefen.android.picker.PickerView
import kotlin.jvm.internal.Ref

class SixthOptionPickerListener<T : PickerView.PickerItem>(
    private val valueRef: Ref.ObjectRef<String?>
) : PickerView.OnValueChangedListener<RevisitBookingActivity.ResolutionPickerItem> {

    override fun onValueChanged(item: RevisitBookingActivity.ResolutionPickerItem) {
        // Runs on every change, so the reference holds the last reported text.
        valueRef.element = item.text
    }
}
