/*
 * Pairs a place repository with a private LiveData that holds a Bitmap wrapped in Resource.
 */
package com.lorbefen.android.viewmodel

import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import com.lorbefen.android.places.repository.PlaceRepository

class BitmapViewModel(private var repository: PlaceRepository) : BaseViewModel() {

    private val bitmaps = MutableLiveData<Resource<Bitmap>>()
}
