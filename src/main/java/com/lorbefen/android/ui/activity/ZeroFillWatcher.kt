package com.lorbefen.android.ui.activity

import android.text.Editable
import android.text.TextWatcher
import com.lorbefen.android.utils.CurrencyEditText

/**
 * Ensures numeric amount inputs never become empty and
 * keeps checkout totals in sync while editing.
 */
class ZeroFillWatcher internal constructor(
    private val amountField: CurrencyEditText,
    private val activity: CheckoutConfirmActivity
) : TextWatcher {

    override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    /**
     * Resets blank amount fields to zero and triggers
     * downstream total recalculation.
     */
    override fun afterTextChanged(editable: Editable?) {
        // An empty field is rewritten as "0" so a raw value can always be read. A null editable
        // prints as "null", not "", so it is not reset.
        if (editable.toString() == "") {
            amountField.setText("0")
        }

        // Totals are refreshed on every edit, including the edit that writes the "0".
        activity.updateTotals()
    }
}
