/*
 * One chart entry made of four strings, index and price included. None of them has a default, so
 * every value must be passed when the object is constructed.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class ChartData(
        @JsonProperty("index")
        var index : String,

        @JsonProperty("name")
        var name : String,

        @JsonProperty("info")
        var info : String,

        @JsonProperty("price")
        var price : String

) : FireModel() {
}
