/*
 * Reports Storage upload progress to the activity's notification as a percentage, with byte
 * counts, completed and total image counts, and the bitmap.
 */
package com.lorbefen.android.ui.activity

import android.graphics.Bitmap
import com.lorbefen.android.utils.LogUtils
import com.google.firebase.storage.OnProgressListener
import com.google.firebase.storage.UploadTask
import kotlin.jvm.internal.Ref

class UploadProgressListener<ProgressT>(
        private val bitmap: Bitmap,
        private val activity: MemoActivity,
        eventKeyRef: Ref.ObjectRef<String?>,
        dbRef: com.google.firebase.database.DatabaseReference?,
        memoRef: Ref.ObjectRef<Any?>
) : OnProgressListener<UploadTask.TaskSnapshot> {

    override fun onProgress(taskSnapshot: UploadTask.TaskSnapshot) {
        try {
            val bytesTransferred = taskSnapshot.bytesTransferred
            val totalBytes = taskSnapshot.totalByteCount
            // The math is done in Long before toInt: 50000 of 200000 bytes gives 100*50000/200000
            // = 25. A zero total throws and is caught below.
            val progress = (100 * bytesTransferred / totalBytes).toInt()
            MemoActivity.callUpdateNotification(activity, progress, bytesTransferred, totalBytes, activity.imageUrlMap.size, activity.totalUploadCount, bitmap)
        } catch (e: Exception) {
            // A failed progress update only produces a log line.
            LogUtils.log(e.localizedMessage)
        }
    }

}
