/*
 * Handles the result of a grant cloud function call and reports the granted key to a
 * ResultCallback. The function name arrives boxed in a Ref.ObjectRef and is cast to
 * CloudFunctionName each time it is logged, so its element must hold that type. A failed task
 * hides the view, logs and shows a retry toast without calling the callback. A successful task is
 * posted from a new thread to the UI thread. There an "exception" entry reports false; otherwise
 * the request type picks which map key holds the result.
 */
package com.lorbefen.android.data

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.lorbefen.android.R
import com.lorbefen.android.model.CallGrantPrepaidReq
import com.lorbefen.android.model.CallGrantTicketReq
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.ResultCallback
import com.lorbefen.android.utils.ViewUtils
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.functions.FirebaseFunctionsException
import com.google.gson.Gson
import kotlin.jvm.internal.Ref

/**
 * request is inspected only for its type; any value, including null, is accepted.
 */
class CallGrantListener(
    private val view: View?,
    private val functionName: Ref.ObjectRef<*>,
    private val activity: AppCompatActivity,
    private val request: Any?,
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
                LogUtils.log("callFunc : onFailure : " + (functionName.element as CloudFunctionName).name + " \t  " + e + " -> " + code + " -> " + details)
            }

            LogUtils.log("callFunc : onFailure : " + (functionName.element as CloudFunctionName).name + " \t " + e)
            ViewUtils.showToast(activity.getString(R.string.msg_Try_again_with_check_internet) + "\n" + e, activity)

        } else {

            if (view != null) {
                ViewUtils.setViewVisibilityAnimated(view, false, true)
            }

            // The map is captured by the runnable below and read only on the UI thread.
            val map = task.result
            val message = Ref.ObjectRef<String>()
            message.element = ""

            try {
                (object : Thread() {

                    override fun run() {
                        activity.runOnUiThread(object : Runnable {
                            override fun run() {
                                if (map != null && map.containsKey("exception")) {
                                    // A response holding an "exception" entry is a server-side
                                    // failure reported inside a successful task; the callback
                                    // reports false on this path.
                                    val firebaseException = map["exception"] as java.util.HashMap<String, String>
                                    val fType = firebaseException["type"]
                                    val fMsg = firebaseException["msg"]

                                    LogUtils.log((functionName.element as CloudFunctionName).name + ": fail : " + fType + " -> " + fMsg)
                                    // The toast shows the server's error text.
                                    message.element = fMsg ?: ""
                                    ViewUtils.showToast(message.element, activity)
                                    callback.onResult(false, null)
                                    return
                                }

                                try {
                                    val jTool = Gson()

                                    // Key choice by request type: CallGrantTicketReq reads
                                    // "ticket_key", CallGrantPrepaidReq reads "prepaid_key", and
                                    // any other request, or null, keeps the default "prepaid_key".
                                    var key: String? = "prepaid_key"
                                    if (request is CallGrantTicketReq) {
                                        key = "ticket_key"
                                    } else if (request is CallGrantPrepaidReq) {
                                        key = "prepaid_key"
                                    }

                                    // A missing key throws here and is reported as a failure.
                                    val resultKey = map?.get(key) as String

                                    LogUtils.log((functionName.element as CloudFunctionName).name + ": result : Success : resultKey: " + resultKey)
                                    // Success passes the key as a plain String, unlike
                                    // CallFuncListener, which passes a Pair.
                                    callback.onResult(true, resultKey)
                                } catch (e: Exception) {
                                    LogUtils.log((functionName.element as CloudFunctionName).name + ": result : EXCEPTION")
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
