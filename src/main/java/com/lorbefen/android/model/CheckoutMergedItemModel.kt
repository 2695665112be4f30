/*
 * Holds the same four parts as string-keyed maps; event and customer default to a one-entry map,
 * while memo and checkout default to null.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep

import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class CheckoutMergedItemModel (
        @JsonProperty("event") var event: Map<String, Event> = mapOf("" to Event()),
        @JsonProperty("customer") var customer: Map<String, Customer> = mapOf("" to Customer()),
        @JsonProperty("memo") var memo: Map<String, Memo>? = null,
        @JsonProperty("checkout") var checkout: Map<String, Checkout>? = null
): FireModel()
