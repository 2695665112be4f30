package com.lorbefen.android.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.lorbefen.android.ui.CalendarFragment
import com.lorbefen.android.ui.HomeFragment
import com.lorbefen.android.ui.fragment.CheckoutSectionFragment
import com.lorbefen.android.ui.fragment.SettingFragment
import com.lorbefen.android.ui.fragment.StatsFragment
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.MainTab

/**
 * The main screen's pager. Each page is the fragment of one MainTab, and FragmentPagerAdapter tags
 * it "android:switcher:{pager id}:{position}", which is how SalonMainActivity finds the tabs.
 * Tabs are added in MainTab order, so a page's position is its MainTab ordinal.
 */
class TabPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm), TabRegistry {

    private val tabs = ArrayList<Int>()

    override fun addTab(tab: Int) {
        if (!tabs.contains(tab)) {
            tabs.add(tab)
            // The pager must hear of every change of count before it next lays out.
            notifyDataSetChanged()
        }
    }

    override fun getCount(): Int {
        return tabs.size
    }

    override fun getItem(position: Int): Fragment {
        LogUtils.log("TabPagerAdapter : getItem : $position")
        return when (MainTab.values()[tabs[position]]) {
            MainTab.HOME_TAB -> HomeFragment()
            MainTab.CALENDAR_TAB -> CalendarFragment()
            MainTab.CHECKOUT_TAB -> CheckoutSectionFragment()
            MainTab.STAT_TAB -> StatsFragment()
            MainTab.SETTINGS_TAB -> SettingFragment()
        }
    }

    override fun getItemId(position: Int): Long {
        return tabs[position].toLong()
    }
}
