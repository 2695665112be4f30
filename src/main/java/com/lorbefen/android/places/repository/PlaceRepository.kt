package com.lorbefen.android.places.repository

import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.Place
import io.reactivex.Single

/** Where the place picker's view models find places. */
interface PlaceRepository {
    fun getNearbyPlaces(location: LatLng): Single<List<Place>>

    fun getCurrentPlaces(): Single<List<Place>>

    fun getPlaceByLocation(location: LatLng): Single<Place>
}
