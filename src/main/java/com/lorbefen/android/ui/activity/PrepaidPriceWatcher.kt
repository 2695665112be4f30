/*
 * Clamps the amount typed for one prepaid item, records that item's paid value in the activity's
 * paidPrepaidPrices map under the prepaid key, and refreshes totals. The paid value goes both into
 * the caller's DoubleRef and into the map, so the caller and the activity see the same figure.
 * Only afterTextChanged does work; the other two callbacks are empty.
 */
package com.lorbefen.android.ui.activity

import android.text.Editable
import android.text.TextWatcher
import com.lorbefen.android.R
import com.lorbefen.android.model.Prepaid
import com.lorbefen.android.utils.CurrencyEditText
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.ViewUtils
import kotlin.jvm.internal.Ref

/**
 * Synchronizes a prepaid card price preview with the paid field
 * while ensuring the entered amount does not exceed payable limits.
 */
class PrepaidPriceWatcher internal constructor(
    private val amountField: CurrencyEditText,
    private val prepaid: Prepaid,
    private val paidPrice: Ref.DoubleRef,
    private val valueField: CurrencyEditText,
    private val activity: CheckoutConfirmActivity
) : TextWatcher {

    override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

    override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

    /**
     * Clamps the entered value to the maximum allowed price
     * and stores the paid amount for the prepaid item.
     */
    override fun afterTextChanged(editable: Editable?) {
        LogUtils.log("setPaidPrepaidPricesUI() : afterTextChanged: $editable cardPrice: ${activity.findViewById<CurrencyEditText>(R.id.cardPrice).getRawValue()} beforeEditResultPrice: ${activity.totalSnapshot}")

        // Limits are tried in the order prepaid balance, cardPrice, totalSnapshot, and only the
        // first one exceeded is applied; e.g. balance 20, cardPrice 50, totalSnapshot 40, input 45
        // becomes 20, not 40.
        when {
            amountField.getRawValue() > prepaid.balance_price -> {
                amountField.setText(ViewUtils.formatCurrency(prepaid.balance_price).toString())
            }

            amountField.getRawValue() > activity.findViewById<CurrencyEditText>(R.id.cardPrice).getRawValue() -> {
                amountField.setText(ViewUtils.formatCurrency(activity.findViewById<CurrencyEditText>(R.id.cardPrice).getRawValue()).toString())
            }

            amountField.getRawValue() > activity.totalSnapshot -> {
                amountField.setText(ViewUtils.formatCurrency(activity.totalSnapshot).toString())
            }
        }

        // The map is created on first use so the put below has a target.
        if (activity.paidPrepaidPrices == null) {
            activity.paidPrepaidPrices = HashMap()
        }

        // Prepaids without a key all share this fallback key, so each such entry overwrites the
        // previous one.
        var prepaidKey: String = "error"
        if (prepaid.key != null) {
            prepaidKey = prepaid.key!!
        }

        // The stored amount comes from valueField, not amountField, and is written to the
        // DoubleRef before it goes into the map.
        paidPrice.element = valueField.getRawValue()
        activity.paidPrepaidPrices?.put(prepaidKey, paidPrice.element)
        LogUtils.log("setPaidPrepaidPricesUI() -> mPaidPrepaidPrices: ${activity.paidPrepaidPrices?.size} prepaidKey : $prepaidKey -> ${paidPrice.element}")
        // Totals are recomputed after the map entry is written, so a recalculation that reads
        // paidPrepaidPrices sees this item's new value.
        activity.updateTotals()
    }
}
