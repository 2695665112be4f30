/*
 * Records an SMS code sent to a phone, serializable by both Gson and Jackson under the same
 * snake_case keys.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so a no-arg constructor exists. As a data class,
 * equals, hashCode and copy use only these five properties and nothing inherited from FireModel.
 */
@Keep
data class SMS(
    @Expose
    @SerializedName("phone")
    @JsonProperty("phone")
    var phone: String = "",

    @Expose
    @SerializedName("code")
    @JsonProperty("code")
    var code: String = "",

    @Expose
    @SerializedName("language_code")
    @JsonProperty("language_code")
    var language_code: String = "",

    @Expose
    @SerializedName("created_at")
    @JsonProperty("created_at")
    var created_at: Double = 0.0,

    @Expose
    @SerializedName("sent_admin_uid")
    @JsonProperty("sent_admin_uid")
    var sent_admin_uid: String = ""

) : FireModel()
