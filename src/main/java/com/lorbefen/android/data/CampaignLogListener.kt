/*
 * Reports the outcome of a campaign query log cloud function call to a ResultCallback. onComplete
 * hides the view and then registers CampaignLogCompleteListener on the same task, which is already
 * complete at that point, so the inner listener is dispatched for it as well. Only the inner
 * listener calls the callback. On success it calls it from a posted UI-thread runnable; otherwise
 * it calls it directly, with the server "status" deciding the Boolean.
 */
package com.lorbefen.android.data

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.ResultCallback
import com.lorbefen.android.utils.ViewUtils
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

class CampaignLogListener(
    private val view: View?,
    private val activity: AppCompatActivity,
    private val callback: ResultCallback
) : OnCompleteListener<HashMap<String, Any>> {

    override fun onComplete(task: Task<HashMap<String, Any>>) {
        if (view != null) {
            ViewUtils.setViewVisibilityAnimated(view, false, true)
        }

        try {
            task.addOnCompleteListener(
                CampaignLogCompleteListener(
                    this
                )
            )
        } catch (e: Exception) {
            LogUtils.log("writeCampaignQueryLogFunc : Exception : " + e.localizedMessage)
            // Reached only if registering the inner listener throws.
            callback.onResult(false, null)
        }

    }

    class CampaignLogCompleteListener(private val listener: CampaignLogListener) :
        OnCompleteListener<HashMap<String, Any>> {

        override fun onComplete(task: Task<HashMap<String, Any>>) {
            if (task.isSuccessful) {

                LogUtils.log("writeCampaignQueryLogFunc : response : successful : task : " + task.result)

                (object : Thread() {
                    override fun run() {
                        listener.activity?.runOnUiThread {
                            listener.callback.onResult(true, null)
                        }
                    }
                }).start()

            } else {

                try {
                    LogUtils.log("writeCampaignQueryLogFunc : response : " + task.result["status"])

                    // For example, status "done" reports true and any other value, such as
                    // "failed", reports false; an exception while reading the result or its status
                    // is caught below and reports false.
                    if (task.result["status"] == "done") {
                        listener.callback.onResult(true, null)
                    } else {
                        listener.callback.onResult(false, null)
                    }
                } catch (e: Exception) {
                    LogUtils.log("writeCampaignQueryLogFunc: result : EXCEPTION")
                    listener.callback.onResult(false, null)
                }

            }
        }

    }
}
