/*
 * Handles the result of the custom-token cloud call and passes either the token or the error
 * details to a ResultCallback. A failed task is logged and shown as a toast with no callback. A
 * successful task is examined on the UI thread after a worker thread posts it. A result with an
 * "exception" key is reported as onResult(false, errorMap); otherwise the "custom_token" string is
 * passed with true.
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

class CustomTokenListener(
    private val view: View?,
    private val activity: AppCompatActivity,
    private val callback: ResultCallback
) :
    OnCompleteListener<HashMap<String, Any>?> {

    override fun onComplete(task: Task<HashMap<String, Any>?>) {

        // The callback is not called on this path, so the failure surfaces only through the toast
        // and the log.
        if (!task.isSuccessful) {
            view?.let { ViewUtils.setViewVisibilityAnimated(it, false, true) }
            val e = task.exception
            if (e is FirebaseFunctionsException) {
                val code = e.code
                val details = e.details
                LogUtils.Logger.log(
                    "callFunc : onFailure : " + CloudFunctionName.getCustomToken.name + " \t  " + e + " -> " + code + " -> " + details
                )
            }
            LogUtils.Logger.log(
                "callFunc : onFailure : " + CloudFunctionName.getCustomToken.name+ " \t " + e
            )

            // Showing the error message
            ViewUtils.showToast(
                activity.getString(R.string.msg_Try_again_with_check_internet) + "\n" + e,
                activity
            )
            return
        }

        view?.let { ViewUtils.setViewVisibilityAnimated(it, false, true) }
        val result = task.result
        var resultMessage = ""
        try {
            // Handle the result on a worker thread that posts back to the UI thread
            Thread {
                activity.runOnUiThread {
                    // No null check comes before this lookup, so a null result throws inside the
                    // posted block.
                    if (result!!.containsKey("exception")) {

                        // The failure flag is "exception"; the details come from "error", or from
                        // "exception" when "error" is missing.
                        val error = (result["error"] ?: result["exception"]) as? HashMap<String, String>

                        // The safe cast yields null when the chosen value is not a HashMap, and
                        // then both code and message log as null.
                        val errorCode = error?.get("code")
                        val errorMsg = error?.get("message")
                        LogUtils.Logger.log(
                            "customTokenFunc: fail : " + errorCode + " -> " + errorMsg
                        )


                        // Example: {"exception": true, "error": {"code": "c", "message": "m"}}
                        // passes the inner "error" map with false.
                        callback.onResult(false, error)

                        ViewUtils.showToast(
                            resultMessage,
                            activity
                        )

                    } else {

                        try {
                            // A missing token throws and is reported as a failure.
                            val customToken = result["custom_token"] as String
                            LogUtils.Logger.log(
                                "customTokenFunc: result : Success : " + customToken
                            )

                            // Only the token string is passed on, not the whole result map.
                            callback.onResult(true, customToken)
                        } catch (e: Exception) {
                            LogUtils.Logger.log("customTokenFunc: result : EXCEPTION")
                            callback.onResult(false, null)
                        }
                    }
                }
            }.start()
        } catch (e: Exception) {
            // This catch covers only creating and starting the thread. Exceptions raised in the
            // posted block are not caught here.
            LogUtils.Logger.log(e.localizedMessage)
        }
    }
}
