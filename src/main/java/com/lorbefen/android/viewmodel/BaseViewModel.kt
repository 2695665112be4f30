/*
 * Gives each view model one CompositeDisposable. Subclasses register subscriptions through
 * addDisposable, and all of them are disposed in onCleared when the ViewModel is cleared.
 */
package com.lorbefen.android.viewmodel

import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class BaseViewModel : ViewModel() {

    private val compositeDisposable = CompositeDisposable()

    private fun clearDisposables() {
        compositeDisposable.clear()
    }

    fun addDisposable(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }

    override fun onCleared() {
        super.onCleared()
        clearDisposables()
    }
}
