package com.lorbefen.android.places.autocomplete

import android.content.Intent
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete

object PlacesResult {
    /** The place that the address search screen returned, or null. */
    @JvmStatic
    fun getPlaceFromIntent(data: Intent): Place? = Autocomplete.getPlaceFromIntent(data)
}
