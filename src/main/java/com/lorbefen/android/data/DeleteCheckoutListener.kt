/*
 * Handles the completion of a cloud function call identified by functionName and reports the
 * returned "checkout_key" value to a ResultCallback. The view is hidden on both outcomes. A failed
 * task logs the error, with code and details when it is a FirebaseFunctionsException, and shows a
 * retry toast; the callback is not called then. For a successful task, a new thread posts the work
 * to the UI thread, where the map is read. A server "exception" entry yields false; otherwise the
 * key is returned.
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
 * functionName is used only in log text.
 */
class DeleteCheckoutListener(
    private val view: View?,
    private val functionName: CloudFunctionName,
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
                LogUtils.log("deleteCheckoutFunc : onFailure : " + functionName.name + " \t  " + e + " -> " + code + " -> " + details)
            }

            LogUtils.log("deleteCheckoutFunc : onFailure : " + functionName.name + " \t " + e)
            // The toast appends the exception's text to the localized retry message.
            ViewUtils.showToast(activity.getString(R.string.msg_Try_again_with_check_internet) + "\n" + e, activity)

        } else {

            if (view != null) {
                ViewUtils.setViewVisibilityAnimated(view, false, true)
            }

            // task.result is read only on the success branch; the runnable below captures it and
            // checks for null before use.
            val map = task.result
            val message = Ref.ObjectRef<String>()
            message.element = ""

            // The try covers only starting the thread; the posted runnable runs later on the UI
            // thread and handles its own errors.
            try {
                (object : Thread() {

                    override fun run() {
                        activity.runOnUiThread(object : Runnable {
                            override fun run() {
                                // A server-reported "exception" entry ends handling here and is
                                // reported to the callback as a failure.
                                if (map != null && map.containsKey("exception")) {
                                    val firebaseException = map["exception"] as java.util.HashMap<String, String>
                                    val fType = firebaseException["type"]
                                    val fMsg = firebaseException["msg"]

                                    LogUtils.log(functionName.name + ": fail : " + fType + " -> " + fMsg)
                                    // The toast text is the server-reported message, if any.
                                    message.element = fMsg ?: ""
                                    ViewUtils.showToast(message.element, activity)
                                    callback.onResult(false, null)
                                    return
                                }

                                try {
                                    val jTool = Gson()
                                    // If "checkout_key" is absent, the cast throws and failure is
                                    // reported.
                                    val resultKey = map?.get("checkout_key") as String

                                    LogUtils.log(functionName.name + ": result : Success : checkout_key: " + resultKey + " ")
                                    // For {checkout_key: "c1"} the callback gets (true, "c1").
                                    callback.onResult(true, resultKey)
                                } catch (e: Exception) {
                                    LogUtils.log(functionName.name + ": result : EXCEPTION")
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
