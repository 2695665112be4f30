/*
 * A function object taking a View; invoke passes that view to goToSalonMain.
 */
package com.lorbefen.android.ui

import android.view.View

object SalonMainNavigator: Function1<View, Unit> {
    override fun invoke(p1: View) {
        goToSalonMain(p1)
    }

    fun goToSalonMain(view: View) {
        SalonMainActivity.popupRef
    }
}
