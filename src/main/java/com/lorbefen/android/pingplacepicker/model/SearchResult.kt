package com.lorbefen.android.pingplacepicker.model

/** The JSON answer of the nearby search and reverse geocode calls of PlacesApi. */
class SearchResult
