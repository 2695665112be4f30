/*
 * Stores the view passed to attachView and clears it in detachView; the private setter means only
 * these two methods change it.
 */
package com.lorbefen.android.base.mvp

import com.lorbefen.android.base.Marker
import com.lorbefen.android.base.presenter.BasePresenter2

/**
 * Holds the attached view for a presenter. getView() is null before attachView and after
 * detachView, so presenters call the view only through a null check.
 */
abstract class BasePresenter<V : Marker> : BasePresenter2<V> {

    var view: V? = null
        private set

    override fun attachView(view: V) {
        this.view = view
    }

    override fun detachView() {
        view = null
    }
}
