/*
 * On click, asks FirebaseInterface for the employee stored as the current salon's monthly sales
 * goal author; EmployeeLoadCallback then shows the popup.
 */
package com.lorbefen.android.ui.fragment

import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.data.FirebaseInterface

/**
 * Click listener for help icon near salon goal; loads author name and displays popup.
 */
internal class HelpIconClickListener(
    private val fragment: StatsFragment,
    private val rootView: View
) : (View) -> Unit {
    /**
     * The clicked view becomes the callback's anchor, while the helpAimSales icon only supplies
     * the context, which must be an AppCompatActivity for the cast to succeed.
     */
    override fun invoke(it: View) {
        val helpAimSales: ImageView = rootView.findViewById(R.id.helpAimSales)

        FirebaseInterface(helpAimSales.context)
            .getEmployee(
                EmployeeLoadCallback(fragment, rootView, it),
                helpAimSales.context as AppCompatActivity,
                null,
                App.currentSalonPair.key,
                App.currentSalonPair.salon.setting.monthly_sales_goal_author_employee_key
            )
    }
}
