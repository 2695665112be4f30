package com.lorbefen.android.data

import androidx.appcompat.app.AppCompatActivity
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.ResultCallback
import com.lorbefen.android.utils.ViewUtils
import com.google.gson.Gson
import kotlin.jvm.internal.Ref

class CallFuncListener(
    private val functionName: CloudFunctionName,
    private val callback: ResultCallback
) {

    /**
     * Posts the prepaid result to the UI thread and reports both the prepaid key and its log key
     * as a Pair.
     */
    class PrepaidResultTask internal constructor(
        private val activity: AppCompatActivity,
        private val listener: CallFuncListener,
        private val map: HashMap<String, Any>?,
        private val message: Ref.ObjectRef<String>
    ) : Runnable {

        override fun run() {
            activity.runOnUiThread {
                // A server-reported "exception" entry skips the callback and shows only a toast.
                if (map != null && map.containsKey("exception")) {
                    val firebaseException = map["exception"] as java.util.HashMap<String, String>
                    val fType = firebaseException["type"]
                    val fMsg = firebaseException["msg"]

                    LogUtils.log(listener.functionName.name + ": fail : " + fType + " -> " + fMsg)
                    // The toast text is whatever the caller put in message, possibly empty.
                    ViewUtils.showToast(message.element, activity)
                    return@runOnUiThread
                }

                try {
                    val jTool = Gson()

                    val prepaidKey: String = jTool.toJson(map?.get("prepaid_key"))
                    // Each missing key serializes to "null" on its own, so either half of the Pair
                    // can be "null" while success is still reported.
                    val prepaidLogKey = jTool.toJson(map?.get("prepaid_log_key"))

                    LogUtils.log(listener.functionName.name + ": result : Success : resultKey: " + prepaidKey + " -> resultLogKey: " + prepaidLogKey)
                    listener.callback.onResult(true, Pair(prepaidKey, prepaidLogKey))
                } catch (e: Exception) {
                    LogUtils.log(listener.functionName.name + ": result : EXCEPTION")
                    // Failures while building the Pair report false with no value.
                    listener.callback.onResult(false, null)
                }
            }
        }
    }
}
