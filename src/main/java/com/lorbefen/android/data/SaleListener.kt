/*
 * Handles the completion of a sale cloud-function call and returns the created sale and checkout
 * keys through an ObjectCallback. A failed task hides the view, logs, shows a retry toast and
 * reports false. A successful task goes to SaleResultRunnable, which posts its body to the
 * activity's UI thread from a new thread. There an "exception" entry in the result becomes a toast
 * and a false result. Otherwise the "sale_key" and "checkout_key" entries are reported with true
 * as a Pair.
 */
package com.lorbefen.android.data

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.lorbefen.android.R
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.ViewUtils
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.functions.FirebaseFunctionsException
import com.google.gson.Gson

class SaleListener(
    val view: View,
    val cloudFunction: CloudFunctionName,
    val activity: AppCompatActivity,
    val callback: ObjectCallback
) : OnCompleteListener<HashMap<String, Any>> {
    /**
     * Failure logs, toasts and reports false to the callback.
     */
    override fun onComplete(task: Task<HashMap<String, Any>>) {
        if (!task.isSuccessful) {
            ViewUtils.setViewVisibilityAnimated(view, false, true)
            val e = task.exception
            // Functions errors also log their code and details, in addition to the generic failure
            // line below.
            if (e is FirebaseFunctionsException) {
                val code = e.code
                val details = e.details
                LogUtils.log("callSaleFunc : onFailure : ${cloudFunction.name} \t  $e -> $code -> $details")
            }
            LogUtils.log("callSaleFunc : onFailure : ${cloudFunction.name} \t $e")
            // The raw exception text is shown on a second line under the retry message.
            ViewUtils.showToast("${activity.getString(R.string.msg_Try_again_with_check_internet)}\n$e", activity)
            callback.onResult(false, null)
        } else {
            ViewUtils.setViewVisibilityAnimated(view, false, true)
            val result = task.result
            var message = ""
            try {
                if (activity != null) {
                    val runnable =
                        SaleResultRunnable(activity, this@SaleListener, result, message)
                    // The new thread only posts the work back to the UI thread, so the callback is
                    // invoked there.
                    val thread = Thread(runnable)
                    thread.start()
                }
            } catch (e: Exception) {
                LogUtils.log(e.localizedMessage)
            }
        }
    }

    class SaleResultRunnable(
        val activity: AppCompatActivity,
        val listener: SaleListener,
        val result: HashMap<String, Any>?,
        var message: String
    ) : Runnable {
        override fun run() {
            activity.runOnUiThread {
                // The server reports its own errors inside a successful task as an "exception" map
                // holding "type" and "msg" strings.
                if (result!!.containsKey("exception")) {
                    val exceptionHashMap = result!!["exception"]!! as HashMap<String, String>
                    val type = exceptionHashMap["type"]
                    val msg = exceptionHashMap["msg"]
                    LogUtils.log("joinSalonFunction: fail : $type -> $msg")
                    // One type has its own message; any other type gets the generic retry message.
                    when (type) {
                        "etc-annotation-required" -> {
                            message = "이미 결제 내역이 있습니다."
                        }
                        else -> {
                            message = activity.getString(R.string.msg_Try_again_with_check_internet)
                        }
                    }

                    ViewUtils.showToast(message, listener.activity)
                    // Server-reported errors are passed to the callback as a failed result.
                    listener.callback.onResult(false, null)
                    return@runOnUiThread
                } else {
                    try {
                        val gson = Gson()
                        // A key missing from the result gives null, so {"sale_key": "s1"} is
                        // reported as true with Pair("s1", null).
                        val saleKey = result?.get("sale_key")
                        val checkoutKey = result?.get("checkout_key")

                        LogUtils.log("FirebaseFunction: result : Success : saleKey : $saleKey : checkoutKey : $checkoutKey")
                        listener.callback.onResult(true, Pair(saleKey, checkoutKey))

                    } catch (e: Exception) {
                        LogUtils.log("FirebaseFunction: result : EXCEPTION")
                        listener.callback.onResult(false, null)
                    }
                }
            }
        }
    }
}
