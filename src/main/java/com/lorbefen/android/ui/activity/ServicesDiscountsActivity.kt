/*
 * Builds the screen around a ViewPager whose pages come from TabPagerAdapter, which is given the
 * salon key, and a TabLayout that mirrors that pager. The toolbar's right button starts the flow
 * for a new service type in create mode.
 */
package com.lorbefen.android.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.adapter.TabPagerAdapter
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.utils.ServiceEditType
import com.lorbefen.android.utils.setSafeOnClickListener

/**
 * The salon's services and discounts in two tabs (ServicesFragment, DiscountsFragment), both for
 * the salon key passed in "SALON_KEY" (the current salon when it is missing).
 */
class ServicesDiscountsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_services_discounts)

        // A missing extra falls back to App.currentSalonPair.key, so both tabs always get a key. A
        // key passed in as an empty string is kept as it is.
        val salonKey = intent.getStringExtra("SALON_KEY") ?: App.currentSalonPair.key

        findViewById<TextView>(R.id.toolbarTitle).text = getString(R.string.title_Services_discounts)
        findViewById<View>(R.id.backBtn).setSafeOnClickListener { finish() }
        // A new service: its type is picked first, then AddNewServiceTypeActivity opens its detail.
        findViewById<View>(R.id.settingBtn).setSafeOnClickListener {
            startActivity(Intent(this, AddNewServiceTypeActivity::class.java).putExtra("SERVICE_TYPE_MODE", ServiceEditType.CREATE_SERVICE_TYPE))
        }

        val pager = findViewById<ViewPager>(R.id.services_discounts_pager)
        pager.adapter = TabPagerAdapter(supportFragmentManager, salonKey)
        val tabs = findViewById<TabLayout>(R.id.services_discounts_tabs)
        // setupWithViewPager rebuilds the tabs from the adapter, so the titles can only be set
        // after this call. getTabAt gives null when the adapter has fewer pages, and the ?. calls
        // then skip that title.
        tabs.setupWithViewPager(pager)
        tabs.getTabAt(0)?.setText(R.string.title_Services)
        tabs.getTabAt(1)?.setText(R.string.title_Discounts)
    }
}
