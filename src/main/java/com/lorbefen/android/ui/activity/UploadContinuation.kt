package com.lorbefen.android.ui.activity

import android.net.Uri
import com.google.firebase.storage.j0
import com.google.firebase.storage.k_2
import j.h.a.c.k.c
import j.h.a.c.k.l_2
import kotlin.jvm.internal.Ref

class UploadContinuation<TResult, TContinuationResult>(
        private val fileRef: k_2,
        private val activity: MemoActivity,
        eventKeyRef: Ref.ObjectRef<String?>,
        dbRef: com.google.firebase.database.d?,
        memoRef: Ref.ObjectRef<Any?>
) : c<j0.b, l_2<Uri>> {

    override fun then(task: l_2<j0.b>): l_2<Uri> {
        // Failure is reported but the chain still asks for the download URL, which then fails in
        // turn.
        if (!task.u()) {
            MemoActivity.callShowUpdateFailed(activity)
        }
        // Resolves the uploaded file's download URL for the next stage.
        return fileRef.f()
    }
}
