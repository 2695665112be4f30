/*
 * Reports failure through the activity held by the save runnable's upload runnable when the memo
 * database update fails.
 */
package com.lorbefen.android.ui.activity

import com.google.android.gms.tasks.OnFailureListener

class ImageUrlUploadFailureListener(private val saveRunnable: SaveMemoRunnable) : OnFailureListener {

    override fun onFailure(it: Exception) {
        MemoActivity.callShowUpdateFailed(saveRunnable.uploadRunnable.activity)
    }
}
