/*
 * Copies the text of the selected minute item into a shared Ref.ObjectRef.
 */
package com.lorbefen.android.ui.activity

import com.lorbefen.android.picker.PickerView
import kotlin.jvm.internal.Ref

internal class PickerVariantCapture<T : PickerView.PickerItem>(
    private val ref: Ref.ObjectRef<String>
) : PickerView.OnValueChangedListener<ServiceListReorderActivity.MinuteItem> {
    override fun onValueChanged(item: ServiceListReorderActivity.MinuteItem) {
        // Each change overwrites the previous value, so the caller reads only the latest
        // selection.
        ref.element = item.text
    }
}
