/*
 * Links one employee key to one salon key, and both default to empty strings until deserialized.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class LoginSalonEmployee : FireModel() {
    @JsonProperty("employee_key") var employee_key: String = ""
    @JsonProperty("salon_key") var salon_key: String = ""
}
