/*
 * Holds an employee's home domain string plus an optional map of domains keyed by language.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class EmployeeHomeDomain : FireModel(){

    @JsonProperty("domain")
    var domain : String? = ""
    @JsonProperty("localed_domain")
    var localed_domain : Map<String, String> ?= null //언어별 도메인

}
