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

/**
 * Completion handler for a sale cloud call; on success the callback gets a Pair of sale_key and
 * checkout_key.
 */
class SaleListener(
    val view: View,
    val cloudFunction: CloudFunctionName,
    val activity: AppCompatActivity,
    val callback: ObjectCallback
) : OnCompleteListener<HashMap<String, Any>> {
    /**
     * Failure only logs and toasts; callback is not called on this path.
     */
    override fun onComplete(task: Task<HashMap<String, Any>>) {
        if (!task.isSuccessful) {
            ViewUtils.setViewVisibilityAnimated(view, false, true)
            val e = task.exception
            if (e is FirebaseFunctionsException) {
                val code = e.code
                val details = e.details
                LogUtils.log("callSaleFunc : onFailure : ${cloudFunction.name} \t  $e -> $code -> $details")
            }
            LogUtils.log("callSaleFunc : onFailure : ${cloudFunction.name} \t $e")
            ViewUtils.showToast("${activity.getString(R.string.msg_Try_again_with_check_internet)}\n$e", activity)
        } else {
            // Spinner is hidden before the result is handed off.
            ViewUtils.setViewVisibilityAnimated(view, false, true)
            val result = task.result
            var message = ""
            try {
                // activity is non-null by type, so this check always passes.
                if (activity != null) {
                    val runnable =
                        SaleResultRunnable(activity, this@SaleListener, result, message)
                    val thread = Thread(runnable)
                    thread.start()
                }
            } catch (e: Exception) {
                LogUtils.log(e.localizedMessage)
            }
        }
    }

    /**
     * Handles the sale result on the UI thread.
     */
    class SaleResultRunnable(
        val activity: AppCompatActivity,
        val listener: SaleListener,
        val result: HashMap<String, Any>?,
        var message: String
    ) : Runnable {
        override fun run() {
            activity.runOnUiThread {
                // A null result throws here; the try below does not cover this line.
                if (result!!.containsKey("exception")) {
                    val exceptionHashMap = result!!["exception"]!! as HashMap<String, String>
                    val type = exceptionHashMap["type"]
                    val msg = exceptionHashMap["msg"]
                    LogUtils.log("joinSalonFunction: fail : $type -> $msg")
                    // Only one type has a message; any other type leaves message empty, so the
                    // toast is blank.
                    when (type) {
                        "etc-annotation-required" -> {
                            message = "이미 결제 내역이 있습니다."
                        }
                    }

                    ViewUtils.showToast(message, listener.activity)
                    // The exception branch returns without calling callback, so callers get no
                    // result for server-reported errors.
                    return@runOnUiThread
                } else {
                    try {
                        val gson = Gson()
                        // Either key may be absent; the Pair then holds null for it while still
                        // reporting success.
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
