/*
 * Shows the monthly goal help popup after the employee lookup failed, anchored on the clicked
 * view.
 */
package com.lorbefen.android.ui.fragment

import androidx.appcompat.app.AppCompatActivity
import com.lorbefen.android.R
import com.lorbefen.android.model.Employee
import com.lorbefen.android.utils.showHelpPopup
import kotlin.jvm.internal.Ref

/**
 * Fallback help popup when employee name could not be fetched.
 */
internal class ShowGoalHelpFallbackRunnable(
    private val parent: EmployeeLoadCallback,
    private val employeeHolder: Ref.ObjectRef<Employee>
) : Runnable {
    /**
     * The holder still contains the default Employee, so the formatted text uses that object's
     * name. The popup is tied to the fragment's lifecycle, and the anchor's context must be an
     * AppCompatActivity.
     */
    override fun run() {
        showHelpPopup(
            parent.anchor,
            parent.fragment.getString(R.string.title_Salon_monthly_goal),
            String.format(
                parent.fragment.getString(R.string.help_desc_target_set_by_s),
                employeeHolder.element.name
            ),
            "",
            parent.anchor.context,
            (parent.anchor.context as AppCompatActivity).window,
            parent.anchor.context as AppCompatActivity,
            parent.fragment.lifecycle,
            ""
        )
    }
}
