/*
 * Bundles the data for showing one service entry: its position, category names, type, the item
 * with its key, experts and a usage count.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class ServiceViewModel: FireModel() {
    @JsonProperty("index") var index: Int = 0
    @JsonProperty("categoryNames") var categoryNames: String = ""
    @JsonProperty("serviceType") var serviceType: ServiceType = ServiceType()
    /**
     * Typed Any, so callers must cast it to the concrete item class.
     */
    @JsonProperty("item") var item: Any = Any()
    @JsonProperty("itemKey") var itemKey: String = ""
    @JsonProperty("expert") var expert: ArrayList<Expert> = ArrayList()
    @JsonProperty("count_using") var count_using: Int = 0
}
