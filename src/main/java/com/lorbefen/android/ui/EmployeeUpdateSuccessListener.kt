/*
 * Logs a successful employee update with the key it moved from, the new key, and the employee's
 * name and recent_signed_via.
 */
package com.lorbefen.android.ui

import com.lorbefen.android.model.EmployeePair
import com.lorbefen.android.utils.LogUtils
import com.google.android.gms.tasks.OnSuccessListener

class EmployeeUpdateSuccessListener (private val fromKey: String, private val pair: EmployeePair) : OnSuccessListener<Void> {
    override fun onSuccess(result: Void?) {
        // The pair's fields are read when onSuccess runs, not when the listener is built.
        LogUtils.logger.log(message = "SalonMainActivity : setUpdatedBy : Employee : $fromKey --> ${pair.key} : ${pair.employee.name} : ${pair.employee.recent_signed_via}")
    }
}
