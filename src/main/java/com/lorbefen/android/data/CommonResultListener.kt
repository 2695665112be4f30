/*
 * Turns the outcome of a callable cloud function into a call on a ResultCallback, and logs and
 * shows a message when the call fails. A failed task updates the optional view, logs the error,
 * shows a toast and never calls the callback. For a successful task, a worker thread posts the map
 * result to the UI thread for inspection. There, an "exception" key yields onResult(false, result)
 * and anything else yields onResult(true, result).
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

class CommonResultListener(
    private val view: View?,
    private val functionName: String,
    private val activity: AppCompatActivity,
    private val callback: ResultCallback
) :
OnCompleteListener<HashMap<String, Any>?> {

override fun onComplete(task: Task<HashMap<String, Any>?>) {

    // Returning here means the callback is reached only for tasks that completed successfully.
    if (!task.isSuccessful) {
        view?.let { ViewUtils.setViewVisibilityAnimated(it, false, true) }
        val e = task.exception
        if (e is FirebaseFunctionsException) {
            val code = e.code
            val details = e.details
            LogUtils.Logger.log(
                "callFunc : onFailure : " + functionName + " \t  " + e + " -> " + code + " -> " + details
            )
        }
        LogUtils.Logger.log(
            "callFunc : onFailure : " + functionName + " \t " + e
        )

        // Showing the error message
        ViewUtils.showToast(
            activity.getString(R.string.msg_Try_again_with_check_internet) + "\n" + e,
            activity
        )
        return
    }

    view?.let { ViewUtils.setViewVisibilityAnimated(it, false, true) }
    val result =
        task.result
    var resultMessage = ""
    try {
        // Handle the result on a worker thread that posts back to the UI thread
        Thread {
            // The worker thread only posts this block, so the callback always runs on the UI
            // thread.
            activity.runOnUiThread {
                if (result != null && result.containsKey("exception")) {

                    try {

                        // A cast or lookup failure here goes to the catch, which still reports
                        // false with the same map. Examples are a non-map "exception" value or a
                        // missing or non-string "code".
                        val exception = result["exception"]!! as HashMap<String, String>

                        val fail = exception["code"] as String
                        val exception1 = exception["message"] as String
                        exception["code"] = fail
                        exception["message"] = exception1

                        LogUtils.Logger.log(
                            functionName + ": fail : " + fail + " -> " + exception1+ " ::: exception: " + exception.size
                        )

                        // Example: {"exception": {"code": "c", "message": "m"}} logs "c -> m" and
                        // passes the whole result map, not the inner one.
                        callback.onResult(false, result)

                    } catch (e: Exception) {
                        resultMessage = activity.getString(R.string.btn_Update_failed) + " " + e.localizedMessage
                        callback.onResult(false, result)
                    }
                } else {

                    try {
                        // The JSON is built only for the log. Gson writes a null result as "null",
                        // so it still counts as success and the callback can receive true with
                        // null.
                        val jsonEventKey = Gson().toJson(result)
                        LogUtils.Logger.log(functionName + ": result : SUCCESS -> commonCB : " + jsonEventKey)
                        callback.onResult(true, result)
                    } catch ( e: Exception) {
                        LogUtils.Logger.log(functionName + ": result : EXCEPTION")
                        callback.onResult(false, null)
                    }

                }
            }
        }.start()
    } catch (e: Exception) {
        LogUtils.Logger.log(e.localizedMessage)
    }


}
}
