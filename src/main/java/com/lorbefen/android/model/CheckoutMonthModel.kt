/*
 * Holds year and month strings, wait and complete counts, a price and separate lists of events and
 * event-key strings; every field is mutable and defaults to empty or zero.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep

import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class CheckoutMonthModel(
        @JsonProperty("year") var year: String = "",
        @JsonProperty("month") var month: String = "",
        @JsonProperty("wait") var wait: Int = 0,
        @JsonProperty("complete") var complete: Int = 0,
        @JsonProperty("price") var price: Double = 0.0,
        @JsonProperty("events") var events: ArrayList<Event> = arrayListOf(),
        @JsonProperty("eventKeys") var eventKeys :ArrayList<String> = arrayListOf()
): FireModel()
