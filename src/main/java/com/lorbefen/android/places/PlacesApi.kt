package com.lorbefen.android.places

import com.lorbefen.android.pingplacepicker.model.SearchResult

import k.d.s_2

import retrofit2.http.GET
import retrofit2.http.Query

interface PlacesApi {

    /**
     * Results are ordered by distance from location, with rankby fixed in the path.
     */
    @GET("place/nearbysearch/json?rankby=distance")
    fun nearbySearch(@Query("location") location: String, @Query("key") apiKey: String): s_2<SearchResult>

    /**
     * Reverse geocodes the latlng coordinates, using the same SearchResult shape as nearbySearch.
     */
    @GET("geocode/json")
    fun geocode(@Query("latlng") location: String, @Query("key") apiKey: String): s_2<SearchResult>
}
