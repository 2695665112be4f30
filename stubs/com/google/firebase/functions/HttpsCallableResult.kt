// Stand-in for com.google.firebase.functions.HttpsCallableResult (firebase-functions), not served
// here: the decoded answer of a callable function.
package com.google.firebase.functions

class HttpsCallableResult internal constructor(val data: Any?)
