/*
 * Logs the message of a failed file deletion task and takes no other action.
 */
package com.lorbefen.android.ui.activity

import com.lorbefen.android.utils.LogUtils
import com.google.android.gms.tasks.OnFailureListener

class DeleteFailureListener : OnFailureListener {

    override fun onFailure(it: Exception) {
        LogUtils.log("deleteFile : Fail : ${it.localizedMessage}")
    }

}
