/*
 * Reports only whether a visit-stamp function call succeeded. It passes true or false with no
 * payload to a ResultCallback after hiding the optional view.
 */
package com.lorbefen.android.data

import android.view.View
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.ResultCallback
import com.lorbefen.android.utils.ViewUtils
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

class VisitStampListener(
    val view: View?,
    val callback: ResultCallback
) : OnCompleteListener<Any> {
    override fun onComplete(task: Task<Any>) {
        if (view != null)
            ViewUtils.setViewVisibilityAnimated(view, false, true)

        try {
            // Attaches a second listener to this same task, which has already completed, so that
            // listener runs with the task's outcome and decides the reported result. The catch
            // only covers a throw while the listener is being attached.
            task.addOnCompleteListener {
                LogUtils.log("FirebaseFunction : onCallSendPlusGuideAlimtalk : complete : ${it.toString()}")
                if (it.isSuccessful) {
                    LogUtils.log("FirebaseFunction : onCallSendPlusGuideAlimtalk : response : successful ")
                    callback.onResult(true, null)
                } else {
                    LogUtils.log("FirebaseFunction : onCallSendPlusGuideAlimtalk : response : fail")
                    callback.onResult(false, null)
                }
            }
        } catch (e: Exception) {
            LogUtils.log("callWriteVisitStampFunc : Exception : ${e.localizedMessage}")
            callback.onResult(false, null)
        }
    }
}
