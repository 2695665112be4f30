// Stand-in for com.google.firebase.functions.HttpsCallableReference (firebase-functions), not
// served here: calls the named in-process handler. As with the library, the data must be
// JSON-encodable, the handler's answer comes back decoded from JSON (HashMap, ArrayList, Integer,
// Long, Double, String, Boolean), and the task completes on the main looper.
package com.google.firebase.functions

import com.google.android.gms.tasks.Task

class HttpsCallableReference internal constructor(private val name: String) {

    fun call(data: Any?): Task<HttpsCallableResult> = CallableServer.call(name, data)
}
