/*
 * Reports the outcome of a cloud function that writes an event, and passes the new event key to a
 * ResultCallback. A failed task logs its exception, shows a toast and returns without a callback.
 * Otherwise a worker thread posts the check to the UI thread. There, an "exception" key leads to
 * reading the "data" map, showing a toast and calling onResult(false, null). Any other result must
 * hold an "event_key" string, which is passed on with true.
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

class WriteEventListener(
    private val view: View?,
    private val functionName: CloudFunctionName,
    private val activity: AppCompatActivity,
    private val callback: ResultCallback
) :
    OnCompleteListener<HashMap<String, Any>?> {

    override fun onComplete(task: Task<HashMap<String, Any>?>) {

        // The callback is never called on failure, so callers see only the view change, the log
        // and the toast.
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
                    // A null result skips this branch and fails in the else branch instead,
                    // because its key lookup yields null.
                    if (result != null && result.containsKey("exception")) {
                        try {

                            // Details come from "data". A non-map value throws a
                            // ClassCastException, and the catch below handles it by showing
                            // "Update failed" with the exception text.
                            val exception = result["data"] as HashMap<String, String>?

                            for (entry in result.entries) {
                                LogUtils.Logger.log(
                                    "EXCEPTION : RESULT " + functionName.name + ": fail : " + entry.key +" -> "
                                            + entry.value
                                )
                            }

                            // Absent "type" or "msg" entries are replaced by fixed fallback texts.
                            // Example: data {"type": "A"} gives the toast "A\n :msg failed".
                            val exceptionType =
                                if (exception?.get("type") != null) exception["type"] else "type failed"
                            val exceptionMsg =
                                if (exception?.get("msg") != null) exception["msg"] else "msg failed"
                            resultMessage = exceptionType + "\n :" + exceptionMsg
                            LogUtils.Logger.log(
                                functionName.name + ": fail : " + exceptionType + " -> " + exceptionMsg
                            )

                            ViewUtils.showToast(
                                resultMessage,
                                activity
                            )
                            // The failure is reported without any payload, so callers do not
                            // receive the error map.
                            callback.onResult(false, null)

                        } catch (e: Exception) {
                            LogUtils.Logger.log(
                                "FirebaseFunction : callWriteEventFunc : Exception "
                            )
                            ViewUtils.showToast(
                                "Update failed : " + e.localizedMessage,
                                activity
                            )
                            callback.onResult(false, null)
                        }
                    } else {
                        // Example: {"event_key": "k1"} passes "k1" with true. {"event_key": 5}
                        // throws a ClassCastException and is reported as onResult(false, null).
                        try {
                            // A missing or null "event_key" throws and is reported as a failure.
                            val jsonEventKey =
                                result?.get("event_key") as String
                            LogUtils.Logger.log(
                                functionName.name + ": result : Success : " + jsonEventKey
                            )
                            callback.onResult(true, jsonEventKey)
                        } catch ( e: Exception) {
                            LogUtils.Logger.log(
                                functionName.name + ": result : EXCEPTION"
                            )

                            callback.onResult(false, null)
                        }

                    }
                }
            }.start()
        } catch (e: Exception) {
            // This catch covers only creating and starting the thread. Exceptions in the posted
            // block are not caught here.
            LogUtils.Logger.log(e.localizedMessage)
        }


    }
}
