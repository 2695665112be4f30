/*
 * Continuation that unwraps a callable function's result into its data payload cast to a map. A
 * null or non-map payload throws and fails the continued task.
 */
package com.lorbefen.android.data

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.functions.HttpsCallableResult

object HashMapResultExtractor : Continuation<HttpsCallableResult, HashMap<String, Any>> {
    @Throws(Exception::class)
    override fun then(task: Task<HttpsCallableResult>): HashMap<String, Any> {
        val result = task.result!!.data
        return result as HashMap<String, Any>
    }
}
