package com.lorbefen.android.ui.adapter

/**
 * Takes the main screen's tabs, one MainTab ordinal at a time, in the order they are shown.
 */
interface TabRegistry {

    fun addTab(tab: Int)
}
