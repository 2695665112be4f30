/*
 * Retrofit endpoints for a nearby place search ranked by distance and a coordinate geocode lookup;
 * both send location and key as query parameters and emit one SearchResult.
 */
package com.lorbefen.android.places

import com.lorbefen.android.pingplacepicker.model.SearchResult

import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.Query

interface PlacesApi {

    @GET("place/nearbysearch/json?rankby=distance")
    fun nearbySearch(@Query("location") location: String, @Query("key") apiKey: String): Single<SearchResult>

    @GET("geocode/json")
    fun geocode(@Query("latlng") location: String, @Query("key") apiKey: String): Single<SearchResult>
}
