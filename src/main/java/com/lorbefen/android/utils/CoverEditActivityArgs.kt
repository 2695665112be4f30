/*
 * Carries the cover edit screen's two arguments across an Intent. createIntent writes them as
 * extras under fixed keys, and fromIntent reads the same keys back into a new instance, so both
 * methods must keep the key strings in step.
 */
package com.lorbefen.android.utils

import android.content.Context
import android.content.Intent
import com.lorbefen.android.model.ActionItem
import com.lorbefen.android.ui.activity.CoverEditActivity

data class CoverEditActivityArgs (
    val isNew : Boolean,
    val mActionItem: ActionItem,
) : IntentProvider{
    // The names under which the screen reads its arguments.
    val actionItem get() = mActionItem


    override fun createIntent(context: Context): Intent {
        return Intent(context, CoverEditActivity::class.java).apply {
            putExtra("IS_NEW", isNew)
            putExtra("ACTION_ITEM", mActionItem)
        }
    }

    companion object IntentParser {
        fun fromIntent(intent: Intent): CoverEditActivityArgs {
            val isNew = intent.getBooleanExtra("IS_NEW", false)
            // A missing or wrongly typed extra makes this non-null cast throw, while a missing
            // IS_NEW flag reads as false.
            val actionItem = intent.getSerializableExtra("ACTION_ITEM") as ActionItem
            return CoverEditActivityArgs(isNew, actionItem)
        }
    }
}
