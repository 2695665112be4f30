/*
 * Every stored model extends this class and inherits key, which stays null until something sets
 * it.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import java.io.Serializable

/**
 * Base of the stored models. The key is the database key of the node; FireModelConverter sets it
 * from the snapshot. Serializable, since models travel as Intent extras.
 */
@Keep
open class FireModel : Serializable {
    var key: String? = null
}
