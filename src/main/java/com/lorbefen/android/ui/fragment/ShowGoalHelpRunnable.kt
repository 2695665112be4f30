/*
 * Shows the monthly goal help popup naming the employee who set the goal; it runs on the UI thread
 * after a successful lookup.
 */
package com.lorbefen.android.ui.fragment

import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.lorbefen.android.R
import com.lorbefen.android.model.Employee
import com.lorbefen.android.utils.showHelpPopup
import kotlin.jvm.internal.Ref

/**
 * Shows help popup with employee name who set the monthly goal.
 */
internal class ShowGoalHelpRunnable(
    private val parent: EmployeeLoadCallback,
    private val employeeHolder: Ref.ObjectRef<Employee>
) : Runnable {
    override fun run() {
        // Unlike the fallback, the popup anchors on the helpAimSales icon found in the root view,
        // while context, window and lifecycle come from the clicked view's activity.
        val refreshView: View = parent.view
        val anchor: ImageView = refreshView.findViewById(R.id.helpAimSales)

        // String.format fills the string resource with the name taken from the shared holder.
        showHelpPopup(
            anchor,
            parent.fragment.getString(R.string.title_Salon_monthly_goal),
            String.format(
                parent.fragment.getString(R.string.help_desc_target_set_by_s),
                employeeHolder.element.name
            ),
            "",
            parent.anchor.context,
            (parent.anchor.context as AppCompatActivity).window,
            parent.anchor.context as AppCompatActivity,
            (parent.anchor.context as AppCompatActivity).lifecycle,
            ""
        )
    }
}
