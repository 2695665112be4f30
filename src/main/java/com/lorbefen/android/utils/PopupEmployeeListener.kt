/*
 * Fills the popup's employee name from a Firebase snapshot by converting it to an Employee and
 * then styling the name view.
 */
package com.lorbefen.android.utils

import android.view.View
import android.widget.TextView
import com.lorbefen.android.R
import com.lorbefen.android.model.Employee
import com.lorbefen.android.data.FireModelConverter
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class PopupEmployeeListener(
    private val dialogView: View,
) : ValueEventListener {

    override fun onCancelled(p0: DatabaseError) {

    }

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        // Starting from a blank Employee means the name is still written when conversion throws or
        // returns null. The !! calls turn a null result or key into an exception, which the catch
        // swallows.
        var employeeData = Employee()
        try {
            employeeData = FireModelConverter.convert(dataSnapshot, Employee::class.java)!!
            employeeData.key = dataSnapshot.key!!
            dataSnapshot.key!!
        } catch (ex: Exception) {
            // nothing do.
        }

        dialogView.findViewById<TextView>(R.id.pop_ic_employee_name).text =
            (employeeData.name)

        TextStyler(
            null,
            null,
            dialogView.findViewById<TextView>(R.id.pop_ic_employee_name)
        )
        logger.log("updateDialogData() : employee update : ${employeeData.name}")
    }
}
