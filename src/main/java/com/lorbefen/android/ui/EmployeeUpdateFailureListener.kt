/*
 * Logs a fixed failure message when an employee update fails, and does not log or rethrow the
 * exception it receives.
 */
package com.lorbefen.android.ui

import com.lorbefen.android.utils.LogUtils
import com.google.android.gms.tasks.OnFailureListener

object EmployeeUpdateFailureListener : OnFailureListener {
    override fun onFailure(p0: Exception) {
        LogUtils.logger.log(message = "SalonMainActivity : setUpdatedBy : Employee: UPDATE FAIL")
    }
}
