/*
 * Reports a finished storage delete: logs the deleted reference's string form and answers the
 * callback with true and null.
 */
package com.lorbefen.android.ui.customerdetail

import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.ResultCallback
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.storage.StorageReference

/**
 * Success listener for file deletion operations
 */
internal class DeleteFileSuccessListener(
    private val storageRef: StorageReference,
    private val callback: ResultCallback
) : OnSuccessListener<Void> {
    
    /**
     * A Void result carries no data, so the parameter is ignored.
     */
    override fun onSuccess(unused: Void?) {
        LogUtils.log("deleteFile : Success : " + storageRef.toString())
        callback.onResult(true, null)
    }
}
