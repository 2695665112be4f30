/*
 * Continuation that turns a finished Storage upload into a request for the uploaded file's
 * download URL.
 */
package com.lorbefen.android.ui.activity

import android.net.Uri
import com.google.firebase.storage.UploadTask
import com.google.firebase.storage.StorageReference
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import kotlin.jvm.internal.Ref

class UploadContinuation<TResult, TContinuationResult>(
        private val fileRef: StorageReference,
        private val activity: MemoActivity,
        eventKeyRef: Ref.ObjectRef<String?>,
        dbRef: com.google.firebase.database.DatabaseReference?,
        memoRef: Ref.ObjectRef<Any?>
) : Continuation<UploadTask.TaskSnapshot, Task<Uri>> {

    override fun then(task: Task<UploadTask.TaskSnapshot>): Task<Uri> {
        // A failed upload is reported, but downloadUrl is still returned, so the next stage sees
        // that request's outcome.
        if (!task.isSuccessful) {
            MemoActivity.callShowUpdateFailed(activity)
        }
        return fileRef.downloadUrl
    }
}
