/*
 * Shows a list of notices read from a Firebase Realtime Database query, keeping only entries whose
 * required_app platform is "android", in a RecyclerView through NoticeAdapter. onCreate sets up
 * the adapter over the webLinks list, the back button and the pull-back gesture. onResume
 * schedules the load, and onPause and onDestroy cancel that pending load and remove the database
 * listener. Each data change clears webLinks, refills and sorts it, then notifies the adapter. The
 * pull-back callbacks round the corners, drive an animation by pull distance and finish the
 * activity once the pull completes.
 */
package com.lorbefen.android.ui.activity

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.data.ScreenName
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.Salon
import com.lorbefen.android.model.WebLink
import com.lorbefen.android.ui.SalonMainActivity
import com.lorbefen.android.ui.adapter.NoticeAdapter
import com.lorbefen.android.utils.FontWeight
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.WrapContentLinearLayoutManager
import com.lorbefen.android.utils.setSafeOnClickListener
import com.google.android.material.appbar.AppBarLayout
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.github.florent37.kotlin.pleaseanimate.please
import com.github.florent37.kotlin.pleaseanimate.PleaseAnim
import kotlinx.android.synthetic.main.activity_notice.*
import ooo.oxo.library.widget.PullBackLayout

class NoticeActivity : BaseActivity(), PullBackLayout.Callback, NoticeAdapter.ItemClickListener {

    /**
     * Set together with noticeListener on each load, so detachListeners removes the listener from
     * the same query it was added to.
     */
    private var noticeRef: Query? = null
    private var noticeListener: ValueEventListener? = null
    private var animator: PleaseAnim? = null
    /**
     * Holds the handler from the latest resume so onPause can drop its pending load.
     */
    private var loadHandler: Handler? = null

