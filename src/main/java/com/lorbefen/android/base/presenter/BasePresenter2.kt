/*
 * Declares the two calls that bind a presenter to a Marker view and release it again.
 */
package com.lorbefen.android.base.presenter

import com.lorbefen.android.base.Marker

/**
 * What PresenterActivity needs of its presenter: it attaches itself as the view after creating
 * the presenter, and detaches when it is destroyed.
 */
interface BasePresenter2<V : Marker> {

    fun attachView(view: V)

    fun detachView()
}
