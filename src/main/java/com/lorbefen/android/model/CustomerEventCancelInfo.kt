/*
 * is_enable needs PropertyName on its accessors so the Firebase mapper keeps that exact key. The
 * defaults mean cancelling is off, with an interval of 0 seconds.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.firebase.database.PropertyName
import java.io.Serializable

/**
 * Whether customers may cancel their own booking, and up to how many seconds before it begins.
 */
@Keep
class CustomerEventCancelInfo : Serializable {
    @JsonProperty("is_enable") @get:PropertyName("is_enable") @set:PropertyName("is_enable") var is_enable: Boolean = false
    @JsonProperty("begin_at_ago_block_interval") var begin_at_ago_block_interval: Int = 0
}
