/*
 * Handles one log record read for an EventDetailActivity and appends a log and employee entry to
 * the activity's lists. When the record is missing, it adds an empty LogPair with a
 * removed-employee placeholder. When the record exists, it converts the log, pairs it with its key
 * at index in the shared key list, and then reads the author once from salon_employees. Both
 * appends are followed by a call to reloadEventLogsFor with the key list, so the logs and
 * employees lists grow in step.
 */
package com.lorbefen.android.ui.activity

import com.lorbefen.android.R
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.Log
import com.lorbefen.android.model.LogPair
import com.lorbefen.android.utils.LogUtils
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import kotlin.jvm.internal.Ref

internal class LogValueListener(
    private val activity: EventDetailActivity,
    private val logKeyList: Ref.ObjectRef<Any>,
    private val index: Int
) : ValueEventListener {
    override fun onDataChange(dataSnapshot: DataSnapshot) {
        if (!dataSnapshot.exists()) {
            val log = Log()
            val logPair = LogPair()
            activity.logs.add(logPair)
            val employee = Employee()
            employee.name = activity.getString(R.string.title_Removed_employee)
            // The placeholder gets a fixed key and the removed-employee title, so it still fills
            // the slot matching the empty LogPair.
            employee.key = "errorEmployee"
            activity.employees.add(employee)
            EventDetailActivity.reloadEventLogsFor(activity, (logKeyList.element as ArrayList<String?>))
        } else {
            var log = Log()
            // This is held in a Ref so the nested listener can read it, and it stays an empty
            // LogPair if conversion throws.
            val logPair = Ref.ObjectRef<LogPair>()
            logPair.element = LogPair()
            // If conversion fails or index is outside the key list, the error is logged and log
            // keeps its default value, whose keys then build the author path.
            try {
                log = FireModelConverter.convert(dataSnapshot, Log::class.java)!!
                val id = (logKeyList.element as ArrayList<String>)[index]
                logPair.element = LogPair(id, log)
            } catch (e: Exception) {
                LogUtils.log("EventDetailActivity : getEventLogs() : Exception #$index : ${e.localizedMessage}")
            }

            // If databaseRef is null, the activity's rootRef is cleared, no author read happens
            // and nothing is appended for this log.
            val rootRef: DatabaseReference? = activity.databaseRef?.child("salon_employees")?.child(log.salon_key)?.child(log.author_employee_key)
            activity.rootRef = rootRef
            // This listener reads the author once and then detaches, so the pair and employee
            // are added a single time.
            activity.rootRef?.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    if (dataSnapshot.exists()) {
                        // If conversion fails, a removed-employee placeholder is used instead, so
                        // the pair is still added.
                        val employee = try {
                            FireModelConverter.convert(dataSnapshot, Employee::class.java)!!
                        } catch (e: Exception) {
                            val removedEmployee = Employee()
                            removedEmployee.name = activity.getString(R.string.title_Removed_employee)
                            removedEmployee
                        }

                        activity.logs.add(logPair.element)
                        activity.employees.add(employee)
                        EventDetailActivity.reloadEventLogsFor(activity, (logKeyList.element as ArrayList<String?>))
                    }
                }

                // A cancelled author read appends nothing and triggers no reload.
                override fun onCancelled(databaseError: DatabaseError) {}
            })
        }
    }

    override fun onCancelled(databaseError: DatabaseError) {}
}
