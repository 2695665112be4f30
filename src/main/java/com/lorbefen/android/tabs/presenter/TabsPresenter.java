/*
 * Presenter that fills a tab registry with five main tabs, each identified by its MainTab ordinal,
 * and then tells the attached view that the tabs are in place.
 */
package com.lorbefen.android.tabs.presenter;

import com.lorbefen.android.base.mvp.BasePresenter;
import com.lorbefen.android.tabs.contract.TabsContract;
import com.lorbefen.android.tabs.contract.TabsView;
import com.lorbefen.android.ui.adapter.TabRegistry;
import com.lorbefen.android.utils.MainTab;

import kotlin.jvm.internal.Intrinsics;

public final class TabsPresenter extends BasePresenter<TabsView> implements TabsContract {

	@Override
	public void setSectionPagerModel(TabRegistry sectionPagerModel) {
		Intrinsics.checkNotNullParameter(sectionPagerModel, "sectionPagerModel");

		this.sectionPagerModel = sectionPagerModel;
	}

	private TabRegistry sectionPagerModel;

	@Override
	public void setupTabs() {
		TabRegistry tabRegistry = sectionPagerModel;
		if (tabRegistry != null) {
			// Tabs are added as home, calendar, checkout, stat and settings; since the ids are
			// ordinals, reordering MainTab changes the ids passed.
			tabRegistry.addTab(MainTab.HOME_TAB.ordinal());
		}
		tabRegistry = sectionPagerModel;
		if (tabRegistry != null) {
			tabRegistry.addTab(MainTab.CALENDAR_TAB.ordinal());
		}
		tabRegistry = sectionPagerModel;
		if (tabRegistry != null) {
			tabRegistry.addTab(MainTab.CHECKOUT_TAB.ordinal());
		}
		TabRegistry statRegistry = sectionPagerModel;
		Intrinsics.checkNotNull(statRegistry);
		statRegistry.addTab(MainTab.STAT_TAB.ordinal());
		statRegistry = sectionPagerModel;
		if (statRegistry != null) {
			statRegistry.addTab(MainTab.SETTINGS_TAB.ordinal());
		}
		TabsView view = getView();
		// When getView returns null, the notice is skipped.
		if (view != null) {
			view.onTabsAdded();
		}

	}
}
