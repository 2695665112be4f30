/*
 * Groups nine DynamicLink slots under fixed JSON keys in one FireModel.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class YouTubeLinkSet : FireModel() {
    /**
     * Each slot starts as a new DynamicLink rather than null, so a freshly built set has nine
     * non-null entries. The types stay nullable, so an explicit JSON null may still be stored.
     */
    @JsonProperty("booklink_setting_toggle")
    var booklink_setting_toggle: DynamicLink? = DynamicLink()

    @JsonProperty("quick_start_app")
    var quick_start_app: DynamicLink? = DynamicLink()

    @JsonProperty("stats")
    var stats: DynamicLink? = DynamicLink()

    @JsonProperty("checkout_list")
    var checkout_list: DynamicLink? = DynamicLink()

    @JsonProperty("today_my_message")
    var today_my_message: DynamicLink? = DynamicLink()

    @JsonProperty("setting_book_link")
    var setting_book_link: DynamicLink? = DynamicLink()

    @JsonProperty("setting_salon_management")
    var setting_salon_management: DynamicLink? = DynamicLink()

    @JsonProperty("setting_salon_member_count")
    var setting_salon_member_count: DynamicLink? = DynamicLink()

    @JsonProperty("today_promotion_message")
    var today_promotion_message: DynamicLink? = DynamicLink()
}
