/*
 * Passes a salon, employee and entry source to UpcomingActivity through intent extras and rebuilds
 * them with fromIntent. alarmSetting takes part in equals, hashCode and toString but is never
 * written to the intent, and fromIntent sets it to null. So a rebuilt instance equals the original
 * only when the original had no alarm setting.
 */
package com.lorbefen.android.utils

import android.content.Context
import android.content.Intent
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.EmployeeExternalAlarmSetting
import com.lorbefen.android.model.Salon
import com.lorbefen.android.ui.activity.UpcomingActivity

class UpcomingArgs(
        val salon: Salon,
        val employee: Employee,
        private val alarmSetting: EmployeeExternalAlarmSetting? = null,
        val type: EntrySource
) : IntentProvider {

	companion object READER {

		// Rebuilds the arguments from the extras written by createIntent
		fun fromIntent(intent: Intent) = UpcomingArgs(
        intent.getSerializableExtra("SALON_MODEL") as Salon,
        intent.getSerializableExtra("EMPLOYEE_MODEL") as Employee,
		alarmSetting = null,
        intent.getSerializableExtra("INTENT_EMPLOYEE_EXTERNAL_ALARM_CALL_TYPE") as EntrySource
    )
	}

	override fun createIntent(activity: Context) = Intent(activity, UpcomingActivity::class.java).apply {
		putExtra("SALON_MODEL", salon)
		putExtra("EMPLOYEE_MODEL", employee)
		// The qualified this is needed because inside Intent.apply a bare type would resolve to
		// the Intent's own type property rather than this class's field.
		putExtra("INTENT_EMPLOYEE_EXTERNAL_ALARM_CALL_TYPE", this@UpcomingArgs.type)
	}

	/**
	 * Only launch is overridden here, and it goes to the shared default implementation.
	 */
	override fun launch(activity: Context) = IntentProvider.IntentProviderDefaults.launch(this, activity)

	override fun equals(other: Any?) = when {
		this === other -> true
		other !is UpcomingArgs -> false
		else -> salon == other.salon && employee == other.employee && alarmSetting == other.alarmSetting && type == other.type
	}

	override fun hashCode() = salon.hashCode().times(31).plus(employee.hashCode()).times(31).plus(alarmSetting.hashCode()).times(31).plus(type.hashCode())

	override fun toString() = "UpcomingActivityArgs(mSalon=${salon}, mEmployee=${employee}, mEmployeeExternalAlarmSetting=${alarmSetting}, mType=${type})"
}
