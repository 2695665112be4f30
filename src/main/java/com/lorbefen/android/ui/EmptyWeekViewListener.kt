/*
 * A shared WeekView action listener whose onAction does nothing.
 */
package com.lorbefen.android.ui

import com.lorbefen.android.weekview.WeekView

object EmptyWeekViewListener: WeekView.ActionListener {
    override fun onAction() {
    }
}
