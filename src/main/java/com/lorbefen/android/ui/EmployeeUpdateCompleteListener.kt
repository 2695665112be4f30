/*
 * Shows a toast on the current main activity when an employee update task finishes successfully,
 * and does nothing for failed tasks.
 */
package com.lorbefen.android.ui

import com.lorbefen.android.utils.showToast
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

object EmployeeUpdateCompleteListener : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        if (task.isSuccessful) {
            SalonMainActivity.getCurrentActivity()?.let { showToast("🤭", it) }
        }
    }

}
