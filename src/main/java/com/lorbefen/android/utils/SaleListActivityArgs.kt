/*
 * Packs the sale list screen's day model and its optional duration model into an Intent as extras
 * under fixed keys. fromIntent rebuilds an instance from those same keys, so the two methods must
 * agree on the key strings.
 */
package com.lorbefen.android.utils

import android.content.Context
import android.content.Intent
import com.lorbefen.android.model.CheckoutDayModel
import com.lorbefen.android.model.CheckoutDurationViewModel
import com.lorbefen.android.ui.activity.SaleListActivity

/**
 * Arguments used in [com.lorbefen.android.ui.activity.SaleListActivity]
 * [mCheckoutDurationModel] may be null.
 */
data class SaleListActivityArgs(
    val mDayModel: CheckoutDayModel,
    val mCheckoutDurationModel: CheckoutDurationViewModel? ,
) : IntentProvider {
    // The names under which the screen reads its arguments.
    val dayModel get() = mDayModel
    val durationViewModel get() = mCheckoutDurationModel


    override fun createIntent(context: Context): Intent {
        return Intent(context, SaleListActivity::class.java).apply {
            putExtra("DAY_MODEL", mDayModel)
            putExtra("CHECKOUT_DURATION", mCheckoutDurationModel)
        }
    }

    companion object IntentParser {
        fun fromIntent(intent: Intent): SaleListActivityArgs {
            val dayModel = intent.getSerializableExtra("DAY_MODEL") as CheckoutDayModel
            // A missing duration extra reads back as null, which the nullable cast allows. A
            // missing day model makes the non-null cast just above throw.
            val checkoutDuration =
                intent.getSerializableExtra("CHECKOUT_DURATION") as CheckoutDurationViewModel?
            return SaleListActivityArgs(dayModel, checkoutDuration)
        }
    }
}
