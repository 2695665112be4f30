package com.lorbefen.android.ui.activity

import android.text.Editable
import android.text.TextWatcher
import com.lorbefen.android.utils.CurrencyEditText
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.ViewUtils
import kotlinx.android.synthetic.main.activity_checkout_confirm.cardPrice

/**
 * Restricts the entered fund value to both the customer balance
 * and the available charge amount in the current checkout.
 */
class FundLimitWatcher internal constructor(
    private val amountField: CurrencyEditText,
    private val activity: CheckoutConfirmActivity
) : TextWatcher {

    override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

    /**
     * Only checks the input against the limits; the text is
     * clamped in afterTextChanged.
     */
    override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
        LogUtils.log("useFundPrice : onTextChanged: $charSequence")
        if (activity.customer.fund != null
            && amountField.getRawValue() > activity.customer.fund!!
        ) {
            return
        }

        if (amountField.getRawValue() > activity.cardPrice.rawValue) {
            return
        }
    }

    /**
     * Finalizes bounded input value after editing
     * is complete and refreshes totals.
     */
    override fun afterTextChanged(editable: Editable?) {
        LogUtils.log("useFundPrice : afterTextChanged: $editable")

        // customer.fund may be null here; the fund limit then does not apply, as in
        // onTextChanged. The fund balance takes priority over cardPrice
        // within one pass.
        when {
            activity.customer.fund != null
                && amountField.getRawValue() > activity.customer.fund!! -> {
                amountField.setText(ViewUtils.formatCurrency(activity.customer.fund!!).toString())
            }

            amountField.getRawValue() > activity.cardPrice.rawValue -> {
                amountField.setText(ViewUtils.formatCurrency(activity.cardPrice.rawValue).toString())
            }
        }

        activity.updateTotals()
    }
}
