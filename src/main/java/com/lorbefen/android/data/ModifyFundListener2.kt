/*
 * Handles completion of the callable cloud function that modifies a fund, turning its map result
 * into a success or failure report on a ResultCallback. When the task fails, it hides the loading
 * view, logs the exception (with code and details for a FirebaseFunctionsException) and shows a
 * retry toast, and the callback is not called. When the task succeeds, it hides the loading view
 * and starts a thread whose runnable posts straight back to the UI thread to read the map. The
 * callback then gets true with a pair of the two returned keys, or false with null.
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
import java.util.HashMap

internal class ModifyFundListener2<TResult>(
    private val loadingView: View?,
    private val activity: AppCompatActivity?,
    private val callback: ResultCallback
) : OnCompleteListener<HashMap<String, Any>> {

    override fun onComplete(task: Task<HashMap<String, Any>>) {
        if (!task.isSuccessful) {
            if (loadingView != null) ViewUtils.setViewVisibilityAnimated(loadingView, false, true)
            val e = task.exception
            if (e is FirebaseFunctionsException) {
                val code = e.code
                val details = e.details
                val s = "callFunc : onFailure : ${CloudFunctionName.onCallModifyFund.name} \t  $e -> $code -> $details"
                LogUtils.log(s)
            }
            LogUtils.log("callFunc : onFailure : ${CloudFunctionName.onCallModifyFund.name} \t $e")


            // The toast needs an activity for its string resource, so it is skipped when none was
            // given; the exception text follows the message on a new line.
            if (activity != null) ViewUtils.showToast("${activity.getString(R.string.msg_Try_again_with_check_internet)}\n$e", activity)
            return
        }
        if (loadingView != null) ViewUtils.setViewVisibilityAnimated(loadingView, false, true)
        val result = task.result
        val errorText = ""
        try {
            // With a null activity no thread starts, so the callback is never invoked for a
            // successful task.
            activity?.let { Thread(ModifyFundResultRunnable(activity, this, result, errorText)).start() }
        } catch (e: Exception) {
            LogUtils.log(e.localizedMessage)
        }
    }


    /**
     * Holds the listener only to reach its callback; every branch of run ends by calling that
     * callback exactly once.
     */
    private class ModifyFundResultRunnable(
        private val activity: AppCompatActivity,
        private val listener: ModifyFundListener2<*>,
        private val map: HashMap<String, Any>?,
        private val errorText: String
    ) : Runnable {
        override fun run() {
            activity.runOnUiThread {
                // A map holding an "exception" entry counts as a failure. The toast then shows
                // the server's msg, and the callback reports the failure.
                if (map != null && map.containsKey("exception")) {
                    val excMap = map["exception"] as HashMap<*, *>
                    val type: String? = excMap["type"] as String?
                    val message: String? = excMap["msg"] as String?
                    val s = "${CloudFunctionName.onCallModifyFund.name}: fail : $type -> $message"
                    LogUtils.log(s)
                    ViewUtils.showToast(message ?: errorText, activity)
                    listener.callback.onResult(false, null)
                } else {
                    try {
                        val gson = Gson()
                        // A missing key throws and is reported as a failure.
                        val ticketKey = map?.get("ticket_key") as String
                        // A null map also yields null here, and the cast then throws, so it is
                        // reported as a failure; a non-string value fails the same way.
                        val ticketLogKey = map?.get("ticket_log_key") as String
                        val s = "${CloudFunctionName.onCallModifyFund.name}: result : Success : resultTicketKey: $ticketKey -> resultTicketLogKey: $ticketLogKey"
                        LogUtils.log(s)
                        listener.callback.onResult(true, Pair(ticketKey, ticketLogKey))
                    } catch (e: Exception) {
                        LogUtils.log("modifyFundFunc: result : EXCEPTION")
                        listener.callback.onResult(false, null)
                    }
                }
            }
        }
    }
}
