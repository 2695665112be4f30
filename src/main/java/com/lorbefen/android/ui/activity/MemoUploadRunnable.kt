/*
 * Holds the activity, event key, database reference and memo for the save step. When run, it posts
 * a SaveMemoRunnable to the activity's UI thread.
 */
package com.lorbefen.android.ui.activity

import kotlin.jvm.internal.Ref

class MemoUploadRunnable(
        internal val activity: MemoActivity,
        internal val eventKeyRef: Ref.ObjectRef<String?>,
        internal val dbRef: com.google.firebase.database.DatabaseReference?,
        internal val memoRef: Ref.ObjectRef<Any?>
) : Runnable {

    override fun run() {
        activity.runOnUiThread(SaveMemoRunnable(this))
    }
}
