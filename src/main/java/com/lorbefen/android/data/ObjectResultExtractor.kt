/*
 * Passes a callable function's data payload on unchanged as Any. A null payload throws at the
 * assertion and fails the resulting task.
 */
package com.lorbefen.android.data

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.functions.HttpsCallableResult

object ObjectResultExtractor : Continuation<HttpsCallableResult, Any> {
    @Throws(Exception::class)
    override fun then(task: Task<HttpsCallableResult>): Any {
        val result = task.result!!.data
        return result!!
    }
}
