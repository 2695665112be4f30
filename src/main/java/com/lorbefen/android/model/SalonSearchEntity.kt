/*
 * Joins a SalonPair with an EmployeePair under camelCase JSON keys, both defaulting to fresh empty
 * instances.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class SalonSearchEntity(

    @JsonProperty("salonPair")
    var salonPair: SalonPair = SalonPair(),
    @JsonProperty("employeePair")
    var employeePair: EmployeePair = EmployeePair()

    ) : FireModel() {

}
