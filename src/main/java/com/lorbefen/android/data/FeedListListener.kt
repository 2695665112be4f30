/*
 * Handles the completion of a feed-list cloud-function call and hands the parsed list to a
 * ResultCallback. A failed task hides the optional view, logs the failure under the function name
 * read through the shared reference, and shows a retry toast. A successful task's entries are
 * logged, and the result goes to FeedListResultRunnable. That runnable starts on a new thread and
 * posts its body to the UI thread. There a result holding an "exception" key is reported as false,
 * and any other result is parsed as a FeedList and its feed_list is reported with true.
 */
package com.lorbefen.android.data

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.lorbefen.android.R
import com.lorbefen.android.model.FeedList
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.ResultCallback
import com.lorbefen.android.utils.ViewUtils
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.functions.FirebaseFunctionsException
import com.google.gson.Gson
import kotlin.jvm.internal.Ref

class FeedListListener(
    val view: View?,
    // Shared reference: the function name is read when the task completes
    val cloudFunction: Ref.ObjectRef<CloudFunctionName>,
    val activity: AppCompatActivity,
    val callback: ResultCallback
) : OnCompleteListener<HashMap<String, Any>> {
    override fun onComplete(task: Task<HashMap<String, Any>>) {
        // This branch gives no result to the callback, so callers hear back only from the runnable
        // path.
        if (!task.isSuccessful) {
            if (view != null)
                ViewUtils.setViewVisibilityAnimated(view, false, true)
            val e = task.exception
            if (e is FirebaseFunctionsException) {
                val code = e.code
                val details = e.details
                LogUtils.log("callFunc : onFailure : ${cloudFunction.element.name} \t  $e -> $code -> $details")
            }
            LogUtils.log("callFunc : onFailure : ${cloudFunction.element.name} \t $e")
            ViewUtils.showToast("${activity.getString(R.string.msg_Try_again_with_check_internet)}\n$e", activity)
        } else {
            if (view != null)
                ViewUtils.setViewVisibilityAnimated(view, false, true)
            // A null result skips the loop below and is handed on to the runnable.
            val result = task.result as HashMap<String, Any>?
            for (i in result?.entries.orEmpty()) {
                LogUtils.log("${cloudFunction.element.name}: result : ${i.key} -> ${i.value.toString()}")
            }
            var message = ""
            try {
                if (activity != null) {
                    val runnable =
                        FeedListResultRunnable(activity, this@FeedListListener, result, message)
                    val thread = Thread(runnable)
                    thread.start()
                }
            } catch (e: Exception) {
                LogUtils.log(e.localizedMessage)
            }
        }
    }

    class FeedListResultRunnable(
        val activity: AppCompatActivity,
        val listener: FeedListListener,
        val result: HashMap<String, Any>?,
        var message: String
    ) : Runnable {
        override fun run() {
            activity.runOnUiThread {
                // The "exception" key only selects this branch. The type and message are read from
                // the "data" entry instead.
                if (result != null && result.containsKey("exception")) {
                    try {
                        // The cast throws when "data" holds something other than a map, such as a
                        // string. The catch below turns that into an "Update failed" toast and a
                        // false result.
                        val exceptionHashMap = result?.get("data") as HashMap<String, String>?
                        for (i in result.entries) {
                            LogUtils.log("EXCEPTION : RESULT ${listener.cloudFunction.element.name}: fail : ${i.key} -> ${i.value}")
                        }
                        // Missing values fall back to fixed text, so a "data" map with "type" "x"
                        // and no "msg" yields the toast "x\n :msg failed".
                        val type = exceptionHashMap?.get("type") ?: "type failed"
                        val msg = exceptionHashMap?.get("msg") ?: "msg failed"
                        message = "$type\n :$msg"
                        LogUtils.log("${listener.cloudFunction.element.name}: fail : $type -> $msg")
                        ViewUtils.showToast(message, activity)
                        listener.callback.onResult(false, null)
                        return@runOnUiThread
                    } catch (e: Exception) {
                        LogUtils.log("FirebaseFunction : ${listener.cloudFunction.element.name} : Exception ")
                        ViewUtils.showToast("Update failed : " + e.localizedMessage, activity)
                        listener.callback.onResult(false, null)
                        return@runOnUiThread
                    }
                } else {
                    try {
                        val gson = Gson()
                        // The whole result is serialized and read back as FeedList, so the
                        // top-level "feed_list" array becomes feedList.feed_list. For example,
                        // {"feed_list":[{"title":"A"}]} gives one item titled A.
                        val resultJson = gson.toJson(result)
                        // A null result also reaches this branch. Gson turns it into null, the
                        // non-null FeedList declaration then throws, and the catch reports false.
                        val feedList: FeedList = gson.fromJson(resultJson, FeedList::class.java)

                        for (i in feedList.feed_list) {
                            LogUtils.log("feedList #${feedList.feed_list.size} : ${i.title}")
                        }

                        // Only the list is passed on with true; the FeedList wrapper itself is
                        // dropped.
                        listener.callback.onResult(true, feedList.feed_list)
                    } catch (e: Exception) {
                        LogUtils.log("${listener.cloudFunction.element.name}: result : EXCEPTION : " + e.localizedMessage)
                        listener.callback.onResult(false, null)
                    }
                }
            }
        }
    }
}
