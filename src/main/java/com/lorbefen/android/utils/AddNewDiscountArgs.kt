/*
 * Moves the arguments for DiscountDetailActivity through an Intent: createIntent writes each field
 * under a string key and the opened screen rebuilds them with fromIntent, so both must use the
 * same keys.
 */
package com.lorbefen.android.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.lorbefen.android.model.Discount
import com.lorbefen.android.ui.activity.DiscountDetailActivity

data class AddNewDiscountArgs(
    val discount: Discount?,
    val isNew: Boolean
) : IntentProvider {
    override fun createIntent(activity: Context): Intent =
        Intent(activity, DiscountDetailActivity::class.java).apply {
            putExtra("DISCOUNT_MODEL", discount)
            putExtra("DISCOUNT_IS_NEW", isNew)
        }

    override fun toString(): String =
        "AddNewDiscountActivityArgs(mDiscount=" + discount + ", mIsDiscountNew=" + isNew + ")"

    fun startForResult(activity: Activity, requestCode: Int) = launchForResult(activity, requestCode)

    companion object {
        // A missing discount reads back as null, but a missing DISCOUNT_IS_NEW extra fails the
        // non-null Boolean cast and throws.
        fun fromIntent(intent: Intent) = AddNewDiscountArgs(
            intent.getSerializableExtra("DISCOUNT_MODEL") as Discount?,
            intent.getSerializableExtra("DISCOUNT_IS_NEW") as Boolean
        )
    }
}
