/*
 * Copies the text of the selected hour item into a shared Ref.ObjectRef.
 */
package com.lorbefen.android.ui.activity

import com.lorbefen.android.picker.PickerView
import kotlin.jvm.internal.Ref

internal class PickerStringCapture<T : PickerView.PickerItem>(
    private val ref: Ref.ObjectRef<String>
) : PickerView.OnValueChangedListener<ServiceListReorderActivity.HourItem> {
    override fun onValueChanged(item: ServiceListReorderActivity.HourItem) {
        // Each change overwrites the last value, so the caller sees only the most recent choice.
        ref.element = item.text
    }
}
