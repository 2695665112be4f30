// Stand-in for com.google.firebase.functions.FirebaseFunctions (firebase-functions), not served
// here. The callable functions run in-process: each name is a handler in this package
// (CallableServer.kt lists them) that does the function's work against the in-memory databases of
// the FirebaseDatabase stand-in.
package com.google.firebase.functions

class FirebaseFunctions private constructor() {

    fun getHttpsCallable(name: String): HttpsCallableReference = HttpsCallableReference(name)

    companion object {
        private val instance = FirebaseFunctions()

        @JvmStatic
        fun getInstance(): FirebaseFunctions = instance
    }
}
