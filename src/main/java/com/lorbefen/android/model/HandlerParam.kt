/*
 * A plain holder: type and return_fn default to empty, and params stays null when a command brings
 * none.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import org.json.JSONObject

/**
 * A command from a web page's JavaScript bridge: its type, the JavaScript function that takes the
 * answer, and its parameters.
 */
@Keep
class HandlerParam {
    var type: String = ""
    var return_fn: String = ""
    var params: JSONObject? = null
}
