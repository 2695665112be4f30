package com.lorbefen.android.places.autocomplete

import android.app.Activity
import android.content.Intent
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode

/**
 * Builds the intent of the address search screen; the picked place comes back through
 * PlacesResult.getPlaceFromIntent.
 */
class PlacesIntentBuilder {
    private var googleApiKey: String? = null
    private var gcmApiKey: String? = null

    fun setGoogleApiKey(key: String) { googleApiKey = key }

    fun setGcmApiKey(key: String) { gcmApiKey = key }

    fun build(activity: Activity): Intent =
        Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, listOf(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG))
            .build(activity).putExtra("GOOGLE_API_KEY", googleApiKey).putExtra("GCM_API_KEY", gcmApiKey)
}
