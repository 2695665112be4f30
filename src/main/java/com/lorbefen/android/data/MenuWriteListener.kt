/*
 * Handles the completion of the onCallWriteSalonTicketMenu call, which is named in its failure
 * logs, and reports the written menu key to a ResultCallback. The mode passed in decides which key
 * of the result map is read, so the same listener serves both ticket and prepaid lists. Failure
 * hides the view, logs and shows a retry toast without calling the callback. Success hands the map
 * to a new thread, which posts it to the UI thread, where an "exception" entry reports false.
 */
package com.lorbefen.android.data

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.lorbefen.android.R
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.ResultCallback
import com.lorbefen.android.utils.TicketListMode
import com.lorbefen.android.utils.ViewUtils
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.functions.FirebaseFunctionsException
import com.google.gson.Gson
import kotlin.jvm.internal.Ref

/**
 * mode is read only on the UI thread, to choose the result key.
 */
class MenuWriteListener(
    private val view: View?,
    private val activity: AppCompatActivity,
    private val mode: TicketListMode,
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
                LogUtils.log("callFunc : onFailure : " + CloudFunctionName.onCallWriteSalonTicketMenu.name + " \t  " + e + " -> " + code + " -> " + details)
            }

            LogUtils.log("callFunc : onFailure : " + CloudFunctionName.onCallWriteSalonTicketMenu.name + " \t " + e)
            ViewUtils.showToast(activity.getString(R.string.msg_Try_again_with_check_internet) + "\n" + e, activity)

        } else {

            if (view != null) {
                ViewUtils.setViewVisibilityAnimated(view, false, true)
            }

            // The result map is captured by the runnable and read on the UI thread.
            val map = task.result
            val message = Ref.ObjectRef<String>()
            message.element = ""

            // The try covers only starting the thread; the posted runnable runs later on the UI
            // thread and reports its own errors to the callback.
            try {
                (object : Thread() {

                    override fun run() {
                        activity.runOnUiThread(object : Runnable {
                            override fun run() {
                                if (map!!.containsKey("exception")) {
                                    val firebaseException = map["exception"] as java.util.HashMap<String, String>
                                    val fType = firebaseException["type"]
                                    val fMsg = firebaseException["msg"]

                                    LogUtils.log("updateSalonTicketPrepaidMenuFunc: fail : " + fType + " -> " + fMsg)
                                    // The toast shows the server's failure message.
                                    message.element = fMsg ?: ""
                                    ViewUtils.showToast(message.element, activity)
                                    callback.onResult(false, null)
                                    return
                                }

                                try {
                                    val jTool = Gson()
                                    var resultKey = ""
                                    // ticketList reads "ticket_menu_key", prepaidList reads
                                    // "prepaid_menu_key", and any other mode falls back to
                                    // "ticket_menu_key"; e.g. prepaidList with {prepaid_menu_key:
                                    // "m7"} gives onResult(true, "m7").
                                    resultKey = if(mode == TicketListMode.ticketList) {
                                        "ticket_menu_key"
                                    } else if(mode == TicketListMode.prepaidList) {
                                        "prepaid_menu_key"
                                    } else {
                                        "ticket_menu_key"
                                    }

                                    // An absent key throws and is reported as a failure.
                                    val menuKey = map[resultKey] as String

                                    LogUtils.log("updateSalonTicketPrepaidMenuFunc: result : Success : $menuKey")
                                    callback.onResult(true, menuKey)
                                } catch (e: Exception) {
                                    LogUtils.log("updateSalonTicketPrepaidMenuFunc: result : EXCEPTION")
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
