/*
 * Moves the action item, its thumb, the customer, receipt, message type, language code, padding
 * and a transition Parcelable into SmsEditorActivity's Intent and back out again. createIntent
 * writes each field under its own key and fromIntent reads the same keys, so adding a field means
 * changing both. Launching goes through the IntentProvider helpers, either directly or for a
 * result with an extra Bundle.
 */
package com.lorbefen.android.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import com.lorbefen.android.model.ActionItem
import com.lorbefen.android.model.ActionItemThumb
import com.lorbefen.android.model.Customer
import com.lorbefen.android.model.Receipt
import com.lorbefen.android.ui.activity.SmsEditorActivity
import com.skydoves.transformationlayout.TransformationLayout

data class SmsEditorActivityArgs(
    val mActionItemKey: String?,
    val mActionItem: ActionItem?,
    val mActionItemThumb: ActionItemThumb?,
    val mCustomer: Customer?,
    val transformationLayout: Parcelable?,
    val mActionItemType: MessageType,
    val mReceipt: Receipt?,
    val mLanguageCode: String,
    val mCollapsedPadding: Double? = null,
) : IntentProvider {

    override fun createIntent(activity: Context): Intent {
        val intent = Intent(activity, SmsEditorActivity::class.java)
        intent.putExtra("ACTION_ITEM_KEY", mActionItemKey)
        intent.putExtra("ACTION_ITEM", mActionItem)
        intent.putExtra("ACTION_ITEM_THUMB", mActionItemThumb)
        intent.putExtra("CUSTOMER_MODEL", mCustomer)
        // This is the only field stored through the Parcelable overload. fromIntent reads it back
        // as TransformationLayout.Params, so passing any other Parcelable type makes that cast
        // fail.
        intent.putExtra("FOR_TRANSFORMATION", transformationLayout)
        intent.putExtra("ACTION_ITEM_TYPE", mActionItemType)
        intent.putExtra("INTENT_RECEIPT", mReceipt)
        intent.putExtra("INTENT_LANGUAGE_CODE", mLanguageCode)
        // mCollapsedPadding defaults to null. A nullable Double is boxed and stored as a
        // Serializable, and it comes back as null when the caller left it out.
        intent.putExtra("EXTRA_COLLAPSED_PADDING", mCollapsedPadding)
        return intent
    }

    fun start(activity: Context) {
        launch(activity)
    }

    /**
     * Unlike the other launchers, this one forwards a caller-supplied Bundle together with the
     * request code.
     */
    fun startForResultWithBundle(activity: Activity, requestCode: Int, bundle: Bundle) =
        launchForResultWithBundle(activity, requestCode, bundle)

    companion object {
        // The message type and the language code are cast to non-null types and throw when
        // missing; every other field accepts an absent extra and becomes null.
        fun fromIntent(intent: Intent): SmsEditorActivityArgs {
            return SmsEditorActivityArgs(
                mActionItemKey = intent.getSerializableExtra("ACTION_ITEM_KEY") as String?,
                mActionItem = intent.getSerializableExtra("ACTION_ITEM") as ActionItem?,
                mActionItemThumb = intent.getSerializableExtra("ACTION_ITEM_THUMB") as ActionItemThumb?,
                mCustomer = intent.getSerializableExtra("CUSTOMER_MODEL") as Customer?,
                transformationLayout = intent.getParcelableExtra("FOR_TRANSFORMATION") as TransformationLayout.Params?,
                mActionItemType = intent.getSerializableExtra("ACTION_ITEM_TYPE") as MessageType,
                mReceipt = intent.getSerializableExtra("INTENT_RECEIPT") as Receipt?,
                mLanguageCode = intent.getSerializableExtra("INTENT_LANGUAGE_CODE") as String,
                mCollapsedPadding = intent.getSerializableExtra("EXTRA_COLLAPSED_PADDING") as Double?,
            )
        }
    }
}
