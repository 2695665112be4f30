/*
 * Carries only a salon's key and name, each defaulting to an empty string, and is Serializable.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@Keep
class SalonSearch(@JsonProperty("key")
                  var key: String = "",
                  @JsonProperty("name")
                  var name: String = ""
) : Serializable{}
