/*
 * Turns PlaceRepository calls into LiveData of Resource states for the UI. findNearbyPlaces keeps
 * one shared LiveData plus the last requested location and a failure flag. Repeated calls for the
 * same spot reuse the held result, while a new location or an earlier error starts a fresh load.
 * findPlaceByLocation makes a new LiveData per call. Both run work on the io scheduler, deliver on
 * the main thread and register subscriptions with the base class for disposal.
 */
package com.lorbefen.android.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lorbefen.android.places.ConnectivityChecker
import com.lorbefen.android.places.repository.PlaceRepository
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.Place
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PlacesViewModel(private var repository: PlaceRepository) : BaseViewModel() {

    private val places = MutableLiveData<Resource<List<Place>>>()
    /**
     * Starts at (0,0); the first call still loads because places has no value yet.
     */
    private var lastLocation : LatLng = LatLng(0.0,0.0)
    /**
     * Set only by an error for the current location, which forces the next call to reload.
     */
    private var lastFailed = false

    fun findNearbyPlaces(location: LatLng): LiveData<Resource<List<Place>>> {
        // Reuse the cached result when the location has not changed
        if (places.value != null && lastLocation == location && !lastFailed) {
            return places
        }
        // Recorded before subscribing so callbacks from an older request can tell they are stale.
        // For example, after requests for A and then B, a late result for A finds lastLocation
        // equal to B and is dropped.
        lastLocation = location
        lastFailed = false
        addDisposable(
            (if (ConnectivityChecker.isConnected()) {
                repository.getNearbyPlaces(location)
            } else {
                repository.getCurrentPlaces()
            }).run{
                this.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { places.postValue(Resource.loading()) }
                .subscribe(
                    { result: List<Place> ->
                        if (lastLocation == location) {
                            places.postValue(Resource.success(result))
                        }
                    },
                    { error: Throwable ->
                        if (lastLocation == location) {
                            lastFailed = true
                            places.postValue(Resource.error(error))
                        }
                    }
                )
        })

        return places
    }

    fun findPlaceByLocation(location: LatLng): LiveData<Resource<Place>> {
        // A fresh LiveData for each call, so observers of one lookup never see another lookup's
        // results.
        val liveData = MutableLiveData<Resource<Place>>()
        addDisposable(
            repository.getPlaceByLocation(location)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { liveData.postValue(Resource.loading()) }
                .subscribe(
                    { result: Place ->
                        liveData.postValue(Resource.success(result))
                    },
                    { error: Throwable ->
                        liveData.postValue(Resource.error(error))
                    }
                )
        )
        return liveData
    }
}
