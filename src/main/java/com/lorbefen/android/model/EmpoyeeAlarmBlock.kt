/*
 * Holds two nullable Boolean flags keyed editevent and daysales; each stays null until set.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class EmpoyeeAlarmBlock : FireModel() {
      @JsonProperty("editevent")
      var editevent:Boolean? = null
      @JsonProperty("daysales")
      var daysales:Boolean? = null
}
