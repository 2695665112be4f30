/*
 * Carries one Firebase function call as an id, a function name and its params, plus a response or
 * an error map; Jackson maps each field by its JSON name.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * Every constructor parameter has a default, so Kotlin also generates a no-argument constructor;
 * params and response are typed Any so they can hold any value.
 */
@Keep
class returnCallFirebaseFnParams(
    @JsonProperty("id")
    var id: String = "",
    @JsonProperty("fn")
    var fn: String = "",
    @JsonProperty("params")
    var params: Any = "",
    @JsonProperty("response")
    var response: Any? = null,
    @JsonProperty("error")
    var error: HashMap<String, String>? = null
) : Serializable
