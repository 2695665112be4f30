/*
 * Unlike the stored models, it has no JsonProperty names. asset_type starts as
 * ProductCategory.etc, and prepaid, ticket and all texts and values stay null until set.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.lorbefen.android.utils.ProductCategory

/**
 * One row of a customer's assets: the points fund, a prepaid or a ticket, with its texts and
 * values for display.
 */
@Keep
class CustomerAssetViewModel : FireModel() {
    var asset_type: ProductCategory = ProductCategory.etc
    var prepaid: Prepaid? = null
    var ticket: Ticket? = null
    var main_text: String? = null
    var main_value: Double? = null
    var sub_text: String? = null
    var sub_value: Double? = null
}