    fun setDialog(view: View) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notice)
        Glide.with(applicationContext)
        LayoutInflater.from(this).inflate(R.layout.popup_event_detail, null)
        DataService().rootRefGetter()!!
        salon = App.currentSalonPair.salon
        salonKey = App.currentSalonPair.key
        val styler = TextStyler(null, FontWeight.TITLE, notice_title_text)
        ViewUtils.expandTouchArea(backBtn, 50)
        backBtn.setSafeOnClickListener { finish() }
        app_bar_layout.isNestedScrollingEnabled = false
        // The adapter is built over webLinks; onDataChange edits that list and then calls
        // notifyDataSetChanged so the rows follow it.
        adapter = NoticeAdapter(webLinks, this, ViewUtils.deviceLanguageCode2, this)
        adapter!!.setHasStableIds(true)
        noticeList.adapter = adapter
        noticeList.layoutManager = WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        noticeList.isDrawingCacheEnabled = true
        noticeList.setHasFixedSize(false)
        SalonMainActivity.saveNoticeCheckStamp(this)
        // Starts with square corners, the same value onPullCancel returns to.
        ViewUtils.animateCornerRadius(notice_total_layout, 0f, 0f)
        setupAppBarListener()
        pullBackLayout.setCallback(this)
    }

    //region Life Cycles
    override fun onDestroy() {
        super.onDestroy()
        // Runs after onPause has already detached; detachListeners acts only when both the query
        // and the listener are set.
        detachListeners()
    }

    override fun onPause() {
        super.onPause()
        loadHandler?.removeCallbacksAndMessages(null)
        // Removing the listener here stops snapshots from updating the views while the activity is
        // in the background.
        detachListeners()
    }

    override fun onResume() {
        super.onResume()
        LogUtils.log("CheckoutDayActivity : onResume")
        App.logScreenView(ScreenName.announcement, this, salonKey)
        val handler = Handler()
        loadHandler = handler
        // Notices load 300 ms after resume. Pausing before then cancels the pending load, and the
        // next resume schedules it again.
        handler.postDelayed({
            loadNotices()
        }, 300)
    }
    //endregion

    // Pull started: round the corners and build the animation driven by the pull progress
    override fun onPullStart() {
        notice_total_layout.clipToOutline = true
        ViewUtils.animateCornerRadius(notice_total_layout, 0f, 48f)
        // The beta variant also shrinks the whole layout to 90% as the pull grows; both variants
        // turn the back button by 90 degrees.
        val uiBetaUpdate: PleaseAnim.() -> Unit = {
            animate(backBtn).toBe{ rotated(90f) }
            animate(notice_total_layout).toBe{ scale(0.9f, 0.9f) }
        }
        val uiUpdate: PleaseAnim.() -> Unit = {
            animate(backBtn).toBe{ rotated(90f) }
        }

        val block = if (SalonMainActivity.isSalonBeta(this)) uiBetaUpdate else uiUpdate
        // Kept so onPull can drive it; until the first pull starts it is null and onPull does
        // nothing.
        animator = please(block = block)
    }

    override fun onPullComplete() {
        supportFinishAfterTransition()
    }

    override fun onPull(offset: Float) {
        // Progress grows with the pull distance relative to the app bar height; for example, a 10
        // px offset with a 200 px bar gives 10 / 200 * 10000 = 500.
        animator?.setPercent(offset / app_bar_layout.height * 10000)
    }

    override fun onPullCancel() {
        // Reverses the corner rounding from onPullStart.
        ViewUtils.animateCornerRadius(notice_total_layout, 48f, 0f)
    }

    private fun loadNotices() {
        // The loader is shown and the empty view hidden only when loaderLayout is present.
        if (loaderLayout != null) {
            showLoader(loaderLayout)
            empty_layout.visibility = View.GONE
        }
        // Notices are ordered by created_at on the query, and webLinks.sortDescending() then lists
        // them newest first by WebLink's own ordering.
        noticeRef = DataService().appNoticeLinksRef?.orderByChild("created_at")
        noticeRef?.keepSynced(true)
        // The listener stays attached and fires once with the current data and again on every
        // change, until detachListeners removes it.
        noticeListener = noticeRef?.addValueEventListener(object : ValueEventListener {
            override fun onCancelled(databaseError: DatabaseError) {

            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // Clearing first makes each snapshot replace the list instead of adding to it.
                clearWebLinks()
                hideLoader(loaderLayout)
                // With no children the empty view is shown and the adapter is notified, so
                // rows left from an earlier snapshot are removed after the clear.
                if (dataSnapshot.childrenCount.toInt() == 0) {
                    empty_layout.visibility = View.VISIBLE
                    adapter?.notifyDataSetChanged()
                } else {
                    empty_layout.visibility = View.GONE

                    for (item in dataSnapshot.children) {
                        // If conversion throws, this blank WebLink is kept and goes through the
                        // same platform check below.
                        var weblink = WebLink()
                        try {
                            weblink = FireModelConverter.convert(item, WebLink::class.java)!!
                        } catch (e: Exception) {
                        }
                        // Entries with no required_app compare null to "android" and are skipped.
                        if (weblink.required_app?.platform == "android") {
                            webLinks.add(weblink)
                        }
                    }
                    webLinks.sortDescending()
                    adapter?.notifyDataSetChanged()
                }
            }
        })
    }

    private fun detachListeners() {
        if (noticeListener != null && noticeRef != null) {
            // Both fields are checked just above, so the forced unwrap cannot throw here.
            noticeRef?.removeEventListener(noticeListener!!)
            LogUtils.log("NoticeActivity : detachListeners() mNoticeListener Detached")
        }
        LogUtils.log("NoticeActivity : detachListeners() ALL Detached")
    }

    private fun setupAppBarListener() {
        app_bar_layout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            init {
                // Built when the listener is created; it is never started
                please(300L, AccelerateDecelerateInterpolator()) {
                    animate(toolbar_notice).toBe{ alpha(0f) }
                }
            }

            override fun onOffsetChanged(appBarLayout: AppBarLayout, offset: Int) {}
        })
    }

    /**
     * Created in onCreate and set to stable ids there; the listener uses it through a safe call.
     */
    var adapter: NoticeAdapter? = null
    private var employee = Employee()
    var salon = Salon()
    private var salonKey = ""
    /**
     * The list the adapter shows; it is filled only in onDataChange and cleared through
     * clearWebLinks.
     */
    var webLinks = ArrayList<WebLink>()
    fun clearWebLinks() {
        webLinks.clear()
    }


    fun showLoader(view: View) {
        // Fades the view to full opacity over 100 ms, and sets it to VISIBLE through the
        // animator's start action.
        val loaderAnimator = please(100L, AccelerateDecelerateInterpolator()) {
            animate(view).toBe{ alpha(1f) }
        }
        loaderAnimator.start()
        loaderAnimator.withStartAction {
            view.visibility = View.VISIBLE
        }
    }

    fun hideLoader(view: View) {
        // Fades the view out over 300 ms and only sets it to GONE in the end action, so it stays
        // in layout while it fades.
        val loaderAnimator = please(300L, AccelerateDecelerateInterpolator()) {
            animate(view).toBe{ alpha(0f) }
        }
        loaderAnimator.start()
        loaderAnimator.withEndAction {
            view.visibility = View.GONE
        }
        LogUtils.log("hideLoader() ")
    }
}
