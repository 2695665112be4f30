/*
 * Watches the share-name field and, after each edit, hands the new text with two fixed strings to
 * ReceiptActivity.refreshNameText. The before and during callbacks do nothing.
 */
package com.lorbefen.android.ui.activity

import android.text.Editable
import android.text.TextWatcher
import com.lorbefen.android.R
import com.google.android.material.textfield.TextInputEditText

class ReceiptShareNameWatcher(
    private val nameInput: TextInputEditText,
    private val activity: ReceiptActivity,
    private val firstValue: String,
    private val secondValue: String
) : TextWatcher {
    override fun beforeTextChanged(
        s: CharSequence?,
        start: Int,
        count: Int,
        after: Int
    ) = Unit

    override fun onTextChanged(
        s: CharSequence?,
        start: Int,
        before: Int,
        count: Int
    ) = Unit

    override fun afterTextChanged(editable: Editable?) {
        val input = nameInput.findViewById<TextInputEditText>(R.id.input_name_for_share)
        // Edits made while the field is disabled, or with a null editable, are not forwarded.
        if (input.isEnabled && editable != null) {
            editable.toString()?.run {
                ReceiptActivity.refreshNameText(activity, this, firstValue, secondValue)
            }
        }
    }
}
