/*
 * Carries a link text, message content, an optional phone number and an optional customer to
 * ShareBookingLinkActivity as Intent extras. The receiving screen rebuilds them with fromIntent
 * under the same keys. Like MonthCheckoutArgs, it provides only createIntent and no
 * startForResult.
 */
package com.lorbefen.android.utils

import android.content.Context
import android.content.Intent
import com.lorbefen.android.model.Customer
import com.lorbefen.android.ui.activity.ShareBookingLinkActivity

data class ShareBookingLinkArgs(
    val linkText: String,
    val contentText: String,
    val targetPhone: String?,
    val customer: Customer?
): IntentProvider {
    // The names under which the screen reads its arguments.
    val bookingUrlText get() = linkText

    override fun createIntent(activity: Context): Intent =
        Intent(activity, ShareBookingLinkActivity::class.java).apply {
            putExtra("URL_STRING", linkText)
            putExtra("CONTENT_STRING", contentText)
            // targetPhone and customer may be null; they are still written under their keys and
            // read back as null.
            putExtra("INTENT_PHONE_INTL", targetPhone)
            putExtra("CUSTOMER_MODEL", customer)
        }

    override fun toString(): String =
        "ShareBookingLinkActivityArgs(mLinkText=" + linkText + ", mContentText=" + contentText +
            ", mTargetPhone=" + targetPhone + ", mCustomer=" + customer + ")"

    companion object {
        /**
         * linkText and contentText are cast to non-null String, so fromIntent throws if either
         * extra is missing.
         */
        fun fromIntent(intent: Intent) = ShareBookingLinkArgs(
            intent.getSerializableExtra("URL_STRING") as String,
            intent.getSerializableExtra("CONTENT_STRING") as String,
            intent.getSerializableExtra("INTENT_PHONE_INTL") as String?,
            intent.getSerializableExtra("CUSTOMER_MODEL") as Customer?
        )
    }
}
