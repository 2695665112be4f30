/*
 * Holds one event, its customer and an optional memo and checkout, each as a Pair whose first
 * element is a string, with Jackson property names.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep

import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class CheckoutMergedEventItem (
        @JsonProperty("event") var event: Pair<String, Event> = Pair("", Event()),
        @JsonProperty("customer") var customer: Pair<String, Customer> = Pair("", Customer()),
        @JsonProperty("memo") var memo: Pair<String, Memo>? = null,
        @JsonProperty("checkout") var checkout:Pair<String, Checkout>? = null
): FireModel()
