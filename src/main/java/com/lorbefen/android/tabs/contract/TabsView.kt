/*
 * Declares the main screen's view for its presenter: pager refresh, onboarding, intro navigation
 * and a notice of changed salon and employee data, each given with its database key.
 */
package com.lorbefen.android.tabs.contract

import com.lorbefen.android.base.Marker
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.Salon

/**
 * The main screen as its presenter sees it.
 */
interface TabsView : Marker {

    fun isFirstLaunch(): Boolean

    fun updatePager()

    fun startOnboarding()

    fun notifySalonDataChanged(salonModel: Salon, salonKey: String, employee: Employee, employeeKey: String)

    fun navigateToIntro()

    /**
     * Called once every tab has been added: the pager is refreshed, and the coach marks start on
     * the first launch.
     */
    fun onTabsAdded() {
        updatePager()
        if (isFirstLaunch()) {
            startOnboarding()
        }
    }
}
