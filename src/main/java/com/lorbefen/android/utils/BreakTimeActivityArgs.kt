/*
 * Carries an edit type and a Breaktime to BreakTimeActivity as Intent extras, and fromIntent reads
 * them back under the same private keys.
 */
package com.lorbefen.android.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.lorbefen.android.model.Breaktime
import com.lorbefen.android.ui.activity.BreakTimeActivity

data class BreakTimeActivityArgs(
    val mEditType: Int,
    val mBreaktime: Breaktime
) : IntentProvider {
    override fun createIntent(activity: Context): Intent {
        val intent = Intent(activity, BreakTimeActivity::class.java)
        intent.putExtra(ARGS_EXTRA_EDIT_TYPE, mEditType)
        intent.putExtra(ARGS_EXTRA_BREAKTIME, mBreaktime)
        return intent
    }

    companion object {
        private const val ARGS_EXTRA_EDIT_TYPE = "SALONINFO_CALLER_TYPE"
        private const val ARGS_EXTRA_BREAKTIME = "BREAKTIME_MODEL"


        /**
         * The edit type is read with getIntExtra, so an absent value yields 0 instead of failing.
         * A missing Breaktime makes its non-null cast throw.
         */
        fun fromIntent(intent: Intent): BreakTimeActivityArgs =
                BreakTimeActivityArgs(
                        mEditType = intent.getIntExtra(ARGS_EXTRA_EDIT_TYPE, 0),
                        mBreaktime = intent.getSerializableExtra(ARGS_EXTRA_BREAKTIME) as Breaktime
                )
    }

    /**
     * Both entry points delegate to the launch helpers from IntentProvider.
     */
    fun start(activity: Context) = launch(activity)
    fun startForResult(activity: Activity, requestCode: Int) = launchForResult(activity, requestCode)

}
