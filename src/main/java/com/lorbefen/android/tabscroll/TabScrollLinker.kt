/*
 * Links tab picks and list scrolling both ways through two listeners that attach installs, and
 * both listeners share one guard flag. A tab pick jumps the list and runs onTabPicked. A list
 * scroll maps its first visible position back to a tab and selects it. Each side raises the guard
 * around its own action so that the other listener ignores the echo: a scroll caused by a pick
 * selects no tab, and a selection caused by scrolling moves no list.
 */
package com.lorbefen.android.tabscroll

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout

/**
 * Keeps a TabLayout and a sectioned list in step. offsets[i] is the list position where the
 * section of tab i starts. Picking a tab scrolls its section to the top of the list and then runs
 * onTabPicked; scrolling the list selects the tab of the section at the top.
 */
class TabScrollLinker(
    private val tabLayout: TabLayout,
    private val recyclerView: RecyclerView,
    private val offsets: ArrayList<Int>,
    private val onTabPicked: () -> Unit
) {
    /** True while a tab pick scrolls the list, so the scroll does not select tabs on its way. */
    private var scrollingFromTab = false

    /**
     * Adds the listeners on every call and nothing here removes them, so a second call installs a
     * second pair and every event would be handled twice.
     */
    fun attach() {
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // A selection made while the guard is up (by onScrolled below) or while the list
                // is still moving is not turned into a jump, so a drag or fling is not pulled back
                // to a section start.
                if (!scrollingFromTab && recyclerView.scrollState == RecyclerView.SCROLL_STATE_IDLE) scrollToTab(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            // Tapping the tab that is already selected fires no onTabSelected, so this jumps back
            // to the section start after the user has scrolled within the section.
            override fun onTabReselected(tab: TabLayout.Tab) {
                scrollToTab(tab.position)
            }
        })
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Releases the guard whenever any scroll comes to rest, which covers the case
                // where scrollToTab left it raised because the list was not idle yet.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) scrollingFromTab = false
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (scrollingFromTab) return
                val manager = recyclerView.layoutManager as? LinearLayoutManager ?: return
                val first = manager.findFirstVisibleItemPosition()
                if (first == RecyclerView.NO_POSITION) return
                // The last section that starts at or before the top item owns it. For example,
                // offsets [0, 5, 12] with first visible 7 give index 1, and 12 or more give 2. A
                // position before offsets[0], or empty offsets, give -1, which is skipped below.
                // The coercion keeps the index under tabCount when there are more offsets than
                // tabs.
                val index = offsets.indexOfLast { it <= first }.coerceAtMost(tabLayout.tabCount - 1)
                if (index >= 0 && index != tabLayout.selectedTabPosition) {
                    // Raised so that the onTabSelected fired by select() does not scroll the list
                    // back, and dropped again right after select().
                    scrollingFromTab = true
                    tabLayout.getTabAt(index)?.select()
                    scrollingFromTab = false
                }
            }
        })
    }

    private fun scrollToTab(index: Int) {
        // Tabs with no offset do nothing: there is no scroll and onTabPicked does not run.
        if (index !in offsets.indices) return
        val manager = recyclerView.layoutManager as? LinearLayoutManager
        scrollingFromTab = true
        // With a LinearLayoutManager the section start lands at the very top (offset 0); any other
        // manager only scrolls the item into view.
        if (manager != null) manager.scrollToPositionWithOffset(offsets[index], 0) else recyclerView.scrollToPosition(offsets[index])
        // a jump without animation never leaves the idle state, so release the guard at once
        if (recyclerView.scrollState == RecyclerView.SCROLL_STATE_IDLE) scrollingFromTab = false
        onTabPicked()
    }
}
