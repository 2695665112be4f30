/*
 * Holds a sale and its employee, each paired with a string, plus an optional checkout pair that
 * stays null when absent.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep

import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class CheckoutMergedSaleItem (
        @JsonProperty("sale") var sale: Pair<String, Sale> = Pair("", Sale()),
        @JsonProperty("employee") var employee: Pair<String, Employee> = Pair("", Employee()),
        @JsonProperty("checkout") var checkout: Pair<String, Checkout>? = null
): FireModel()
