/*
 * Carries the section being edited, its position and the edit mode to ServiceTypeCreateActivity as
 * three Intent extras, and rebuilds the same values from a received Intent. The keys in
 * createIntent and fromIntent must stay in step, and the screen reads the values through the
 * unprefixed getters.
 */
package com.lorbefen.android.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.lorbefen.android.model.EmployeeMenuSection
import com.lorbefen.android.ui.activity.ServiceTypeCreateActivity

data class ServiceTypeCreateActivityArgs(
    val mEmployeeMenuSection: EmployeeMenuSection?,
    val mSectionIndex: Int?,
    val mEditMode: ServiceEditType,
) : IntentProvider {
    // The names under which the screen reads its arguments.
    val editMode get() = mEditMode
    val employeeMenuSection get() = mEmployeeMenuSection
    val sectionIndex get() = mSectionIndex


    override fun createIntent(activity: Context): Intent {
        val intent = Intent(activity, ServiceTypeCreateActivity::class.java)
        intent.putExtra("SERVICE_TYPE", mEmployeeMenuSection)
        // A nullable Int is boxed and stored as a Serializable, so a missing index arrives as null
        // rather than as zero.
        intent.putExtra("SERVICE_TYPE_INDEX", mSectionIndex)
        intent.putExtra("SERVICE_TYPE_MODE", mEditMode)
        return intent
    }

    fun startForResult(activity: Activity, requestCode: Int) =
        launchForResult(activity, requestCode)

    companion object {
        // Only the mode is required: its non-null cast throws if the extra is absent, while the
        // section and index may come back null.
        fun fromIntent(intent: Intent): ServiceTypeCreateActivityArgs {
            return ServiceTypeCreateActivityArgs(
                mEmployeeMenuSection = intent.getSerializableExtra("SERVICE_TYPE") as EmployeeMenuSection?,
                mSectionIndex = intent.getSerializableExtra("SERVICE_TYPE_INDEX") as Int?,
                mEditMode = intent.getSerializableExtra("SERVICE_TYPE_MODE") as ServiceEditType,
            )
        }
    }
}
