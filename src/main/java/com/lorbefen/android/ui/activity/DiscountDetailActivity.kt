/*
 * Builds the screen for creating or editing a salon discount, chosen by the isNew flag in the
 * launch arguments. In edit mode it loads the passed discount, shows a Delete button and, after
 * confirmation, removes the discount from the salon's discount data and returns RESULT_OK. Both
 * modes then fill a two-tab layout whose tabs and ViewPager pages are kept in step with each
 * other. The pager adapter receives the user key and the key–discount pair, so these must be set
 * before the adapter is built further down in onCreate.
 */
package com.lorbefen.android.ui.activity

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.ViewPager
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.data.DataService
import com.lorbefen.android.model.Discount
import com.lorbefen.android.model.Salon
import com.lorbefen.android.ui.adapter.DiscountPagerAdapter
import com.lorbefen.android.utils.AddNewDiscountArgs
import com.lorbefen.android.utils.FontWeight
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.setSafeOnClickListener
import com.google.android.material.tabs.TabLayout

class DiscountDetailActivity : BaseActivity() {

    /**
     * Stays a default Discount for a new discount; in edit mode it is replaced by the one from the
     * launch arguments.
     */
    private var discount: Discount = Discount()
    /**
     * Stays empty for a new discount, and the delete handler refuses to act while it is empty.
     */
    var discountKey: String = ""
        private set
    /**
     * Handed to the pager adapter; for a new discount it pairs an empty key with a default
     * Discount.
     */
    private var discountPair: Pair<String, Discount> = "" to Discount()

    var userKey: String = ""
        private set
    private var salon: Salon = Salon()
    private var isNew: Boolean = false
    /**
     * Chooses the first page shown: true opens index 1 (Percentage), false opens index 0 (Amount).
     */
    private var valueAsRate = false
    lateinit var pagerAdapter: DiscountPagerAdapter
    /**
     * Does nothing on purpose, because an AlertDialog button already dismisses the dialog, so "No"
     * only closes it.
     */
    private object CancelClickListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
        }
    }

    /**
     * Lazy, so the intent is read on first use in onCreate, not while the activity is being
     * constructed.
     */
    private val args by lazy { AddNewDiscountArgs.fromIntent(intent) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_add_new_discount)

        //region VIEW CONFIGURATION
        /*Header bar*/
        val toolbarTitle: TextView = findViewById(R.id.toolbarTitle)
        ViewUtils.setNavigationBarLightIcons(toolbarTitle)
        TextStyler(null, FontWeight.TITLE, toolbarTitle)

        //endregion

        //region DISCOUNT DATA
        isNew = args.isNew
        // Used as the parent key under which this salon's discounts are removed.
        userKey = App.currentSalon.key
        if (isNew) {
            // Header bar
            toolbarTitle.text = getString(R.string.title_New_discount)
            val backBtn: ImageView = findViewById(R.id.backBtn)
            ViewUtils.expandTouchArea(backBtn, 400)
            backBtn.setSafeOnClickListener { finish() }

            // Save or Delete button
            findViewById<ImageView>(R.id.settingBtn).visibility = View.GONE

        } else {
            // Header bar
            toolbarTitle.text = getString(R.string.title_Edit_discount)
            val backBtn: ImageView = findViewById(R.id.backBtn)
            ViewUtils.expandTouchArea(backBtn, 400)
            backBtn.setSafeOnClickListener { finish() }

            // Discount data
            discount = args.discount!!
            valueAsRate = args.discount?.value_as_rate!!
            discountKey = discount.key!!
            discountPair = discountKey to discount

            // Save – hide
            findViewById<ImageView>(R.id.settingBtn).visibility = View.GONE

            // Delete – show
            findViewById<RelativeLayout>(R.id.settingTextBtnContainer).visibility = View.VISIBLE
            findViewById<TextView>(R.id.settingTextBtn).text = getString(R.string.btn_Delete)
            val deleteBtn: TextView = findViewById(R.id.settingTextBtn)
            deleteBtn.setSafeOnClickListener {
                // The keys are checked before the dialog opens and again when "Yes" is pressed.
                if (userKey.isNotEmpty() && discountKey.isNotEmpty()) {
                    val alert = AlertDialog.Builder(this@DiscountDetailActivity)
                    alert.apply {
                        setTitle("")
                        setMessage(getString(R.string.msg_Sure_delete))
                        setPositiveButton(android.R.string.yes) { _, _ ->
                            if (userKey.isNotEmpty() && discountKey.isNotEmpty()) {
                                // Removes only the child node named discountKey; if
                                // discountChildRef returns null, nothing is removed, yet the
                                // result is still set and the screen still closes.
                                DataService().discountChildRef(userKey)
                                    ?.child(discountKey)?.removeValue()
                                // Set before finish() so the calling screen receives RESULT_OK.
                                setResult(Activity.RESULT_OK)
                                finish()
                            } else {
                                ViewUtils.showToast(getString(R.string.btn_Update_failed) + "discountKey is absent", this@DiscountDetailActivity)
                            }

                        }
                        setNegativeButton(android.R.string.no, CancelClickListener)
                    }
                    val dialog = alert.create()
                    dialog.show()
                } else {
                    ViewUtils.showToast(getString(R.string.btn_Update_failed), this@DiscountDetailActivity)
                }
            }
        }
        //endregion

        //region TAB BAR

        val tabLayout: TabLayout = findViewById(R.id.tabLayout)
        // The order of tabs must match the pager's pages: Amount at 0 and Percentage at 1, the
        // same indexes that valueAsRate uses below.
        tabLayout.addTab(tabLayout.newTab().apply {
            text = getString(R.string.title_Amount)
        })
        tabLayout.addTab(tabLayout.newTab().apply {
            text = getString(R.string.title_Percentage)
        })

        // viewPager
        pagerAdapter = DiscountPagerAdapter(supportFragmentManager,
            userKey,
            discountPair)
        findViewById<ViewPager>(R.id.discounts).apply {
            adapter = pagerAdapter
            // Swiping the pager moves the tab indicator, and the tab listener below moves the
            // pager when a tab is tapped, so the two stay in step both ways.
            addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        }

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Throws if the callback receives a null tab.
                findViewById<ViewPager>(R.id.discounts).currentItem = tab?.position!!
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })

        //Show the page matching the discount type on activity open
        findViewById<ViewPager>(R.id.discounts).currentItem = if (valueAsRate) 1 else 0
        //endregion

    }
}
