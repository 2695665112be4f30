/*
 * All four fields default to empty text rather than null.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.google.gson.Gson

/**
 * Device facts handed to a web page through the JavaScript bridge, as JSON.
 */
@Keep
class DeviceInfo {
    var device_model: String = ""
    var os_name: String = ""
    var os_version: String = ""
    var lorbefen_app_version: String = ""

    /**
     * Builds a new Gson on each call; the field names become the JSON keys, so the page sees these
     * snake_case names.
     */
    override fun toString(): String = Gson().toJson(this)
}
