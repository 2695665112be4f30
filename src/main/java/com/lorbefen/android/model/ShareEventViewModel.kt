/*
 * Gathers an event with its customer, employee and memo, plus preformatted time, previous service,
 * category and status text. Every field is nullable and starts as null.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class ShareEventViewModel : FireModel() {
    @JsonProperty("event")          var event: Event? = null
    @JsonProperty("memo")          var memo: String? = null
    @JsonProperty("customer")       var customer: Customer? = null
    @JsonProperty("employee")       var employee: Employee? = null
    @JsonProperty("eventTime")      var eventTime: String? = null //2019-10-27  12:40
    @JsonProperty("prevService")    var prevService: String? = null
    @JsonProperty("eventCategory")    var eventCategory: String? = null
    @JsonProperty("eventStatus")    var eventStatus: String? = null
}
