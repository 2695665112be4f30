/*
 * Logs the held Firebase Storage reference when a delete task succeeds; the reference is used only
 * in that log line.
 */
package com.lorbefen.android.ui.activity

import com.lorbefen.android.utils.LogUtils
import com.google.firebase.storage.StorageReference
import com.google.android.gms.tasks.OnSuccessListener

class DeleteSuccessListener<TResult>(
        private val fileRef: StorageReference
) : OnSuccessListener<Void> {
    override fun onSuccess(v: Void?) {
        LogUtils.log("deleteFile : Success : ${fileRef.toString()}")
    }
}
