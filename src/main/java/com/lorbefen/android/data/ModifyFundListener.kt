/*
 * Handles the completion of the onCallModifyFund cloud function and reports the returned fund log
 * key to a ResultCallback. The view is hidden on both outcomes. A failed task is logged, with code
 * and details for a FirebaseFunctionsException, and answered with a retry toast only; the callback
 * is not called. A successful task's map is read on the UI thread via a posted runnable. An
 * "exception" entry reports false with a toast; otherwise "fund_log_key" is returned.
 */
package com.lorbefen.android.data

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.lorbefen.android.R
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.ResultCallback
import com.lorbefen.android.utils.ViewUtils
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.functions.FirebaseFunctionsException
import com.google.gson.Gson
import kotlin.jvm.internal.Ref

/**
 * Only the activity and callback are needed after completion; view is just hidden.
 */
class ModifyFundListener(
    private val view: View?,
    private val activity: AppCompatActivity,
    private val callback: ResultCallback
) : OnCompleteListener<HashMap<String, Any>> {

    override fun onComplete(task: Task<HashMap<String, Any>>) {
        if (!task.isSuccessful) {
            if (view != null) {
                ViewUtils.setViewVisibilityAnimated(view, false, true)
            }

            val e = task.exception
            if (e is FirebaseFunctionsException) {
                val code = e.code
                val details = e.details
                LogUtils.log("callFunc : onFailure : " + CloudFunctionName.onCallModifyFund.name + " \t  " + e + " -> " + code + " -> " + details)
            }

            LogUtils.log("callFunc : onFailure : " + CloudFunctionName.onCallModifyFund.name + " \t " + e)
            ViewUtils.showToast(activity.getString(R.string.msg_Try_again_with_check_internet) + "\n" + e, activity)

        } else {

            if (view != null) {
                ViewUtils.setViewVisibilityAnimated(view, false, true)
            }

            // Read only on the success branch and captured by the runnable for the UI thread,
            // where null is checked.
            val map = task.result
            val message = Ref.ObjectRef<String>()
            message.element = ""

            // The try only covers starting the thread, not the later UI-thread work.
            try {
                (object : Thread() {

                    override fun run() {
                        activity.runOnUiThread(object : Runnable {
                            override fun run() {
                                // An "exception" entry in a successful response means the server
                                // rejected the change; the callback reports false here.
                                if (map != null && map.containsKey("exception")) {
                                    val firebaseException = map["exception"] as java.util.HashMap<String, String>
                                    val fType = firebaseException["type"]
                                    val fMsg = firebaseException["msg"]

                                    LogUtils.log("modifyFundFunc: fail : " + fType + " -> " + fMsg)
                                    // The server message is shown, or the retry message if none
                                    // was given.
                                    message.element = fMsg ?: activity.getString(R.string.msg_Try_again_with_check_internet)
                                    ViewUtils.showToast(message.element, activity)
                                    callback.onResult(false, null)
                                    return
                                }

                                try {
                                    val jTool = Gson()
                                    // A missing "fund_log_key" throws and is reported as a
                                    // failure.
                                    val resultKey = map?.get("fund_log_key") as String

                                    LogUtils.log("modifyFundFunc: result : Success : fund_log_key: " + resultKey)
                                    // For {fund_log_key: "f3"} the callback gets (true, "f3").
                                    callback.onResult(true, resultKey)
                                } catch (e: Exception) {
                                    LogUtils.log("modifyFundFunc: result : EXCEPTION")
                                    callback.onResult(false, null)
                                }

                            }

                        })


                    }
                }).start()
            } catch (e: Exception) {
                LogUtils.log(e.localizedMessage)
            }

        }
    }

}
