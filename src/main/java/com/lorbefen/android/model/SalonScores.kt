/*
 * Tracks a salon's membership and activity as FireModel data: employee, customer and
 * booklink-signed customer key sets stored as key-to-Boolean maps, flags for removal and manual
 * migration, and creation, update and recent checkout times held as Doubles.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.firebase.database.PropertyName

@Keep
class SalonScores : FireModel() {


    @JsonProperty("booklink_signed_customer_keys")
    var booklink_signed_customer_keys: HashMap<String, Boolean>? = null

    @JsonProperty("created_at")
    var created_at: Double? = null

    /**
     * Both annotation kinds name the same key so Jackson and the Firebase mapper agree despite the
     * is-prefixed accessors Kotlin generates.
     */
    @JsonProperty("is_manual_migration")
    @get:PropertyName("is_manual_migration")
    @set:PropertyName("is_manual_migration")
    var is_manual_migration : Boolean? = null

    @JsonProperty("is_removed")
    @get:PropertyName("is_removed")
    @set:PropertyName("is_removed")
    var is_removed: Boolean? = null

    @JsonProperty("joined_employee_keys")
    var joined_employee_keys: HashMap<String, Boolean>? = null

    @JsonProperty("removed_customer_keys")
    var removed_customer_keys: HashMap<String, Boolean>? = null

    @JsonProperty("salon_created_at")
    var salon_created_at: Double = 0.0

    @JsonProperty("updated_at")
    var updated_at: Double? = null

    @JsonProperty("salon_key")
    var salon_key  : String = ""

    /**
     * Unlike the nullable maps above, this starts empty and non-null, so data lacking
     * employee_keys leaves an empty map.
     */
    @JsonProperty("employee_keys")
    var employee_keys : HashMap<String, Boolean> = hashMapOf()

    @JsonProperty("customer_keys")
    var customer_keys : HashMap<String, Boolean>? = hashMapOf()

    @JsonProperty("recent_checkout_at")
    var recent_checkout_at : Double? = 0.0

}
