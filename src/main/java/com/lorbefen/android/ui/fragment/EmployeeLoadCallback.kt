/*
 * Receives the result of the goal-author employee lookup and posts a help popup onto the
 * helpAimSales icon. Both branches start from a default Employee in a shared Ref holder, which the
 * posted runnable reads later. Success posts ShowGoalHelpRunnable and failure posts
 * ShowGoalHelpFallbackRunnable.
 */
package com.lorbefen.android.ui.fragment

import android.view.View
import android.widget.ImageView
import com.lorbefen.android.R
import com.lorbefen.android.data.EmployeePairCallback
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.EmployeePair
import com.lorbefen.android.utils.LogUtils
import kotlin.jvm.internal.Ref

/**
 * Handles employee associated with monthly goal; shows help popup.
 */
internal class EmployeeLoadCallback(val fragment: StatsFragment, val view: View, val anchor: View) : EmployeePairCallback {
    override fun onResult(success: Boolean, employee: EmployeePair?) {
        val employeeHolder = Ref.ObjectRef<Employee>()
        employeeHolder.element = Employee()
        if (success) {
            try {
                // A null pair or null employee makes !! throw; the catch logs it, and the holder
                // keeps the default Employee.
                employeeHolder.element = employee?.employee!!
            } catch (ex: Exception) {
                LogUtils.log("StatsFragment : onCreateView(): Employee: Exception :${ex.localizedMessage}")
            }

            val refreshView: View = view
            val anchor: ImageView = refreshView.findViewById(R.id.helpAimSales)

            // post defers the popup to a later pass on the UI thread, after this callback returns.
            anchor.post(ShowGoalHelpRunnable(this, employeeHolder))
        } else {
            val refreshView: View = view
            val anchor: ImageView = refreshView.findViewById(R.id.helpAimSales)

            anchor.post(ShowGoalHelpFallbackRunnable(this, employeeHolder))
        }
    }
}
