/*
 * Shows the current salon's feed items in a list that is fetched through a cloud function call
 * each time the screen resumes, and lets the user close the screen with the back button or a
 * pull-down gesture. onCreate wires up the adapter, the layout manager and the pull callback, and
 * onResume waits 300 ms before calling loadFeeds. The loadFeeds callback swaps in the returned
 * list, sorts it by priority and refreshes the adapter. The PullBackLayout callbacks share
 * pullAnimator: onPullStart builds it, onPull drives it by pull distance, and onPullComplete
 * closes the screen with a slide-down transition.
 */
package com.lorbefen.android.ui.activity

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.Feed
import com.lorbefen.android.model.Salon
import com.lorbefen.android.progressbarControl.CircleProgressBar
import com.lorbefen.android.ui.SalonMainActivity
import com.lorbefen.android.ui.adapter.FeaturedAdapter2
import com.lorbefen.android.utils.ActivityTransitions
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.safeSetOnClickListener
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.FontWeight
import com.lorbefen.android.utils.ResultCallback
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.WrapContentLinearLayoutManager
import com.lorbefen.android.data.ScreenName
import com.lorbefen.android.data.CloudFunctionCaller
import com.github.florent37.kotlin.pleaseanimate.PleaseAnim
import com.github.florent37.kotlin.pleaseanimate.please
import com.google.android.material.appbar.AppBarLayout
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import ooo.oxo.library.widget.PullBackLayout

/**
 * Serves as the PullBackLayout callback and passes itself into FeaturedAdapter2 when the adapter
 * is built.
 */
class FeedsActivity : BaseActivity(), PullBackLayout.Callback, FeaturedAdapter2.OnItemClickListener {

	// Glide Manager
	lateinit var mGlideRequestManager: RequestManager

	// Popup
	lateinit var dialog: View

	/**
	 * Replaced in onCreate by the logged-in employee, so the default instance only lasts until
	 * then.
	 */
	private var employee = Employee()

	private var salon: Salon? = Salon()

	/**
	 * Key of the current salon, read in onCreate and passed to App.showAnnouncement on every
	 * resume.
	 */
	private var salonKey = ""

	// Database Reference
	private var noticeRef: DatabaseReference? = null
	/**
	 * Removed in detachListeners13, but only when both this and noticeRef are non-null.
	 */
	private var noticeListener: ValueEventListener? = null

	/**
	 * Built in onPullStart only when the list is at its top, then driven by onPull. It stays null
	 * until the first such pull and keeps its last value between pulls.
	 */
	private var pullAnimator: PleaseAnim? = null

	// RecyclerView
	private var feedAdapter: FeaturedAdapter2? = null

