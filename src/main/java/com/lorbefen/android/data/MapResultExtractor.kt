/*
 * Returns a callable function's data payload cast to a map. A throw from the cast or a missing
 * result fails the task the continuation produces.
 */
package com.lorbefen.android.data

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.functions.HttpsCallableResult

object MapResultExtractor : Continuation<HttpsCallableResult, HashMap<String, Any>> {

    @Throws(Exception::class)
    override fun then(task: Task<HttpsCallableResult>): HashMap<String, Any> {
        val result = task.result!!.data as HashMap<String, Any>
        return result
    }

}
