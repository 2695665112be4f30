package com.lorbefen.android.utils

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import com.lorbefen.android.model.ShareEventViewModel
import com.lorbefen.android.ui.activity.ShareEditActivity
import com.skydoves.transformationlayout.TransformationLayout

/**
 * Arguments for ShareEditActivity. The share model travels as a Serializable extra and the
 * transformation state as a Parcelable extra.
 */
data class ShareEditActivityArgs(
        val mShareEvent: ShareEventViewModel,
        val transformationLayout: Parcelable?
) : IntentProvider {
    // The names under which the screen reads its arguments.
    val shareEvent get() = mShareEvent
    val transitionLayout get() = transformationLayout

    override fun createIntent(activity: Context): Intent {
        val intent = Intent(activity, ShareEditActivity::class.java)
        intent.putExtra(ARGS_EXTRA_SHARE, mShareEvent)
        // May put a null Parcelable. fromIntent then reads it back as null.
        intent.putExtra(ARGS_EXTRA_TRANSFORMATION, transformationLayout)
        return intent
    }

    companion object {
        private const val ARGS_EXTRA_SHARE = "INTENT_SHARE_EVENT_VIEW"
        private const val ARGS_EXTRA_TRANSFORMATION = "FOR_TRANSFORMATION"


        /**
         * The transformation extra is read with getParcelableExtra and cast to
         * TransformationLayout.Params. Any other Parcelable type stored under that key makes the cast
         * throw.
         */
        fun fromIntent(intent: Intent): ShareEditActivityArgs =
                ShareEditActivityArgs(
                        mShareEvent = intent.getSerializableExtra(ARGS_EXTRA_SHARE) as ShareEventViewModel,
                        transformationLayout = intent.getParcelableExtra(ARGS_EXTRA_TRANSFORMATION) as TransformationLayout.Params?
                )
    }

    fun start(activity: Context) = launch(activity)

}
