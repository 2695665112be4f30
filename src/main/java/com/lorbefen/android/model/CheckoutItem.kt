/*
 * Pairs an isHeader flag and an optional timestamp with an optional day model, event item or sale
 * item. Every parameter has a default, so a no-arg constructor is generated.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class CheckoutItem(

        @JsonProperty("isHeader")
        var isHeader : Boolean = false,

        @JsonProperty("dayModel")
        var dayModel : CheckoutDayModel? = null,

        @JsonProperty("eventItem")
        var eventItem : CheckoutMergedEventItem? = null,

        @JsonProperty("saleItem")
        var saleItem : CheckoutMergedSaleItem? = null,

        @JsonProperty("timeStamp")
        var timeStamp : Double? = null

) : FireModel() {


}
