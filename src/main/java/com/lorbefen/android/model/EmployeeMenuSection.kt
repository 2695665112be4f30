/*
 * One named section of a menu board, listing the keys of the salon services it contains.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty
import java.util.ArrayList

@Keep
class EmployeeMenuSection : FireModel() {
    @JsonProperty("name")
    var name: String = "" // 이름
    @JsonProperty("service_key_list")
    var service_key_list: ArrayList<String>? = null // SalonService key(메뉴 판에 포함된 서비스들의 key)
    /**
     * Defaults to null, as does service_key_list, so both need null checks.
     */
    @JsonProperty("related_service_type_key")
    var related_service_type_key: String? = null

}
