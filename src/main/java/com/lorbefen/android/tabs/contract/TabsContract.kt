/*
 * Declares the presenter of the main screen's tabs, bound to a TabsView through BasePresenter2,
 * with a setter for the tab registry and a call that builds the tabs.
 */
package com.lorbefen.android.tabs.contract

import com.lorbefen.android.base.presenter.BasePresenter2
import com.lorbefen.android.ui.adapter.TabRegistry

/**
 * The main screen's presenter: it is given the pager's tab registry, then adds the tabs.
 */
interface TabsContract : BasePresenter2<TabsView> {

    fun setSectionPagerModel(sectionPagerModel: TabRegistry)

    fun setupTabs()
}