	/**
	 * This same list instance is handed to the adapter in onCreate. setFeeds later swaps the
	 * reference, so the adapter must also be given the new list before it shows the change.
	 */
	private var feeds = arrayListOf<Feed>()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_notice)

		// Glide
		mGlideRequestManager = Glide.with(applicationContext)

		// Popup
		dialog = LayoutInflater.from(this).inflate(R.layout.popup_event_detail, null)

		// Employee
		employee = App.loggedEmployee.employee

		// Salon Key
		val app = App.getCurrentSalonPair()

		// Salon
		salon = app.salon

		salonKey = app.key

		// Title
		findViewById<TextView>(R.id.notice_title_text).text = "아크미 소식"
		TextStyler(null, FontWeight.TITLE, findViewById<TextView>(R.id.notice_title_text))

		// Back Button
		val backBtn: ImageView = findViewById(R.id.backBtn)
		// Widens the small back icon's tap target by 50 so it is easier to hit.
		ViewUtils.expandTouchArea(backBtn, 50)
		backBtn.safeSetOnClickListener { finishFromView() }

		/** RecyclerView */
        val appBar: AppBarLayout = findViewById(R.id.app_bar_layout)
		appBar.setNestedScrollingEnabled(false)

 		feedAdapter = FeaturedAdapter2(feeds, this, ViewUtils.getLanguageCode(), this, mGlideRequestManager)
		// Stable ids let RecyclerView keep item views matched to items across the
		// notifyDataSetChanged calls in loadFeeds.
		feedAdapter!!.setHasStableIds(true)

		val recyclerView: RecyclerView = findViewById(R.id.noticeList)
		recyclerView.adapter = feedAdapter

        // Tablets get a two-column grid, and phones get a single vertical list.
        if (ViewUtils.isTablet(resources)) {
            val layoutManager = GridLayoutManager(this, 2)
            findViewById<RecyclerView>(R.id.noticeList).layoutManager = layoutManager
        } else {
            val layoutManager = WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false)
            findViewById<RecyclerView>(R.id.noticeList).layoutManager = layoutManager
        }

        findViewById<RecyclerView>(R.id.noticeList).isDrawingCacheEnabled = true
        findViewById<RecyclerView>(R.id.noticeList).setHasFixedSize(true)

		/** Initial Corner Radius */
		ViewUtils.animateCornerRadius(findViewById<CoordinatorLayout>(R.id.notice_total_layout), 0f, 0f)

		// Add Scroll Control
		setupAppBarListener()

		// Message Pull Back Layout
		findViewById<PullBackLayout>(R.id.pullBackLayout).setCallback(this)
	}

	/**
	 * Clears the exit transition, finishes after the shared transition and then applies a
	 * slide-down animation. Both the back button and a completed pull leave the screen this way.
	 */
	private fun finishFromView() {
		/** TO Fix Pull Back */
		val window = window
		window.exitTransition = null

		supportFinishAfterTransition()

		ActivityTransitions.overrideSlideDownTransition(this)
	}

	override fun onDestroy() {
		super.onDestroy()

		// 네트워크 리스너 Detach
		detachListeners13()
	}

	/** Stop Handling Network State Changes */
	override fun onPause() {
		// detachListeners13 runs here and again in onDestroy.
		super.onPause()

		// 네트워크 리스너 Detach
		detachListeners13()
	}

	override fun onResume() {
		super.onResume()

		LogUtils.log("CheckoutDayActivity : onResume")

		App.showAnnouncement(ScreenName.announcement, this, salonKey)

		// Every resume posts a new delayed call, so returning to the screen refetches the list
		// each time.
		Handler().postDelayed(
			{
				loadFeeds()
			},
			300L
		)
	}

	/** Detach Listener */
	private fun detachListeners13() {
		// Both references must be set before the listener can be removed from noticeRef.
		if (noticeListener != null && noticeRef != null) {
			noticeRef!!.removeEventListener(noticeListener!!)
			LogUtils.log("NoticeActivity : detachListeners() mNoticeListener Detached")
		}

		LogUtils.log("NoticeActivity : detachListeners() ALL Detached")
	}

	/** Load Feeds */
	private fun loadFeeds() {
		// Loading
		if (findViewById<ConstraintLayout>(R.id.loaderLayout) != null) {
			// The loader is shown and the empty view hidden only when the loader layout exists in
			// the current layout.
			val theLoader = findViewById<ConstraintLayout>(R.id.loaderLayout)
			showLoader(theLoader)
			findViewById<ConstraintLayout>(R.id.empty_layout).visibility = View.GONE
		}

		// On success the old list is emptied, the result becomes the list and is sorted, and the
		// adapter is refreshed. On failure the loader is hidden and the empty view is shown.
		CloudFunctionCaller(this@FeedsActivity).callAppFeedList(this, findViewById<ConstraintLayout>(R.id.loaderLayout), object : ResultCallback {
			override fun onResult(success: Boolean, data: Any?) {
				if (success) {
					// Empties the list the adapter currently holds before the reference is
					// replaced by the result.
					getFeeds().clear()

					// Loading
					hideLoader(findViewById<ConstraintLayout>(R.id.loaderLayout))
					findViewById<ConstraintLayout>(R.id.empty_layout).visibility = View.GONE

					// The result is cast unchecked to ArrayList<Feed>, and the callback's own list
					// becomes the activity's list rather than a copy.
					setFeeds((data as ArrayList<Feed>))

					// 우선순위 정렬
					if(getFeeds().size > 1)
						// sortWith is stable and ascending, so priorities 3, 1, 2 become 1, 2, 3,
						// and equal priorities keep the order they arrived in.
						getFeeds().sortWith(compareBy { it.priority })

					LogUtils.log("FeedsActivity : getNoticeData() : onDataChange : mFeeds : " + getFeeds().size)

					feedAdapter?.setFeeds(getFeeds())
					feedAdapter?.notifyDataSetChanged()
				} else {
					hideLoader(findViewById<ConstraintLayout>(R.id.loaderLayout))
					findViewById<ConstraintLayout>(R.id.empty_layout).visibility = View.VISIBLE
				}
			}
		})
	}

	/** AppBarListener */
	private fun setupAppBarListener() {
		val appBarLayout = findViewById<AppBarLayout>(R.id.app_bar_layout)

		// The animation is built once in init, when the listener object is created.
		appBarLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
			init {
				// Fade out the toolbar once, when the listener is created
				please(300L, AccelerateDecelerateInterpolator()) {
					animate(findViewById<Toolbar>(R.id.toolbar_notice)) toBe {
						alpha(0f)
					}
				}
			}

			// Offset changes are ignored.
			override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {}
		})
	}

	/** Message Pull Back Control */
	override fun onPull(f: Float) {
		ViewUtils.setStatusBarColor(this, R.color.statusBarBackground)

		// This second call overrides the first, so backgroundWhite is the status bar colour that
		// stays.
		ViewUtils.setStatusBarColor(this, R.color.backgroundWhite)

		// Pull distance divided by app bar height, scaled by 1000000. For example, f = 5 with a
		// bar height of 500 gives 0.01 × 1000000 = 10000, so pullAnimator gets 100 and the
		// progress bar gets 10000.
		val margin = f / findViewById<AppBarLayout>(R.id.app_bar_layout).getHeight() * 1000000

		LogUtils.log("FeedsActivity : onPull $f / ${findViewById<AppBarLayout>(R.id.app_bar_layout).getHeight()} = $margin%")

		// Skipped until some pull has passed the top-of-list check in onPullStart.
		if (this@FeedsActivity.pullAnimator != null) {
			this@FeedsActivity.pullAnimator?.setPercent(margin / 100)
		}

		if (findViewById<CircleProgressBar>(R.id.progressBarToZoomOut) != null) {
			findViewById<CircleProgressBar>(R.id.progressBarToZoomOut).setProgress(margin.toInt())
		}
	}

	override fun onPullCancel() {
		// Reverses onPullStart's rounding by animating the radius from 48 back to 0, and animates
		// the progress ring back to 0 over 300 ms.
		ViewUtils.animateCornerRadius(findViewById<CoordinatorLayout>(R.id.notice_total_layout), 48f, 0f)

		if (findViewById<CircleProgressBar>(R.id.progressBarToZoomOut) != null) {
			findViewById<CircleProgressBar>(R.id.progressBarToZoomOut).setProgressWithAnimation(0, 300)
		}
	}

	/**
	 * Pull effects start only when the list cannot scroll further up and its scrollY is 0.
	 * Otherwise pullAnimator keeps whatever value it had.
	 */
	override fun onPullStart() {
		// Only when the list is scrolled to the very top
		if (findViewById<RecyclerView>(R.id.noticeList) != null && !findViewById<RecyclerView>(R.id.noticeList).canScrollVertically(-1) && findViewById<RecyclerView>(R.id.noticeList).getScrollY() == 0) {
			// Clipping to the outline lets the rounded corners animated next actually cut off the
			// content.
			findViewById<CoordinatorLayout>(R.id.notice_total_layout).clipToOutline = true

			ViewUtils.animateCornerRadius(findViewById<CoordinatorLayout>(R.id.notice_total_layout), 0f, 48f)

			// With the extreme setting on, the back button rotates and the whole layout also
			// shrinks to 90%. Otherwise only the button rotates.
			pullAnimator = if (SalonMainActivity.isExtremeEnabled(this)) {
				please {
					animate(findViewById<ImageView>(R.id.backBtn)) toBe {
						rotated(90f)
					}
					animate(findViewById<CoordinatorLayout>(R.id.notice_total_layout)) toBe {
						scale(0.9f, 0.9f)
					}
				}
			} else {
				please {
					animate(findViewById<ImageView>(R.id.backBtn)) toBe {
						rotated(90f)
					}
				}
			}
		} else {
			LogUtils.log("FeedsActivity : TOP OF LIST")
		}
	}

	/**
	 * Fades the loader to full opacity over 100 ms and makes it visible through the start action.
	 */
	fun showLoader(view: View) {
		val animation = please(100L, AccelerateDecelerateInterpolator()) {
			animate(view) toBe {
				alpha(1f)
			}
		}
		animation.start()
		animation.withStartAction {
			view.visibility = View.VISIBLE
		}
	}

	/**
	 * Fades over 300 ms and sets GONE only in the end action, so the fade is seen before the view
	 * leaves the layout.
	 */
	fun hideLoader(view: View) {
		val animation = please(300L, AccelerateDecelerateInterpolator()) {
			animate(view) toBe {
				alpha(0f)
			}
		}
		animation.start()
		animation.withEndAction {
			view.visibility = View.GONE
		}

		LogUtils.log("hideLoader() ")
	}

	fun getFeedAdapter() = feedAdapter

	/**
	 * A completed pull closes the screen the same way as the back button.
	 */
	override fun onPullComplete() {
		finishFromView()
	}

	fun getFeeds(): ArrayList<Feed> {
		return feeds
	}

	/**
	 * Replaces only the reference and does not notify the adapter, which is why loadFeeds also
	 * calls feedAdapter.setFeeds.
	 */
	fun setFeeds(feeds: ArrayList<Feed>) {
		this.feeds = feeds
	}
}
