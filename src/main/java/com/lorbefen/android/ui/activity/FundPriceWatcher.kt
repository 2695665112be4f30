/*
 * Caps the fund amount typed into amountField after each edit, then asks the activity to recompute
 * totals. The cardPrice field is looked up through findViewById on every use, so the cap follows
 * its current raw value. totalSnapshot is read from the activity as it stands at that moment. The
 * two earlier callbacks only log.
 */
package com.lorbefen.android.ui.activity

import android.text.Editable
import android.text.TextWatcher
import com.lorbefen.android.R
import com.lorbefen.android.utils.CurrencyEditText
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.ViewUtils

/**
 * Limits the applied fund amount to the remaining checkout total
 * and refreshes aggregate values on input changes.
 */
class FundPriceWatcher internal constructor(
    private val amountField: CurrencyEditText,
    private val activity: CheckoutConfirmActivity
) : TextWatcher {

    override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
        LogUtils.log("useFundPrice : beforeTextChanged: $charSequence")
    }

    override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
        LogUtils.log("useFundPrice : onTextChanged: $charSequence")
    }

    /**
     * Caps fund usage to the current available total and
     * keeps mirrored totals synchronized.
     */
    override fun afterTextChanged(editable: Editable?) {
        LogUtils.log("useFundPrice : afterTextChanged: $editable cardPrice: ${activity.findViewById<CurrencyEditText>(R.id.cardPrice).getRawValue()} beforeEditResultPrice: ${activity.totalSnapshot}")

        // At most one cap applies per pass, and cardPrice is checked first; e.g. cardPrice 50,
        // totalSnapshot 30, input 80 becomes 50 here, and the 30 cap can only apply on a later
        // pass, such as one started by this setText if the watcher listens on amountField.
        when {
            amountField.getRawValue() > activity.findViewById<CurrencyEditText>(R.id.cardPrice).getRawValue() -> {
                amountField.setText(ViewUtils.formatCurrency(activity.findViewById<CurrencyEditText>(R.id.cardPrice).getRawValue()).toString())
            }

            amountField.getRawValue() > activity.totalSnapshot -> {
                amountField.setText(ViewUtils.formatCurrency(activity.totalSnapshot).toString())
            }
        }

        // Totals are recomputed only after any clamping, so they use the final field value.
        activity.updateTotals()
        activity.updateTotals()
    }
}
