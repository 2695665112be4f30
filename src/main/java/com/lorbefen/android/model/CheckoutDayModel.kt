/*
 * Totals for one day of checkouts: the wait, complete and sale counts, the total, checkout and
 * sale prices, an optional uncheckout_event_price, and the merged event and sale items of that
 * day.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Every parameter has a default, so Kotlin also generates a no-arg constructor. The default lists
 * are created again on each call, so instances never share them.
 */
@Keep
class CheckoutDayModel(

        @JsonProperty("year")
        var year : String = "",

        @JsonProperty("month")
        var month : String? = null,

        @JsonProperty("day")
        var day : String? = null,

        @JsonProperty("wait")
        var wait : Int = 0,

        @JsonProperty("uncheckout_event_price")
        var uncheckout_event_price : Double? = null,

        @JsonProperty("complete")
        var complete : Int = 0,

        @JsonProperty("sale")
        var sale : Int = 0,

        @JsonProperty("priceTotal")
        var priceTotal : Double = 0.0,

        @JsonProperty("priceCheckouts")
        var priceCheckouts : Double = 0.0,

        @JsonProperty("priceSales")
        var priceSales : Double = 0.0,

        @JsonProperty("eventItemInDayList")
        var eventItemInDayList : ArrayList<CheckoutMergedEventItem> = ArrayList(),

        @JsonProperty("saleItemInDayList")
        var saleItemInDayList : ArrayList<CheckoutMergedSaleItem> = ArrayList()


) : FireModel() {


}
