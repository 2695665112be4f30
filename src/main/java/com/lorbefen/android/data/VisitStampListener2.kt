/*
 * Logs whether the request that stores a visit stamp succeeded, after updating an optional view.
 * Nothing is reported back to a caller.
 */
package com.lorbefen.android.data

import android.view.View
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.ViewUtils
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/*
 * Listener which runs when the request to store the visit stamp completes
 */
class VisitStampListener2(
    private val view: View?
) :
    OnCompleteListener<Any?> {

    override fun onComplete(visitStampTask: Task<Any?>) {


        // Hide the view
        view?.let { ViewUtils.setViewVisibilityAnimated(it, false, true) }

        // Exceptions from registering the nested listener are logged, not thrown.
        try{

            // The task passed in has already completed, so this nested listener only logs its
            // outcome. No result value is read.
            visitStampTask.addOnCompleteListener {

                LogUtils.Logger.log("callWriteVisitStampFunc : complete : " + it.toString())
                if (it.isSuccessful) {
                    LogUtils.Logger.log("callWriteVisitStampFunc : response : successful ")
                } else {
                    LogUtils.Logger.log("callWriteVisitStampFunc : response : fail")

                }
            }
        } catch (e: Exception) {
            LogUtils.Logger.log("callWriteVisitStampFunc : Exception : " + e.localizedMessage)
        }

    }
}
