/*
 * Reports the outcome of a named cloud function to a ResultCallback as a bare success or failure
 * flag and passes no result data on. A failed task logs its exception, shows a toast and stops
 * without calling back. For a completed task, a worker thread posts the check to the UI thread. If
 * the result has an "exception" key, the "data" map is read for a type and a message, shown as a
 * toast and reported as onResult(false, null). Otherwise onResult(true, null) follows.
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

class FunctionResultListener(
    private val view: View?,
    private val functionName: CloudFunctionName,
    private val activity: AppCompatActivity,
    private val callback: ResultCallback
) :
    OnCompleteListener<HashMap<String, Any>?> {

    override fun onComplete(task: Task<HashMap<String, Any>?>) {

        // Returning here means the callback fires only for tasks that completed successfully.
        if (!task.isSuccessful) {
            view?.let { ViewUtils.setViewVisibilityAnimated(it, false, true) }
            val e = task.exception
            if (e is FirebaseFunctionsException) {
                val code = e.code
                val details = e.details
                LogUtils.Logger.log(
                    "callFunc : onFailure : " + functionName.name + " \t  " + e + " -> " + code + " -> " + details
                )
            }
            LogUtils.Logger.log(
                "callFunc : onFailure : " + functionName.name + " \t " + e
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
                activity.runOnUiThread {
                    if (result != null && result.containsKey("exception")) {

                        try {

                            // The failure details are read from "data", not from "exception". A
                            // "data" value that is not a map throws and reaches the catch below.
                            val exception = result["data"] as HashMap<String, String>?

                            for (entry in result.entries) {
                                LogUtils.Logger.log(
                                    "EXCEPTION : RESULT " + functionName.name + ": fail : " + entry.key +" -> "
                                            + entry.value
                                )
                            }

                            // Missing keys fall back to fixed texts, so the toast always has both
                            // parts.
                            val exceptionType =
                                if (exception?.get("type") != null) exception["type"] else "type failed"
                            val exceptionMsg =
                                if (exception?.get("msg") != null) exception["msg"] else "msg failed"
                            // Example: data {"type": "A", "msg": "B"} gives "A\n :B". With no
                            // "data" at all it gives "type failed\n :msg failed".
                            resultMessage = exceptionType + "\n :" + exceptionMsg
                            LogUtils.Logger.log(
                                functionName.name + ": fail : " + exceptionType + " -> " + exceptionMsg
                            )

                            ViewUtils.showToast(
                                resultMessage,
                                activity
                            )
                            callback.onResult(false, null)

                        } catch (e: Exception) {
                            LogUtils.Logger.log(
                                "FirebaseFunction : " + functionName.name + " : Exception "
                            )
                            ViewUtils.showToast(
                                "Update failed : " + e.localizedMessage,
                                activity
                            )
                            callback.onResult(false, null)
                        }
                    } else {
                        // A null result also lands here and is reported as success.
                        LogUtils.Logger.log(
                            functionName.name + ": result : Success "
                        )

                        // Any payload in the result is discarded, and callers get only the flag.
                        callback.onResult(true, null)
                    }
                }
            }.start()
        } catch (e: Exception) {
            // This catch covers only creating and starting the thread. Errors in the posted block
            // are not caught here.
            LogUtils.Logger.log(e.localizedMessage)
        }
    }
}
