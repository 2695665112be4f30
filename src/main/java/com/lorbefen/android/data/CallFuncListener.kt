/*
 * Turns the completion of a callable cloud function task into a ResultCallback answer carrying a
 * pair of prepaid keys; the task's result is a string-keyed map. onComplete first hides the
 * optional loading view on both outcomes. A failed task is logged and, when an activity exists,
 * answered with a retry toast; the callback is not called on that path. A successful task is
 * handed to PrepaidResultTask on a new thread. That task posts to the UI thread and reads the map
 * there, so the callback runs on the main thread.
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
import java.util.HashMap
import com.google.gson.Gson
import kotlin.jvm.internal.Ref

class CallFuncListener(
    private val loadingView: View?,
    private val functionName: CloudFunctionName,
    private val activity: AppCompatActivity?,
    val callback: ResultCallback
) : OnCompleteListener<HashMap<String, Any>> {

    override fun onComplete(task: Task<HashMap<String, Any>>) {
        if (!task.isSuccessful) {
            if (loadingView != null) ViewUtils.setViewVisibilityAnimated(loadingView, false, true)

            val e = task.exception

            // Only FirebaseFunctionsException carries a code and details, so only it gets this
            // extra log line; the next log runs for every failure.
            if (e is FirebaseFunctionsException) {
                val code = e.code

                val details = e.details

                val s = "callFunc : onFailure : ${functionName.name} \t  $e -> $code -> $details"
                LogUtils.log(s)
            }

            LogUtils.log("callFunc : onFailure : ${functionName.name} \t $e")

            // The toast is shown only when an activity is available.
            if (activity != null) ViewUtils.showToast("${activity.getString(R.string.msg_Try_again_with_check_internet)}\n$e", activity)
            return
        }

        if (loadingView != null) ViewUtils.setViewVisibilityAnimated(loadingView, false, true)

        // Read only after isSuccessful is true; the map itself may still be null, and
        // PrepaidResultTask checks for that.
        val result = task.result

        val errorText = ""

        try {
            // Without an activity no task is started, so the callback is not called for this
            // result. The Ref lets PrepaidResultTask store the message it shows. The try only
            // guards starting the thread, not the later UI-thread work.
            activity?.let { Thread(PrepaidResultTask(activity, this, result, Ref.ObjectRef<String>().apply { element = errorText })).start() }
        } catch (e: Exception) {
            LogUtils.log(e.localizedMessage)
        }
    }

    class PrepaidResultTask internal constructor(
        private val activity: AppCompatActivity,
        private val listener: CallFuncListener,
        private val map: HashMap<String, Any>?,
        private val message: Ref.ObjectRef<String>
    ) : Runnable {

        override fun run() {
            activity.runOnUiThread {
                // A server-reported "exception" entry shows a toast and reports false.
                if (map != null && map.containsKey("exception")) {
                    val firebaseException = map["exception"] as java.util.HashMap<String, String>
                    val fType = firebaseException["type"]
                    val fMsg = firebaseException["msg"]

                    LogUtils.log(listener.functionName.name + ": fail : " + fType + " -> " + fMsg)
                    // The toast shows the server's msg.
                    message.element = fMsg ?: ""
                    ViewUtils.showToast(message.element, activity)
                    listener.callback.onResult(false, null)
                    return@runOnUiThread
                }

                try {
                    val jTool = Gson()

                    // For a map like {prepaid_key: "a", prepaid_log_key: "b"} the callback gets
                    // (true, Pair("a", "b")); a null map makes this cast throw and lands in the
                    // catch.
                    val prepaidKey: String = map?.get("prepaid_key") as String
                    // A missing key throws and is reported as a failure.
                    val prepaidLogKey = map?.get("prepaid_log_key") as String

                    LogUtils.log(listener.functionName.name + ": result : Success : resultKey: " + prepaidKey + " -> resultLogKey: " + prepaidLogKey)
                    listener.callback.onResult(true, Pair(prepaidKey, prepaidLogKey))
                } catch (e: Exception) {
                    LogUtils.log(listener.functionName.name + ": result : EXCEPTION")
                    listener.callback.onResult(false, null)
                }
            }
        }
    }
}
