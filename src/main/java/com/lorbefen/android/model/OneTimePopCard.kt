/*
 * Card content with a title, body, card type and language code, plus an optional image, action
 * button and campaign.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class OneTimePopCard : FireModel() {
    @JsonProperty("action_auth_web_link") var action_auth_web_link: AuthWebLink? = null
    /**
     * The button title and action_auth_web_link are separate nullable fields, and nothing here
     * requires both to be set.
     */
    @JsonProperty("action_btn_title") var action_btn_title: String? = null
    @JsonProperty("campaign_key") var campaign_key: String? = null
    /**
     * Nullable Double, so an omitted ratio stays null rather than 0.0.
     */
    @JsonProperty("image_aspect_ratio") var image_aspect_ratio: Double? = null
    @JsonProperty("image_url") var image_url: ImageUrl? = null
    @JsonProperty("language_code") var language_code: String = ""
    @JsonProperty("title") var title: String = ""
    @JsonProperty("body") var body: String = ""
    @JsonProperty("card_type") var card_type: String = ""
}
