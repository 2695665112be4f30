/*
 * Reports a failed storage delete: logs the exception's localized message and answers the callback
 * with false and a null second argument.
 */
package com.lorbefen.android.ui.customerdetail

import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.ResultCallback
import com.google.android.gms.tasks.OnFailureListener

/**
 * Failure listener for file deletion operations
 */
internal class DeleteFileFailureListener(private val callback: ResultCallback) : OnFailureListener {
    
    override fun onFailure(exception: Exception) {
        LogUtils.log("deleteFile : Fail : " + exception.localizedMessage)
        callback.onResult(false, null)
    }
}
