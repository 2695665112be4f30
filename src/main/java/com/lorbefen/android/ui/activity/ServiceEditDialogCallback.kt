/*
 * After the edit popup closes, it opens one of two editors, depending on the handler's isSection
 * flag. A section opens the service-type editor in EDIT_SERVICE_TYPE mode with request code 240.
 * Any other item opens the service detail screen with request code 231. Results come back to the
 * handler's ServiceListOnlineActivity.
 */
package com.lorbefen.android.ui.activity

import com.lorbefen.android.model.EmployeeMenuSection
import com.lorbefen.android.model.Service
import com.lorbefen.android.utils.EventPopup
import com.lorbefen.android.utils.ServiceDetailArgs
import com.lorbefen.android.utils.ServiceEditType
import com.lorbefen.android.utils.ServiceTypeCreateActivityArgs

// Define the callback to be executed after dialog dismissal
class ServiceEditDialogCallback(
    private val handler: ServiceEditClickHandler
) : EventPopup.PopupCallback {

    // callback to call off upon dismissal
    override fun onDismiss2() {
        if (handler.isSection) {
            // A null section_list falls back to an empty section, but an out-of-range sectionIndex
            // still throws from get.
            val section = handler.activity.menuBoard.section_list?.get(handler.sectionIndex) ?: EmployeeMenuSection()
            ServiceTypeCreateActivityArgs(
                mEmployeeMenuSection = section,
                mSectionIndex = handler.sectionIndex,
                mEditMode = ServiceEditType.EDIT_SERVICE_TYPE
            ).startForResult(activity = handler.activity, requestCode = 240)
        } else {
            // The child item's view model must hold a Service. A null item or a different type
            // makes the cast throw.
            val service = handler.item?.viewModel?.item as Service
            ServiceDetailArgs(
                service = service,
                serviceTypeString = handler.serviceType,
                discountNew = false
            ).startForResult(activity = handler.activity, requestCode = 231)
        }
    }

    override fun onStateChanged(isPressed: Boolean) {}
}
