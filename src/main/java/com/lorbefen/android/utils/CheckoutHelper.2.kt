package com.lorbefen.android.utils

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.lorbefen.android.R
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.model.Customer
import com.lorbefen.android.model.Event
import com.lorbefen.android.model.Memo
import com.lorbefen.android.ui.SalonMainActivity
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kotlin.jvm.internal.Ref

class CheckoutHelper {
    /**
     * Fills the memo row of an event from a database snapshot and picks the click handler for the
     * row from the outcome.
     */
    private class MemoValueListener (
        private val memoRef : Ref.ObjectRef<Memo?>,
        private val activity : AppCompatActivity,
        private val memoView : TextView,
        private val ctxRef : Ref.ObjectRef<Context>,
        private val imageIconView : View,
        private val imageCountView : TextView,
        private val currentView : View?,
        private val event : Event,
        private val eventKey : String,
        private val customer: Customer
    ) : ValueEventListener {

        override fun onDataChange(dataSnapshot: DataSnapshot) {
            // When c() is false, the row shows the write-memo prompt and taps go to the skip
            // handler; nothing else is touched.
            if (!dataSnapshot.c()) {
                memoView.text = activity.getString(R.string.btn_Write_event_memo)
                TextStyler(null, null, memoView)

                currentView?.setSafeOnClickListener(MemoSkipClickListener(this))
                return
            }

            try {
                if (FireModelConverter.fromSnapshot(dataSnapshot, Memo::class.java) != null) {
                    // The snapshot is converted a second time here, so the check above does not
                    // share its result with this assignment.
                    memoRef.element = FireModelConverter.fromSnapshot(dataSnapshot, Memo::class.java)!! as Memo
                    // A memo that exists but has empty text still shows the prompt, and is dimmed
                    // only when the activity asks for it.
                    if (memoRef.element?.txt.isNullOrEmpty()) {
                        if (SalonMainActivity.isMemoDimmed(activity)) {
                            memoView.alpha = 0.7f
                        }
                        memoView.text = ctxRef.element.getString(R.string.btn_Write_event_memo)
                    }else {
                        memoView.alpha = 1.0f
                        // Newlines become spaces and runs of spaces collapse to one, so "a\n\n  b
                        // " shows as "a b".
                        memoView.text = memoRef.element?.txt?.replace("\\n".toRegex(), " ")?.trim()?.replace(" +".toRegex(), " ")
                        SalonMainActivity.isMemoDimmed(activity)
                        memoView.maxLines = 10
                    }
                    TextStyler(null, null, memoView)

                    LogUtils.logger.log("SalonUtil () updateDialog() : updated Memo -> ${memoRef.element?.txt}")

                    // The image badge shows the count only for a non-empty list; a null or empty
                    // list hides the icon.
                    memoRef.element?.image_urls?.let { imgArr ->
                        when {
                            imgArr.isNullOrEmpty() -> { imageIconView.visibility = View.GONE }
                            imgArr.size > 0 -> {
                                imageIconView.visibility = View.VISIBLE
                                imageCountView.text = imgArr.size.toString()
                            }
                            else -> { imageIconView.visibility = View.GONE }
                        }
                    } ?: run {
                        imageIconView.visibility = View.GONE
                    }

                    // Only a memo that converted successfully gets the save handler, and the early
                    // return skips the fallback below.
                    currentView?.setSafeOnClickListener(MemoSaveClickListener(this))
                    return
                }

                // Conversion returned null: the prompt is shown without restyling and the click
                // handler stays as it was.
                memoView.text = ctxRef.element.getString(R.string.btn_Write_event_memo)
                imageIconView.visibility = View.GONE
            }
            catch (ex: Exception) {
                LogUtils.logger.log(ex.localizedMessage)

                memoView.text = activity.getString(R.string.btn_Write_event_memo)
                TextStyler(null, null, memoView)
                currentView?.setSafeOnClickListener(MemoClearClickListener(this))
            }
        }

        override fun onCancelled(databaseError: DatabaseError) {
        }

    }
}
