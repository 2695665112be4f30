/*
 * Log record holding a type, a salon key, an employee key and the URL query items as string pairs.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@Keep
class CampaignQueryLog : Serializable {
    @JsonProperty("type")
    var type: String = ""

    @JsonProperty("salon_key")
    var salon_key: String = ""

    @JsonProperty("employee_key")
    var employee_key: String = ""

    /**
     * The default creates a new empty map for each instance, so entries are never shared between
     * logs.
     */
    @JsonProperty("url_query_items")
    var url_query_items: java.util.HashMap<String, String> = java.util.HashMap()
}
