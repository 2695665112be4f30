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

/**
 * Handles the completion of a callable cloud function whose result arrives as a string-keyed map.
 * Success work is handed to a background thread that can reach this listener's callback.
 */
internal class CallFuncListener<TResult>(
    private val loadingView: View?,
    private val functionName: CloudFunctionName,
    private val activity: AppCompatActivity?,
    val callback: ResultCallback
) : OnCompleteListener<HashMap<String, Any>> {

    override fun onComplete(task: Task<HashMap<String, Any>>) {
        // On failure the loading view is hidden, the error is logged and shown in a toast, and the
        // callback is never invoked.
        if (!task.isSuccessful) {
            if (loadingView != null) ViewUtils.setViewVisibilityAnimated(loadingView, false, true)

            val e = task.exception

            if (e is FirebaseFunctionsException) {
                val code = e.code

                val details = e.details

                val s = "callFunc : onFailure : ${functionName.name} \t  $e -> $code -> $details"
                LogUtils.log(s)
            }

            LogUtils.log("callFunc : onFailure : ${functionName.name} \t $e")

            // A null activity throws here, because the failure path dereferences it
            // unconditionally.
            ViewUtils.showToast("${activity!!.getString(R.string.msg_Try_again_with_check_internet)}\n$e", activity)
            return
        }

        if (loadingView != null) ViewUtils.setViewVisibilityAnimated(loadingView, false, true)

        val result = task.result

        val errorText = ""

        try {
            // When activity is null, the success result is dropped without logging.
            activity?.let { Thread(PrepaidResultTask(activity, this, result, errorText)).start() }
        } catch (e: Exception) {
            LogUtils.log(e.localizedMessage)
        }
    }
}
