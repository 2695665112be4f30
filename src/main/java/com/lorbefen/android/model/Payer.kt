/*
 * Identifies a payer by uid, email and employee key, each defaulting to an empty string.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class Payer : FireModel() {
    @JsonProperty("uid") var uid: String = ""
    @JsonProperty("email") var email: String = ""
    @JsonProperty("employee_key") var employee_key: String = ""
}
