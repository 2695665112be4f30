/*
 * Handles the completion of a checkout cloud-function call. A failed task hides the progress view,
 * logs the error, shows a retry toast and reports false to the callback. A successful task goes to
 * CheckoutResultRunnable. That runnable starts on a new thread but posts its body to the
 * activity's UI thread, so the callback runs there. It reports false for an "exception" entry in
 * the result, or true with a Checkout parsed from the "checkout" entry. The view is hidden in both
 * branches before the result is examined.
 */
package com.lorbefen.android.data

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.lorbefen.android.R
import com.lorbefen.android.model.Checkout
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.ViewUtils
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.functions.FirebaseFunctionsException
import com.google.gson.Gson

class CheckoutListener(
    val view: View,
    val cloudFunction: CloudFunctionName,
    val activity: AppCompatActivity,
    val callback: ObjectCallback
) : OnCompleteListener<HashMap<String, Any>> {
    override fun onComplete(task: Task<HashMap<String, Any>>) {
        if (!task.isSuccessful) {
            ViewUtils.setViewVisibilityAnimated(view, false, true)
            val e = task.exception
            // Only Functions errors carry a code and details, so this extra log line is written
            // just for them, while the generic line below is written for every failure.
            if (e is FirebaseFunctionsException) {
                val code = e.code
                val details = e.details
                LogUtils.log("callFunc : onFailure : ${cloudFunction.name} \t  $e -> $code -> $details")
            }
            LogUtils.log("callFunc : onFailure : ${cloudFunction.name} \t $e")
            // The toast puts the raw exception text on a second line under the retry message from
            // resources.
            ViewUtils.showToast("${activity.getString(R.string.msg_Try_again_with_check_internet)}\n$e", activity)
            callback.onResult(false, null)
        } else {
            ViewUtils.setViewVisibilityAnimated(view, false, true)
            val result = task.result
            var message = ""
            try {
                if (activity != null) {
                    val runnable =
                        CheckoutResultRunnable(activity, this@CheckoutListener, result, message)
                    // The thread's only job is to post the work back to the UI thread through
                    // runOnUiThread.
                    val thread = Thread(runnable)
                    thread.start()
                }
            } catch (e: Exception) {
                LogUtils.log(e.localizedMessage)
            }
        }
    }

    class CheckoutResultRunnable(
        val activity: AppCompatActivity,
        val listener: CheckoutListener,
        val result: HashMap<String, Any>?,
        var message: String
    ) : Runnable {
        override fun run() {
            activity.runOnUiThread {
                // The server reports its own errors inside a successful task as an "exception" map
                // holding "type" and "msg" strings, and that key alone decides the branch.
                if (result!!.containsKey("exception")) {
                    val exceptionHashMap = result!!["exception"]!! as HashMap<String, String>
                    val type = exceptionHashMap["type"]
                    val msg = exceptionHashMap["msg"]
                    LogUtils.log("joinSalonFunction: fail : $type -> $msg")

                    // Four known types get fixed messages. Any other type shows its raw text, so
                    // type "x" with msg "y" gives "x \n y".
                    when (type) {
                        "already-checkout" -> {
                            message = "이미 결제 내역이 있습니다."
                        }
                        "no-customer" -> {
                            message = "고객 정보가 없습니다. 고객 입력을 먼저해 주세요."
                        }
                        "invalid-ticket" -> {
                            message = "이미 사용된 티켓 아이템이거나, 티켓이 존재하지 않거나, 유효기간이 지난 경우 입니다."
                        }
                        "invalid-prepaid" -> {
                            message = "선불권의 잔액이 모자르거나 선불권이 존재하지 않거나, 유효기간이 지난 경우 입니다."
                        }
                        else -> {
                            message = "$type \n $msg"
                        }
                    }

                    ViewUtils.showToast(message, listener.activity)
                    listener.callback.onResult(false, null)
                    return@runOnUiThread
                } else {
                    try {
                        val gson = Gson()
                        // The "checkout" entry goes out to JSON and back so Gson can map the
                        // nested map onto Checkout, so {"price": 5000} yields a Checkout whose
                        // price is 5000. A missing entry becomes null here, so reading price
                        // throws and the catch reports false.
                        val resultJson = gson.toJson(result!!["checkout"])
                        val checkout = gson.fromJson(resultJson, Checkout::class.java)

                        LogUtils.log("FirebaseFunction: result : Success : ${checkout.price}")
                        listener.callback.onResult(true, checkout)

                    } catch (e: Exception) {
                        LogUtils.log("FirebaseFunction: result : EXCEPTION")
                        listener.callback.onResult(false, null)
                    }
                }
            }
        }
    }
}
