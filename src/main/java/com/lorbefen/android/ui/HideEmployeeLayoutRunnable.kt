/*
 * Hides the current-employee layout of the given activity, as a Runnable that can be run at a
 * later point.
 */
package com.lorbefen.android.ui

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.lorbefen.android.R

class HideEmployeeLayoutRunnable (val activity: AppCompatActivity) : Runnable  {
    override fun run() {
        val empLayout = activity.findViewById<ConstraintLayout>(R.id.currentEmployeeLayout)
        // GONE also frees the space the layout took in its parent, unlike INVISIBLE.
        empLayout.visibility = View.GONE
    }
}
