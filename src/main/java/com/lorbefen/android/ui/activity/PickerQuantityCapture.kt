/*
 * Writes the chosen number picker value into a shared Ref.IntRef, so the code that owns the ref
 * can read the latest choice later.
 */
package com.lorbefen.android.ui.activity

import com.lorbefen.android.picker.PickerView
import kotlin.jvm.internal.Ref

internal class PickerQuantityCapture<T : PickerView.PickerItem>(
    private val ref: Ref.IntRef
) : PickerView.OnValueChangedListener<CheckoutEditActivity.NumberPickerItem> {
    override fun onValueChanged(item: CheckoutEditActivity.NumberPickerItem) {
        // Parses the item's text as an int; text that is not a decimal integer throws
        // NumberFormatException.
        ref.element = item.text.toInt()
    }
}
