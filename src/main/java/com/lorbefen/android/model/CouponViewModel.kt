/*
 * Holds preformatted coupon text fields and joins them into display strings. The available label
 * is read from the Context's resources.
 */
package com.lorbefen.android.model

import android.content.Context

import androidx.annotation.Keep

import com.lorbefen.android.R
import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class CouponViewModel : FireModel() {
    @JsonProperty("title")
    var title: String = ""
    @JsonProperty("desc")
    var desc: String = ""
    @JsonProperty("expirationDate")
    var expirationDate : String = ""
    @JsonProperty("couponValue")
    var couponValue: String = ""
    @JsonProperty("footer")
    var footer: String = ""


    /**
     * Produces "desc couponValue", then the available label and expirationDate on the next line.
     * footer goes on a third line only when it is non-empty. For example, desc "Save", value "10%"
     * and an empty footer give two lines.
     */
    fun getDescString(context: Context): String {
        return if(footer.isEmpty()){
            "$desc $couponValue\n${context.getString(R.string.title_Available)} : $expirationDate"
        }else{
            "$desc $couponValue\n${context.getString(R.string.title_Available)} : $expirationDate\n$footer"
        }
    }

    /**
     * Gives the same text as getDescString, prefixed by two newlines and the title on its own
     * line.
     */
    fun getString(context: Context): String {
        return if(footer.isEmpty()){
            "\n\n$title\n$desc $couponValue\n${context.getString(R.string.title_Available)} : $expirationDate"
        }else{
            "\n\n$title\n$desc $couponValue\n${context.getString(R.string.title_Available)} : $expirationDate\n$footer"
        }
    }
}
