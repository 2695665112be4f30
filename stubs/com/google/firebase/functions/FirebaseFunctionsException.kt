// Stand-in for com.google.firebase.functions.FirebaseFunctionsException (firebase-functions), not
// served here: a failed call, with the library's error code and details.
package com.google.firebase.functions

class FirebaseFunctionsException internal constructor(
    message: String,
    val code: Code,
    val details: Any?
) : Exception(message) {

    enum class Code {
        INVALID_ARGUMENT,
        NOT_FOUND,
        UNAUTHENTICATED,
        PERMISSION_DENIED,
        FAILED_PRECONDITION,
        INTERNAL
    }
}
