/*
 * Drives the salon app's home tab: a featured feed pager, the employee's saved "my message"
 * buttons, preset message cards in the chosen notification language, and a signed-customer
 * counter. Data loads as a chain. A delayed updateFeatured() (or a visibility or resume callback)
 * calls loadMyMessageItems(), whose first snapshot calls loadPresetMessageCards(), whose result
 * calls loadSalonData(). Each stage begins with cancelListeners(), so after the chain only the
 * salon score listener stays attached until onPause, hiding or onDestroy. Taps on cards, customers
 * and headers launch other screens through argument helpers. The language picker is a floating
 * popup positioned next to the tapped label and animated in from it.
 */
package com.lorbefen.android.ui

import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Vibrator
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.base.BaseFragment
import com.lorbefen.android.data.CloudFunctionCaller
import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.data.ScreenName
import com.lorbefen.android.decoration.GridSpacingItemDecoration
import com.lorbefen.android.model.ActionItem
import com.lorbefen.android.model.ActionItemThumb
import com.lorbefen.android.model.Customer
import com.lorbefen.android.model.CustomerPair
import com.lorbefen.android.model.Feed
import com.lorbefen.android.model.PresetMessageCard
import com.lorbefen.android.model.Salon
import com.lorbefen.android.model.SalonScores
import com.lorbefen.android.picker.PickerView
import com.lorbefen.android.ui.activity.CustomerEventsActivity
import com.lorbefen.android.ui.activity.OnBoardingActivity
import com.lorbefen.android.ui.adapter.ActionItemAdapter
import com.lorbefen.android.ui.adapter.CustomerAdapter
import com.lorbefen.android.ui.adapter.FeaturedAdapter
import com.lorbefen.android.ui.adapter.PresetMessageCardAdapter
import com.lorbefen.android.ui.login.IntroActivity
import com.lorbefen.android.ui.login.SalonNewJoinActivity
import com.lorbefen.android.ui.salons.SalonListActivity
import com.lorbefen.android.utils.BottomMyMessagePopupDialogFragment
import com.lorbefen.android.utils.CheckoutHelper
import com.lorbefen.android.utils.CustomerEventsArgs
import com.lorbefen.android.utils.CustomerImportSheetActivity
import com.lorbefen.android.utils.DateFormatter2
import com.lorbefen.android.utils.CustomerSelectActivityArgs
import com.lorbefen.android.utils.EmployeeArgs
import com.lorbefen.android.utils.FontWeight
import com.lorbefen.android.utils.LanguageList
import com.lorbefen.android.utils.LanguagePickerItem
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.MainTab
import com.lorbefen.android.utils.MessageType
import com.lorbefen.android.utils.ResultCallback
import com.lorbefen.android.utils.SmsEditorActivityArgs
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.VisibilityState
import com.lorbefen.android.utils.WrapContentLinearLayoutManager
import com.lorbefen.android.utils.setSafeOnClickListener
import com.lorbefen.android.widget.popup.PopupAnimator
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.robinhood.ticker.TickerView
import com.skydoves.transformationlayout.TransformationLayout
import kotlinx.android.synthetic.main.fragment_home_full.*
import kotlinx.android.synthetic.main.fragment_home_full.view.*
import kotlinx.android.synthetic.main.popup_picker.view.*
import java.io.ByteArrayOutputStream

class HomeFragment : BaseFragment(),
        ActionItemAdapter.OnItemClickListener,
        CustomerAdapter.OnItemClickListener {
    companion object {
        /**
         * Takes no arguments; salon, employee and language are read from App and SalonMainActivity
         * once the view exists.
         */
        fun createInstance(): HomeFragment {
            val fragment = HomeFragment()
            return fragment
        }
    }

    //Init UI elements
    private var actionItemAdapter: ActionItemAdapter? = null
    /**
     * Shares the presetMessages list with this fragment, so PresetQueryListener refills that same
     * list and then only calls notifyDataSetChanged().
     */
    private var presetMessageAdapter: PresetMessageCardAdapter? = null
    /**
     * Built over the initial feeds list; updateFeatured() replaces feeds with a new list, so
     * setItems() must point the adapter at it again.
     */
    private var featuredAdapter: FeaturedAdapter? = null

    /**
     * Bound to the notification button layout in onViewCreated(); setNotificationBadge() must not
     * run before that or the lateinit access throws.
     */
    lateinit var toolbarBadge: q.rorbin.badgeview.Badge
    /**
     * Loaded in onViewCreated() and used to turn a language code into its display name for the
     * label and the picker's done button.
     */
    private var languageManager: LanguageList? = null
    /**
     * Updated only while the my-message row is being dragged; holds the first visible position at
     * the start of that drag.
     */
    var scrollPosition: Int = 0

    /**
     * Glide request manager tied to the fragment's context, shared by the featured adapter and the
     * employee profile image.
     */
    lateinit var mGlideRequestManager: RequestManager
    /**
     * Assigned in onAttach, onCreate and onViewCreated; most handlers check it for null or force
     * it with !!, which throws if they run while detached.
     */
    var mActivity: AppCompatActivity? = null
        private set
    /**
     * The view passed to onViewCreated(); all synthetic view lookups go through it, so any method
     * that touches it before onViewCreated() throws.
     */
    lateinit var mView: View

    /**
     * Set true when the tab becomes visible and false when it is hidden.
     */
    private var isFragmentLoaded = false
    /**
     * Holds the number of preset cards loaded by the last PresetQueryListener snapshot.
     */
    private var rowCount: Int = 0

    //Init Firebase
    private var salonMainInterface: SalonMainInterface? = null
    /**
     * Points at the salon score node; paired with salonListener for removal in cancelListeners().
     */
    private var salonRef: DatabaseReference? = null
    /**
     * Employee action item node, read by loadMyMessageItems() and written by saveMyMessage().
     */
    private var myMessageRef: DatabaseReference? = null
    /**
     * Preset card node for one language code; its ordered query is presetQuery.
     */
    private var presetRef: DatabaseReference? = null

    //Init Firebase Listeners
    private var salonListener: ValueEventListener? = null
    /**
     * Persistent listener on recentUsedQuery; it is detached by the next chain stage's
     * cancelListeners() right after its first snapshot.
     */
    private var recentUsedListener: ValueEventListener? = null
    private var presetQueryListener: ValueEventListener? = null

    //Init Query
    private var pendingQuery: Query? = null
    /**
     * Each query here is paired with the listener of the same prefix; cancelListeners() removes a
     * pair only when both are set.
     */
    private var recentUsedQuery: Query? = null
    private var presetQuery: Query? = null
    private var extraQuery: Query? = null
    private var pendingListener: ValueEventListener? = null
    private var extraListener: ValueEventListener? = null

    /**
     * Handler on the thread that created the fragment, used only so onDestroy() can remove
     * refreshRunnable.
     */
    private val handler = Handler()
    private val refreshRunnable = Runnable {
        runEmptyTask()
    }

    //Init Variable
    private var salon = Salon()
    /**
     * Key of the current salon, copied from App in onViewCreated() and refreshHome(); used for the
     * salon score reference and for screen-view logging.
     */
    private var salonKey = ""
    /**
     * Key of the logged employee; selects whose action items loadMyMessageItems() reads.
     */
    private var employeeKey = ""
    private var customers: ArrayList<CustomerPair> = arrayListOf()
    /**
     * Replaced by each SalonValueListener snapshot that parses; a null parse keeps the previous
     * scores.
     */
    var salonScores: SalonScores = SalonScores()
    /**
     * Featured feed items shown by the pager; emptied and then replaced wholesale on each
     * successful feed call.
     */
    var feeds: ArrayList<Feed> = arrayListOf()
    /**
     * Backing list of actionItemAdapter; after each load it ends with one placeholder item whose
     * key is "BLANK_PLACEHOLDER_KEY".
     */
    var myMessageItems: ArrayList<ActionItem> = arrayListOf()
        private set
    var presetMessages: ArrayList<PresetMessageCard> = arrayListOf()
        private set
    /**
     * Set by the picker's value listener; empty until the picker is used, which makes the done
     * button look the name up from the code.
     */
    var selectedLanguageName: String = ""
    /**
     * Language code used for preset cards and passed to the SMS editor; resolved in
     * onViewCreated() from the saved code, then the salon's, then the device locale.
     */
    var selectedLanguageCode: String = ""

    private fun runEmptyTask() {
    }

    // Container Activity must implement this interface
    interface SalonMainInterface {
        fun setDragEnabled(dragEnable: Boolean)
    }

    /**
     * Layout whose synthetic views (mView.*) every method in this fragment reads.
     */
    override val layoutResId: Int get() = R.layout.fragment_home_full

    /**
     * Opens the SMS editor for a tapped my-message or preset card, passing the card's
     * transformation params so the editor can animate out of the card.
     */
    override fun onCardClick(
            v: View,
            position: Int,
            actionItemKey: String,
            actionItem: ActionItem?,
            actionItemThumb: ActionItemThumb?,
            context: Context,
            transformationLayout: TransformationLayout,
            bundle: Bundle?,
            isMyMessage: Boolean
    ) {
        // Feedback is given even when the activity is gone; the editor is launched only while
        // mActivity is set.
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        LogUtils.log("HomeFragment : onActionItemClickedListener : $position $actionItemKey")
        if (mActivity != null) {
            // Drag is enabled on the host before leaving home; onActivityResult() turns it off
            // again when the editor returns with either result.
            notifyHomeHidden()
            val messageType = if (isMyMessage) {
                MessageType.myMessage
            } else MessageType.presetMessage
            // Request code 122 has no branch of its own in onActivityResult(); only the shared
            // RESULT_OK or RESULT_CANCELED handling runs for it.
            SmsEditorActivityArgs(
                    actionItemKey,
                    actionItem,
                    actionItemThumb,
                    null,
                    transformationLayout.getParcelableParams(),
                    messageType,
                    null,
                    selectedLanguageCode
            ).launchForResultWithBundle(mActivity!!, 122, bundle ?: Bundle())
        }
    }

    /**
     * Opens the customer's event screen with a shared-element transition from the tapped avatar,
     * passing the avatar as PNG bytes.
     */
    override fun onCustomerClick(item: Customer, customerKey: String, customerImage: ImageView, position: Int, v: View) {
        LogUtils.log("Clicked " + item.name + " : " + position + " -> " + customerKey)
        // Launch Customer detail
        mView.myMessage_recycler.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)

        // The keyboard is closed before the transition starts.
        mActivity?.let { ViewUtils.dismissKeyboard(it) }

        // Get byteArray of picture
        customerImage.buildDrawingCache()
        // The drawing cache can be null for a view that has not been drawn; then nothing is
        // compressed and an empty byte array is passed on.
        val bitmap = customerImage.drawingCache
        val stream = ByteArrayOutputStream()
        bitmap?.compress(Bitmap.CompressFormat.PNG, 100, stream)
        val byteArray = stream.toByteArray()
        // The row position is appended so each avatar gets its own name; for example, a transition
        // name "avatar" at position 4 gives "avatar4".
        val sharedElementName = ViewCompat.getTransitionName(customerImage) + position
        val pair = androidx.core.util.Pair.create<View, String>(customerImage, sharedElementName)
        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                activity as AppCompatActivity,
                pair
        ).toBundle()

        // A null options bundle skips the launch, so the tap only produces feedback and a log
        // line.
        if (options != null) {
            CustomerEventsArgs(
                    item,
                    byteArray,
                    sharedElementName
            ).launchForResultWithBundle(mActivity!!, CustomerEventsActivity.requestCode, options)
        }
    }

    /**
     * Detaches every Firebase listener this fragment may have attached. Fields are not cleared, so
     * a later call removes the same listeners again, and every chain stage calls this before
     * attaching its own listener.
     */
    fun cancelListeners() {
        if (pendingQuery != null && pendingListener != null) {
            pendingQuery!!.removeEventListener(pendingListener!!)
        }
        if (presetQuery != null && presetQueryListener != null) {
            presetQuery!!.removeEventListener(presetQueryListener!!)
        }
        if (recentUsedQuery != null && recentUsedListener != null) {
            recentUsedQuery!!.removeEventListener(recentUsedListener!!)
        }
        if (salonRef != null && salonListener != null) {
            salonRef!!.removeEventListener(salonListener!!)
        }
        if (extraQuery != null && extraListener != null) {
            extraQuery!!.removeEventListener(extraListener!!)
        }
    }

    /**
     * Reacts to the pager making this tab shown or hidden. Hiding detaches all listeners and stops
     * the featured auto slide; showing logs a screen view and restarts the load chain after 150
     * ms.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        LogUtils.log("HomeFragment : isVisibleToUser : $isVisibleToUser \t isVisible : $isVisible \t")

        // The deprecation suppression covers this if statement, which reacts to the deprecated
        // visibility hint.
        @Suppress("DEPRECATION")
        if (!isVisibleToUser) {
            LogUtils.log("HomeFragment : Not visible anymore.   \u0ca0\u2038\u0ca0 ")
            cancelListeners()
            isFragmentLoaded = false
            resetAutoSlide()
        } else {
            LogUtils.log("HomeFragment : Visible.   - \u0340\u0317 KABOOM  \u0341\u0316- ")
            App.logScreenView(ScreenName.home, mActivity, salonKey)
            // The delay lets the tab switch settle before loadMyMessageItems() starts the chain
            // again; it reruns the whole chain and does not only refresh the feed.
            Handler().postDelayed({
                LogUtils.log("HomeFragment : updateFeatured() : onDataChange : getNotices : " + feeds.size + " -> featuredAdapter.notifyDataSetChanged() -> getMyMessageItems()")
                loadMyMessageItems()
            }, 150)
            isFragmentLoaded = true
        }
    }

    /**
     * The cast to SalonMainActivity throws ClassCastException for any other host, so this fragment
     * can only live in that activity.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = this.activity as SalonMainActivity
    }

    /**
     * Besides storing the host, this closes leftover login, intro, onboarding and salon list
     * screens that are still alive once home is created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivity = this.activity as AppCompatActivity
        ViewUtils.setNavigationBarWhite(mActivity!!.window)
        try {
            // A host that does not implement SalonMainInterface leaves salonMainInterface null,
            // and both notifyHomeHidden calls then do nothing.
            salonMainInterface = mActivity as SalonMainInterface
            LogUtils.log("HomeFragment : onAttach : Success")
        } catch (e: ClassCastException) {
            // The host Activity does not implement the listener interface
            LogUtils.log("HomeFragment : onAttach : Failed : " + e.toString())
        }
        // Each screen keeps a static instance; finishing it here means the user cannot go back to
        // it from home.
        SalonListActivity.instance?.let {
            LogUtils.log("SalonInfoEditActivity FINISHED!!!")
            it.finish()
        }
        IntroActivity.instance?.let {
            LogUtils.log("IntroActivity FINISHED!!!")
            it.finish()
        }
        OnBoardingActivity.getInstance()?.let {
            LogUtils.log("OnBoardingActivity FINISHED!!!")
            it.finish()
        }
        SalonNewJoinActivity.getInstance()?.let {
            LogUtils.log("SalonNewJoinActivity FINISHED!!!")
            it.finish()
        }
        setHasOptionsMenu(true)
    }

    /**
     * refreshRunnable is removed so a pending post cannot run after the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        cancelListeners()
        handler.removeCallbacks(refreshRunnable)
    }

    /**
     * Listeners are dropped on every pause, so onResume() has to rebuild the chain.
     */
    override fun onPause() {
        super.onPause()
        cancelListeners()
        resetAutoSlide()
    }

    /**
     * Reloads only when the home tab is the current tab, which avoids restarting the chain for a
     * fragment hidden behind another tab.
     */
    override fun onResume() {
        super.onResume()
        LogUtils.log("CustomerListFragment : onResume ")
        if (SalonMainActivity.currentTabIndex == MainTab.HOME_TAB.ordinal) {
            LogUtils.log("HomeFragment : onResume -> isVisible TRUE : isFragmentLoaded -> " + isFragmentLoaded)
            // Restores the auto slide time that resetAutoSlide() set to -1 on pause.
            mView.viewPager.setAutoSlideTime(5)

            mActivity?.let {
                // Both branches post the same reload after 500 ms, so the enabled state doesn't
                // change what happens here.
                if (SalonMainActivity.isAppEnabled(it)) {
                    Handler().postDelayed({
                        LogUtils.log("HomeFragment : updateFeatured() : onDataChange : getNotices : " + feeds.size + " -> featuredAdapter.notifyDataSetChanged() -> getMyMessageItems()")
                        loadMyMessageItems()
                    }, 500)
                } else {
                    Handler().postDelayed({
                        LogUtils.log("HomeFragment : updateFeatured() : onDataChange : getNotices : " + feeds.size + " -> featuredAdapter.notifyDataSetChanged() -> getMyMessageItems()")
                        loadMyMessageItems()
                    }, 500)
                }
            }
        }
    }

    /**
     * Sets up every view and adapter, resolves the language, then starts the chain with a delayed
     * updateFeatured(). All mView users depend on this having run.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mView = view
        mActivity = this.activity as AppCompatActivity
        mGlideRequestManager = Glide.with(requireContext())

        // Top padding equal to the status bar height keeps the content below the status bar.
        mView.home_coordinator.setPadding(0, ViewUtils.getStatusBarHeight(mActivity!!), 0, 0)

        // Init toolbar Badge
        toolbarBadge = q.rorbin.badgeview.QBadgeView(context)
                .bindTarget(mView.findViewById<View>(R.id.notiBtn_layout))

        // The card stack starts hidden; startCardAnimation() or updateFeatured() decide what
        // becomes visible.
        mView.card_back_image_1?.visibility = View.GONE
        mView.card_back_image_2?.visibility = View.GONE
        mView.card_back_image_3?.visibility = View.GONE
        mView.card_front_image?.visibility = View.GONE
        mView.card_back_image_4?.visibility = View.GONE
        mView.card_stack_layout?.visibility = View.GONE

        salon = App.currentSalonPair.salon
        salonKey = App.currentSalonPair.key
        employeeKey = App.loggedEmployee.key
        if (salonKey.isEmpty() || employeeKey.isEmpty()) {
            LogUtils.log("CustomerListFragment : Salon Key or Employee Key is absent")
        } else {
            LogUtils.log("CustomerListFragment : Salon Key : $salonKey -> Employee Key : $employeeKey")
        }

        // Order of precedence: a code saved earlier, then the salon's language, then the device
        // locale. The first two choices are saved so later launches take the first branch.
        if (SalonMainActivity.getLanguageCode(mActivity!!) == null) {
            selectedLanguageCode = if (salon.language_code.isNotEmpty()) {
                salon.language_code
            } else ViewUtils.locale
            SalonMainActivity.saveLanguageCode(mActivity!!, selectedLanguageCode)
        } else {
            selectedLanguageCode = SalonMainActivity.getLanguageCode(mActivity!!)!!
        }

        languageManager = LanguagePickerItem.loadLanguages(mActivity!!)
        // This local shadows the property of the same name, so the property stays empty until the
        // picker changes it.
        val selectedLanguageName = languageManager?.getLanguageName(selectedLanguageCode)
        if (selectedLanguageName != null) {
            setCurrentLanguageLabel(selectedLanguageName)
        }

        language_container.setSafeOnClickListener {
            mActivity?.let { activity ->
                openLanguagePicker(current_language, activity, activity.window)
            }
        }

        mView.header_layout_featured.setSafeOnClickListener {
            mActivity?.let { CheckoutHelper().openFeaturedList(it) }
        }

        // Landscape-capable layouts get a fixed 500 px welcome card with neighbouring pager pages
        // 330 dp wide; other layouts show one page with no margin.
        if (ViewUtils.isLandscapeAllowed(resources)) {
            val layoutParams = mView.welcome_title_container.layoutParams as LinearLayout.LayoutParams
            val halfScreenWidth = ViewUtils.getScreenWidth(mActivity!!) / 2
            // The height is set both in layoutParams and as maxHeight, so the container can't grow
            // past 500 px.
            val cardHeight = 500
            layoutParams.height = cardHeight
            mView.welcome_title_container.layoutParams = layoutParams
            mView.welcome_title_container.maxHeight = layoutParams.height

            mView.viewPager.setOtherPagesWidth(ViewUtils.dpToPx(330, mActivity!!))
            mView.viewPager.setSliderPageMargin(ViewUtils.dpToPx(8, mActivity!!))
            mView.viewPager.setBaseShadow(16F)
            mView.viewPager.setMinShadow(0F)
        } else {
            viewPager.setOtherPagesWidth(ViewUtils.dpToPx(0, mActivity!!))
            viewPager.setSliderPageMargin(ViewUtils.dpToPx(0, mActivity!!))
        }

        // Notice Part
        featuredAdapter = FeaturedAdapter(
                feeds,
                ViewUtils.language,
                mActivity!!,
                mGlideRequestManager
        )
        // Stable ids let RecyclerView keep item views across the full notifyDataSetChanged() calls
        // used by the loaders.
        featuredAdapter?.setHasStableIds(true)
        mView.viewPager.adapter = featuredAdapter

        // My Message Button Recycler
        actionItemAdapter = ActionItemAdapter(
                myMessageItems,
                mActivity!!,
                true,
                this
        )
        actionItemAdapter?.setHasStableIds(true)
        mView.myMessage_recycler?.apply {
            layoutManager = LinearLayoutManager(
                    this@HomeFragment.activity as AppCompatActivity,
                    RecyclerView.HORIZONTAL,
                    false
            )
        }
        mView.myMessage_recycler?.adapter = actionItemAdapter
        // Nested scrolling is off so the horizontal row does not pass scrolls to the outer home
        // scroll view.
        mView.myMessage_recycler?.isNestedScrollingEnabled = false
        mView.myMessage_recycler?.setHasFixedSize(true)

        // Tracks where a drag began and gives a 20 ms vibration when the row starts settling after
        // a fling.
        mView.myMessage_recycler?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        val linearLayoutManager = recyclerView.layoutManager as? LinearLayoutManager
                        if (linearLayoutManager != null) {
                            val position = linearLayoutManager.findFirstVisibleItemPosition()
                            // NO_POSITION is returned when nothing is laid out; such drags leave
                            // scrollPosition unchanged.
                            if (position != RecyclerView.NO_POSITION) {
                                if (position != scrollPosition) {
                                    scrollPosition = position
                                }
                            }
                        }
                    }
                    RecyclerView.SCROLL_STATE_SETTLING -> {
                        // Vibration only runs when the app is enabled.
                        if (SalonMainActivity.isAppEnabled(recyclerView.context)) {
                            (recyclerView.context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(20L)
                        }
                    }
                    else -> {
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }
        })

        presetMessageAdapter = PresetMessageCardAdapter(
                presetMessages,
                mActivity!!,
                this
        )
        presetMessageAdapter?.setHasStableIds(true)
        // Landscape-capable layouts show preset cards in a 3-column grid with 16 dp spacing;
        // others use a vertical list that wraps its content height.
        if (ViewUtils.isLandscapeAllowed(resources)) {
            val noOfColumns = 3
            val msgLayoutManager = GridLayoutManager(activity, noOfColumns)
            mView.presetMessage_recycler?.layoutManager = msgLayoutManager
            //Add Divider
            mView.presetMessage_recycler?.let {
                val spanCount = msgLayoutManager.spanCount
                // The decoration is added only when the grid is first set up in this view; its
                // spacing and edge flag are fixed at 16 dp and true.
                it.addItemDecoration(
                        GridSpacingItemDecoration(
                                spanCount,
                                ViewUtils.dpToPx(16, mActivity!!),
                                true
                        )
                )
            }
        } else {
            mView.presetMessage_recycler?.apply {
                layoutManager = WrapContentLinearLayoutManager(
                        this@HomeFragment.activity as AppCompatActivity,
                        RecyclerView.VERTICAL,
                        false
                )
            }
        }
        mView.presetMessage_recycler?.adapter = presetMessageAdapter

        // Opens the import sheet; its result code 888 has no branch of its own in
        // onActivityResult().
        mView.customer_import_layout?.setSafeOnClickListener {
            openCustomerImportSheet()
        }
        mView.notiBtn_click.setSafeOnClickListener {
            mActivity?.let { activity ->
                CheckoutHelper().openNotificationList(activity)
            }
        }
        // Shows the help video for my messages. Title falls back from the localized title to the
        // plain title to a string resource; nothing happens while no link set is loaded.
        mView.myMessage_title_help?.setSafeOnClickListener { view ->
            val currentInfo = SalonMainActivity.youTubeLinkSet
            currentInfo?.let { linkSet ->
                val title = linkSet.today_my_message?.localized_title?.get(ViewUtils.locale)
                        ?: linkSet.today_my_message?.title
                        ?: mActivity?.getString(R.string.title_My_message)!!
                // The description falls back to the plain title, not to a description field,
                // before using the string resource.
                val desc = linkSet.today_my_message?.localized_desc?.get(ViewUtils.locale)
                        ?: linkSet.today_my_message?.title
                        ?: mActivity?.getString(R.string.btn_Send_sms)!!

                // Without a localized path for the current locale, a fixed default video link is
                // used.
                val path = linkSet.today_my_message?.localized_path?.get(ViewUtils.locale)
                        ?: "https://youtu.be/fvOa95x7o9U"

                // The id must be extractable from the path; a null result throws here.
                val pathDownLink = ViewUtils.extractYouTubeId(path)!!

                ViewUtils.showVideoPopup(
                        view,
                        title,
                        desc,
                        "",
                        requireContext(),
                        mActivity!!.window,
                        mActivity!!,
                        lifecycle,
                        pathDownLink
                )
            }
        }
        // Same lookup chain as the my-message help, reading the promotion message entry and its
        // own default link.
        mView.systemMessages_title_help.setSafeOnClickListener { view ->
            val currentInfo = SalonMainActivity.youTubeLinkSet
            currentInfo?.let { linkSet ->
                val title = linkSet.today_promotion_message?.localized_title?.get(ViewUtils.locale)
                        ?: linkSet.today_promotion_message?.title
                        ?: mActivity?.getString(R.string.title_My_message)!!
                // As with the my-message help, the plain title is the second fallback for the
                // description.
                val desc = linkSet.today_promotion_message?.localized_desc?.get(ViewUtils.locale)
                        ?: linkSet.today_promotion_message?.title
                        ?: mActivity?.getString(R.string.btn_Send_sms)!!

                val path = linkSet.today_promotion_message?.localized_path?.get(ViewUtils.locale)
                        ?: "https://youtu.be/qV2SfaH67rI"

                val pathDownLink = ViewUtils.extractYouTubeId(path)!!

                ViewUtils.showVideoPopup(
                        view,
                        title,
                        desc,
                        "",
                        requireContext(),
                        mActivity!!.window,
                        mActivity!!,
                        lifecycle,
                        pathDownLink
                )
            }
        }

        // Opens customer selection with request code 879, passing the centre of the tapped layout
        // as the point to animate from.
        mView.fund_layout_horizontal.setSafeOnClickListener {
            mActivity?.let { activity ->
                val x = mView.fund_layout_horizontal.x + mView.fund_layout_horizontal.width / 2
                // The centre is in the parent's coordinates; for example, x 40 and width 200 give
                // 140.
                val y = mView.fund_layout_horizontal.y + mView.fund_layout_horizontal.height / 2
                val point = Pair(x.toInt(), y.toInt())
                CustomerSelectActivityArgs(
                        879,
                        App.loggedEmployee.employee,
                        null,
                        null,
                        null,
                        point
                ).launch(activity)
            }
        }

        // Tapping the expanded toolbar opens the logged employee's screen.
        mView.toolbar_expanded_top.setSafeOnClickListener {
            EmployeeArgs(
                    App.loggedEmployee.employee
            ).launch(mActivity!!)
        }

        // The size toggle is shown and wired only when the app is enabled; otherwise it keeps the
        // layout's visibility.
        if (SalonMainActivity.isAppEnabled(mActivity!!)) {
            mView.myMessage_size_toggle?.visibility = View.VISIBLE
            mView.myMessage_size_toggle?.setSafeOnClickListener {
                LogUtils.log("toggleBigUI : useBigUI: " + actionItemAdapter?.expanded)
                actionItemAdapter?.toggleExpanded()
            }
        }

        // Init Salon name & employee name
        bindEmployeeHeader()
        // startCardAnimation() reads the enabled state too, so it must run after mView and
        // mActivity are set.
        startCardAnimation()
        applyTitleStyles()
        // Lets the host activity run an enter transition it postponed, now that the views are set
        // up.
        requireActivity().startPostponedEnterTransition()
        // The 600 ms delay starts the featured load, and through it or directly the my-message
        // chain, after the first layout pass.
        Handler().postDelayed({
            updateFeatured()
        }, 600)
    }

    /**
     * Opens the import sheet with the current status bar colour so the sheet can match it; request
     * code 888.
     */
    private fun openCustomerImportSheet() {
        notifyHomeHidden()
        val statusBarColor = (activity as AppCompatActivity).window.statusBarColor
        val intent = Intent(context, CustomerImportSheetActivity::class.java)
        intent.putExtra("STATUS_BAR_COLOR", statusBarColor)
        startActivityForResult(intent, 888)
    }

    /**
     * A long press opens the bottom sheet for that item with request code 946; onActivityResult()
     * saves the edited item it returns.
     */
    override fun onItemLongClick(v: View, actionItem: ActionItem) {
        mActivity?.let { activity ->
            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
            // actionItem is a non-null parameter, so this check always passes.
            if (actionItem != null) {
                BottomMyMessagePopupDialogFragment(false, actionItem)
                        .launch(activity, 946)
            }
        }
    }

    /**
     * Builds the language picker popup inside sourceView's window. Scrolling the picker updates
     * the selected name and code; the done button applies them, saves the code and reloads preset
     * cards.
     */
    private fun openLanguagePicker(sourceView: View, context: Context, window: Window) {
        // Inflated without a parent; animateDialogFromSource() and PopupAnimator position and show
        // it.
        val dialog = LayoutInflater.from(context).inflate(R.layout.popup_picker, null)
        dialog.durationText.visibility = View.GONE
        dialog.titleText_picker.text = getString(R.string.title_Notification_language)
        // Pass on data
        dialog.pickerView.apply {
            setTextSize(ViewUtils.spToPx(20, context))
            val languageItem = LanguagePickerItem
            // LanguagePickerItem is a shared object; its context is set here and cleared on done
            // or dismissal.
            languageItem.initContext(context)
            languageItem.setCode(salon.language_code)
            this.setItems(languageItem.buildLanguageItems(), PickerView.OnValueChangedListener<LanguagePickerItem> { item ->
                selectedLanguageName = item.getText()
                selectedLanguageCode = item.getCode()
            })
            // An empty selection falls back to the salon language for finding the initial row.
            val tempLanguageCode = if (selectedLanguageCode.isNullOrEmpty()) {
                salon.language_code
            } else selectedLanguageCode
            LogUtils.log("openPickerLanguage : tempLanguageCode : " + tempLanguageCode)
            // When no item matches, the first row (index 0) stays selected; when several match,
            // the last match wins.
            var selectedPosition = 0
            languageItem.buildLanguageItems().forEachIndexed { index, item ->
                LogUtils.log("openPickerLanguage() : " + tempLanguageCode + " -> " + index + " / " + item.getCode())
                if (item.getCode() == tempLanguageCode) {
                    selectedPosition = index
                }
            }
            this.setSelectedItemPosition(selectedPosition)
        }

        val doneBtn = dialog.findViewById<View>(R.id.poptip_button_container) as ConstraintLayout
        doneBtn.setSafeOnClickListener {
            sourceView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
            LogUtils.log("SalonInfoEditActivity : doneButtonLayout : mSelectedLanguageCode:" + selectedLanguageCode + " -> mSelectedLanguageName:" + selectedLanguageName)
            // Empty name means the picker never moved. Then the code falls back to the salon
            // language, or "en" when that is empty too, and the name is looked up from it.
            if (selectedLanguageName.isEmpty()) {
                if (selectedLanguageCode.isNullOrEmpty()) {
                    selectedLanguageCode = if (salon.language_code.isNullOrEmpty()) "en" else salon.language_code
                }

                // An unknown code leaves the name empty, and the label then shows an empty string.
                languageManager?.let { languageManager ->
                    languageManager.getLanguageName(selectedLanguageCode)?.let { selectedLanguageName = it }
                }
            }
            // The code is saved before the reload, so it is also the one onViewCreated() reads
            // next time.
            setCurrentLanguageLabel(selectedLanguageName)
            SalonMainActivity.saveLanguageCode(mActivity!!, selectedLanguageCode)
            // Cards for the new language load, and because this leads into loadSalonData() the
            // salon score listener is attached again.
            loadPresetMessageCards(selectedLanguageCode)

            // Clearing lightStatusFlag here lets animateDialogFromSource() open the picker again
            // on the next tap.
            try {
                LanguagePickerItem.initContext(null)
                dialog.setOnTouchListener(null)
                ViewUtils.lightStatusFlag = false
                dismissPopupView(dialog)
            } catch (e: Exception) {
                LogUtils.log(e.toString())
            }
        }
        // Runs only when lightStatusFlag is false, so a tap while a popup is open shows nothing.
        animateDialogFromSource(sourceView, dialog, context, window)
    }

    /**
     * Fades in the front card image when the app is enabled, otherwise the whole card layout; a
     * missing view ends the method without animating.
     */
    private fun startCardAnimation() {
        val cardAnimation: com.github.florent37.kotlin.pleaseanimate.PleaseAnim.() -> Unit
        // The !! throws when mActivity is null, because the let then yields null.
        if (mActivity?.let { SalonMainActivity.isAppEnabled(it) }!!) {
            val cardFrontImage = mView.card_front_image ?: return
            cardAnimation = {
                animate(cardFrontImage).toBe{
                    alpha(1f)
                }
            }
        } else {
            val cardLayout = mView.card_layout ?: return
            cardAnimation = {
                animate(cardLayout).toBe{
                    alpha(1f)
                }
            }
        }
        com.github.florent37.kotlin.pleaseanimate.please { cardAnimation() }
    }

    /**
     * Any return from a screen launched here turns dragging off on the host again, undoing
     * notifyHomeHidden().
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // RESULT_CANCELED covers back presses as well as screens that finish without setting a
        // result.
        if (resultCode == Activity.RESULT_CANCELED) {
            // back button was pressed
            notifyHomeHidden2()
        }
        if (resultCode == Activity.RESULT_OK) {

            notifyHomeHidden2()

            // Only the bottom sheet (request 946) returns an item, under the extra "ACTION_ITEM".
            if (requestCode == 946 && data != null && data.hasExtra("ACTION_ITEM")) {
                val actionItem = data.getSerializableExtra("ACTION_ITEM") as ActionItem
                saveMyMessage(actionItem)
            }
        }
    }

    /**
     * Removes the picker popup from the window manager, first through the view's root and then the
     * view itself, and clears LanguagePickerItem's shared context.
     */
    private fun dismissPopupView(dialog: View) {
        val languageItem = LanguagePickerItem
        // The context is cleared only when one is still held.
        if (languageItem.getAppContext() != null) {
            languageItem.initContext(null)
        }

        val wm = mActivity?.getSystemService(Context.WINDOW_SERVICE) as WindowManager?
        wm?.removeViewImmediate(dialog.rootView)
        val wm2 = dialog.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager?
        wm2?.removeViewImmediate(dialog)
    }

    /**
     * Places the popup next to sourceView, keeping it on screen, and animates it in.
     * ViewUtils.lightStatusFlag is used as an open flag: it is set here and cleared on done, swipe
     * or cancel.
     */
    private fun animateDialogFromSource(
            sourceView: View,
            dialog: View,
            context: Context,
            window: Window
    ) {
        // A second call while the flag is set does nothing.
        if (!ViewUtils.lightStatusFlag) {
            ViewUtils.lightStatusFlag = true

            // useFullScale is true on this path, so scale becomes 1.0 and the popup only slides up
            // 100 px and fades in. The metrics come from the source view's activity window when
            // its context is an Activity, otherwise from the window passed in.
            var useFullScale = true

            // Window that owns the source view
            val mWindow = when (true) {
                (sourceView.context is Activity) -> {
                    (sourceView.context as Activity).window
                }
                ((sourceView.context as Any) is android.app.Fragment) -> {
                    (sourceView.context as android.app.Fragment).activity.window
                }
                else -> window
            }

            // Screen size in pixels, used to keep the popup inside the screen.
            val dMetrics = DisplayMetrics()
            mWindow.windowManager.defaultDisplay.getMetrics(dMetrics)
            val screenWidth = dMetrics.widthPixels
            val screenHeight = dMetrics.heightPixels

            // Screen position of the source view
            val location = IntArray(2)
            // The anchor point (x1, y1) sits a third of the way into the source view; for example,
            // a view at 300,600 sized 90 by 60 gives 330,620.
            sourceView.getLocationOnScreen(location)
            val width = sourceView.width
            val height = sourceView.height
            val x1 = location[0] + width / 3
            val y1 = location[1] + height / 3

            // 400 by 400 is used only if measuring throws.
            var dialogHeight = 400
            var dialogWidth = 400
            try {
                // UNSPECIFIED lets the popup report its natural size, before it is attached, for
                // the clamping below.
                dialog.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                dialogWidth = dialog.measuredWidth
                dialogHeight = dialog.measuredHeight
            } catch (exception: Exception) {
                LogUtils.log("openDateHourPicker() : dialog.measure : Failed:")
            }

            // Ratio between the source view and the dialog
            val scaleWidth = (width / dialogWidth).toFloat()
            // Integer division between the two sizes happens before toFloat(); these ratios are
            // also passed to PopupAnimator as its start scale.
            val scaleHeight = (height / dialogHeight).toFloat()
            var scale = Math.min(scaleWidth, scaleHeight)
            if (useFullScale) scale = 1.0f

            // sideMargin is the gap between the anchor and the popup; screenPadding is the
            // smallest distance kept from screen edges.
            val sideMargin = ViewUtils.dpToPx(10, dialog.context)
            val screenPadding = ViewUtils.dpToPx(32, dialog.context)

            // Keep the dialog inside the screen horizontally
            var x3 = x1 + sideMargin

            // In RTL the dialog is placed against the right edge of the screen. For example,
            // with screenWidth 1080, dialogWidth 600 and padding 84, x3 = 396.
            x3 = when (context.resources.configuration.layoutDirection) {
                View.LAYOUT_DIRECTION_RTL -> {
                    screenWidth - dialogWidth - screenPadding
                }
                // In left-to-right layouts the popup starts right of the anchor and is pulled
                // inside the screen. For example, width 1080, padding 84, x1 900, margin 26 and
                // popup width 600 give 926, which overflows, so x3 becomes 396.
                View.LAYOUT_DIRECTION_LTR -> {
                    // Near the left edge the popup moves right by screenPadding from the anchor
                    // instead.
                    if (x3 < screenPadding) {
                        screenPadding + x1
                    } else if (x3 + dialogWidth + screenPadding > screenWidth) {
                        // Pushed left just enough to keep screenPadding on the right.
                        screenWidth - dialogWidth - screenPadding
                    } else x3
                }
                else -> {
                    x3
                }
            }

            // The popup starts just above the anchor point.
            var y3 = y1 - sideMargin

            // Three paddings are kept free at the bottom. For example, screen height 2200, padding
            // 84, y1 1800 and popup height 700 give 1774 + 700 > 1948, so the popup moves above
            // the anchor to 1800 - 700 - 26 = 1074.
            if (y3 < screenPadding) {
                // Hitting top
                y3 = screenPadding
            } else if (y3 + dialogHeight > screenHeight - screenPadding * 3) {
                // Hitting bottom
                y3 = y1 - dialogHeight - sideMargin
            }

            // The three log lines record the screen, anchor and final popup geometry.
            LogUtils.log("onEventClick: width: " + screenWidth + ", height : " + screenHeight + " \t w1: " + width + ", h1 : " + height)
            LogUtils.log("onEventClick: x1: " + x1 + ", y1 : " + y1 + " \t w1: " + width + ", h1 : " + height)
            LogUtils.log("onEventClick: x2: " + x3 + ", y2 : " + y3 + " \t w2: " + dialogWidth + ", h2 : " + dialogHeight)

            // Scale animators from small to bigger
            val incAnimatorX = ValueAnimator.ofFloat(scale, 1F)
            // With scale forced to 1.0 both scale animators run from 1 to 1.
            val incAnimatorY = ValueAnimator.ofFloat(scale, 1F)
            incAnimatorX.addUpdateListener { animation ->
                dialog.scaleX = animation.animatedValue as Float
            }
            incAnimatorY.addUpdateListener { animation ->
                dialog.scaleY = animation.animatedValue as Float
            }

            // Translation animators
            var tAnimationX = ValueAnimator.ofFloat(x1.toFloat(), x3.toFloat())
            var tAnimationY = ValueAnimator.ofFloat(y1.toFloat(), y3.toFloat())
            // The full-scale path replaces the anchor-to-target slide: x stays fixed and y moves
            // up 100 px into place.
            if (useFullScale) {
                tAnimationX = ValueAnimator.ofFloat(x3.toFloat(), x3.toFloat())
                tAnimationY = ValueAnimator.ofFloat((y3 + 100).toFloat(), y3.toFloat())
            }
            tAnimationX.addUpdateListener { animation ->
                dialog.x = animation.animatedValue as Float
            }
            tAnimationY.addUpdateListener { animation ->
                dialog.y = animation.animatedValue as Float
            }
            // Alpha goes 0 to 1 and elevation 0 to 64 over the same 300 ms.
            val fadeAnim = ObjectAnimator.ofFloat(dialog, "alpha", 0f, 1f)
            val shadowAnimation = ObjectAnimator.ofFloat(dialog, "elevation", 0f, 64f)

            // All six animators share one interpolator and duration, so the slide, fade, shadow
            // and scale finish together.
            AnimatorSet().apply {
                playTogether(
                        tAnimationX, tAnimationY, fadeAnim, // translation animators
                        incAnimatorX, incAnimatorY, // scale animators
                        shadowAnimation
                )

                interpolator = AccelerateDecelerateInterpolator()
                duration = 300

                // The listener overrides no callbacks.
                addListener(object : AnimatorListenerAdapter() {})
            }.start()

            // Setup PopTip
            val popupAnimator = PopupAnimator(context)
            // PopupAnimator shows the popup and handles swipe dismissal; both of its close paths
            // clear lightStatusFlag.
            popupAnimator.setView(dialog)
            // The start scales are the integer ratios computed above.
            popupAnimator.setStartPosition(x1.toFloat(), y1.toFloat(), scaleWidth, scaleHeight)
            popupAnimator.setFlingVelocity(0.02f)
            popupAnimator.setOnSwipeDismissListener { _, _ -> ViewUtils.lightStatusFlag = false }
            popupAnimator.setOnCancelListener { ViewUtils.lightStatusFlag = false }
            // Not cancelable, so the popup closes by swipe or by the done button, which removes
            // the view through dismissPopupView().
            popupAnimator.setCancelable(false).show(context)
        }
    }

    fun hideView(view: View) {
        view.visibility = View.GONE
    }

    fun showView(view: View) {
        view.visibility = View.VISIBLE
    }

    /** SalonMainActivity calls this when the salon or employee changed: takes them again from App and reloads. */
    fun refreshHome() {
        // Returns before the view exists, since bindEmployeeHeader() and loadMyMessageItems() read
        // mView.
        view ?: return
        salon = App.currentSalonPair.salon
        salonKey = App.currentSalonPair.key
        employeeKey = App.loggedEmployee.key
        bindEmployeeHeader()
        loadMyMessageItems()
    }

    /**
     * Last stage of the load chain: attaches a persistent listener to the salon score node, which
     * then drives the customer counter.
     */
    private fun loadSalonData() {
        cancelListeners()
        // cancelListeners() runs first, so repeated calls never stack two salon listeners.
        salonRef = DataService().salonScoreRef(salonKey)
        // keepSynced keeps this node cached locally and updated while the listener is attached.
        salonRef?.keepSynced(true) //Keep this device and firebase in sync
        salonListener = salonRef?.addValueEventListener(SalonValueListener())
    }

    /**
     * Loads featured feeds when the salon has featured content. Otherwise it collapses the card
     * area and starts the my-message load itself.
     */
    private fun updateFeatured() {
        LogUtils.log("HomeFragment : updateFeatured() : Start")
        // The feed call shows progressBarNotice while it runs and hides it in both result
        // branches.
        if (ViewUtils.isFeaturedAvailable(salon)) {
            mActivity?.let { activity ->
                CloudFunctionCaller(activity).callAppFeedList(activity, mView.progressBarNotice, object : ResultCallback {
                    override fun onResult(isSuccess: Boolean, result: Any?) {
                        // Only the failure branch keeps an empty welcome area; an empty success
                        // also hides it.
                        if (isSuccess) {
                            // feeds is cleared and then reassigned to the result list, so the
                            // adapter gets the new list through setItems().
                            feeds.clear()
                            hideView(mView.progressBarNotice)
                            // The result is assumed to be an ArrayList of Feed; any other type
                            // throws ClassCastException here.
                            @Suppress("UNCHECKED_CAST")
                            feeds = result as ArrayList<Feed>
                            LogUtils.log("HomeFragment : updateFeatured() : onDataChange : mFeeds : " + feeds.size)
                            // For example, three feeds show the welcome container and hide the top
                            // spacer; zero feeds hide the container and leave the spacer alone.
                            if (feeds.size == 0) {
                                mView.welcome_title_container?.visibility = View.GONE
                            } else {
                                mView.welcome_title_container?.visibility = View.VISIBLE
                                mView.top_spacer.visibility = View.GONE
                            }
                            LogUtils.log("HomeFragment : updateFeatured() : onDataChange : getNotices : " + feeds.size + " -> featuredAdapter.notifyDataSetChanged()")
                            // The feed callback path does not itself call loadMyMessageItems();
                            // the visibility and resume callbacks do.
                            featuredAdapter?.setItems(feeds)
                            featuredAdapter?.notifyDataSetChanged()
                        } else {
                            hideView(mView.progressBarNotice)
                            mView.welcome_title_container?.visibility = View.GONE
                        }
                    }
                })
            }
        } else {
            // Without featured content, every card image and the welcome area are hidden.
            mView.card_stack_layout?.visibility = View.GONE
            mView.card_back_image_1?.visibility = View.GONE
            mView.card_back_image_2?.visibility = View.GONE
            mView.card_back_image_3?.visibility = View.GONE
            mView.card_front_image?.visibility = View.GONE
            mView.card_back_image_4?.visibility = View.GONE
            mView.welcome_title_container?.visibility = View.GONE
            // The fund layout then fills its parent with zero margins.
            val params = fund_layout_horizontal?.layoutParams as LinearLayout.LayoutParams
            params.height = LinearLayout.LayoutParams.MATCH_PARENT
            params.setMargins(0, 0, 0, 0)
            fund_layout_horizontal?.layoutParams = params
            // This branch starts the load chain directly, since no feed call runs.
            loadMyMessageItems()
        }
    }

    /**
     * Shows the number of customers signed through the book link, not the numOfCustomer argument.
     * It updates the ticker, the description text and a snackbar.
     */
    @Suppress("SENSELESS_COMPARISON")
    @SuppressLint("StringFormatMatches")
    fun updateCustomerCountDisplay(numOfCustomer: Int) {
        // Null key lists count as 0.
        val numOfSignedCustomers = salonScores.booklink_signed_customer_keys?.size ?: 0
        // Nothing is updated when the layout has no ticker view.
        mView.customer_number?.let { tickerView ->
            tickerView.gravity = Gravity.END
            tickerView.setPreferredScrollingDirection(TickerView.ScrollingDirection.DOWN)
            // Resources.getFont() exists from API 26, so older devices keep the ticker's default
            // typeface.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                tickerView.typeface = resources.getFont(R.font.quicksand_bold)
            }
            // For example, 12 signed keys show "12" and fill the description's %d with 12.
            tickerView.setText(numOfSignedCustomers.toString())
            LogUtils.log("updateNumberOfCustomer Start : " + salonScores.customer_keys?.size)
            val descText = String.format(getString(R.string.desc_Using_book_link_d), numOfSignedCustomers)
            mView.all_customer_card_desc?.text = descText
            mActivity?.let { activity ->
                var newCount = numOfSignedCustomers.toString()
                // In Korean a counter suffix is appended to the number in the snackbar.
                if (ViewUtils.language == "ko") {
                    newCount += "명"
                }
                // The snackbar uses the positive status colour and is anchored to the description
                // text.
                ViewUtils.showSnackbar(
                        newCount,
                        mView.all_customer_card_desc,
                        ContextCompat.getColor(activity, R.color.status_positive_text),
                        null,
                        true
                )
            }

            LogUtils.log("TOOLBAR UPDATED : " + customers.size)
            // Styles are applied again after the counter and description change.
            applyTitleStyles()
        }
    }

    /**
     * Fixed font weights for the salon name and card title; the two section titles use the
     * styler's default weight.
     */
    private fun applyTitleStyles() {
        TextStyler(null, FontWeight.TITLE, mView.salon_name)
        TextStyler(null, FontWeight.SEMI_BOLD, mView.all_customer_card_title)
        TextStyler(null, null, mView.myMessage_title)
        TextStyler(null, null, mView.systemMessages_title)
    }

    /**
     * Styles the hint texts shown when loading my messages is cancelled; missing hint views are
     * skipped.
     */
    private fun applyHintTextStyles() {
        mView.myMessage_hint_title?.let {
            TextStyler(null, null, it)
        }
        mView.myMessage_hint_desc?.let {
            TextStyler(null, null, it)
        }
    }

    //This function is used to update language text label
    private fun setCurrentLanguageLabel(languageName: String) {
        // Language names come in the form "X - Y", and the part after the separator is shown; a
        // name without " - " (a code outside the list) is shown whole.
        val languageSingleName = languageName.split(" - ")
        current_language.text = languageSingleName.getOrElse(1) { languageName }
    }

    /**
     * Second chain stage: reads the preset cards for a language once, ordered by their "index"
     * child, and passes control to PresetQueryListener.
     */
    private fun loadPresetMessageCards(languageCode: String) {
        // Removing listeners here detaches the my-message listener that called this, so its later
        // changes aren't delivered until loadMyMessageItems() runs again.
        cancelListeners()
        LogUtils.log(
                "HomeFragment : getPresetMessageCard() : Start : mCustomers : " + customers.size + " -> languageCode : " + languageCode
        )
        // The loading layout stays visible until PresetQueryListener hides it on data or cancel.
        mView.presetMessage_loading_layout?.let { showView(it) }
        presetRef = DataService().presetMessageCardRef(languageCode)
        presetQuery = presetRef?.orderByChild("index")
        presetQuery?.keepSynced(true)
        // A single-value listener removes itself after one result, so no field needs to hold it
        // for cancelListeners().
        presetQuery?.addListenerForSingleValueEvent(PresetQueryListener())
    }

    /**
     * First chain stage: reads the employee's action items ordered by recent_used_at, rebuilds
     * myMessageItems, then loads preset cards. Called from resume, visibility, refreshHome() and
     * updateFeatured().
     */
    private fun loadMyMessageItems() {
        cancelListeners()
        LogUtils.log("HomeFragment : getMyMessageItems() : Start : myMessageItems : " + myMessageItems.size)
        // The middle progress bar is hidden while the my-message spinner is shown.
        mView.progressBarMyMessage?.let { showView(it) }
        mView.progressbar_middle?.let { hideView(it) }
        myMessageRef = DataService().employeeActionItemsRef(employeeKey)
        recentUsedQuery = myMessageRef?.orderByChild("recent_used_at")
        recentUsedQuery?.keepSynced(true)
        // addValueEventListener returns the listener, and it is stored so cancelListeners() can
        // remove it.
        recentUsedListener = recentUsedQuery?.addValueEventListener(object : ValueEventListener {
            // On cancel the chain stops here: preset cards and salon scores are not loaded.
            override fun onCancelled(p0: DatabaseError) {
                mView.progressBarMyMessage?.let { hideView(it) }
                applyHintTextStyles()
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // The list is cleared first because every snapshot holds the complete set of
                // items.
                myMessageItems.clear()
                LogUtils.log("HomeFragment : getMyMessageItems() : onDataChange : myMessageItems : " + dataSnapshot.childrenCount)
                // A child that fails to convert becomes a default ActionItem, so the row keeps one
                // slot for each stored child.
                for (snapshot in dataSnapshot.children) {
                    val item = try {
                        FireModelConverter.fromSnapshot(snapshot, ActionItem::class.java)!!
                    } catch (e: Exception) {
                        // Set default
                        ActionItem()
                    }
                    myMessageItems.add(item)
                }
                // Move the most recent used to index 0
                myMessageItems.sortByDescending { it.recent_used_at }

                // The database order is ascending; after the descending sort, index 0 is the most
                // recently used item. The placeholder is added after the sort so it always stays
                // last.
                val actionItem = ActionItem()
                actionItem.key = "BLANK_PLACEHOLDER_KEY"
                myMessageItems.add(actionItem)

                mView.progressBarMyMessage?.let { hideView(it) }
                // The adapter owns this same list, so a full refresh is enough to show the change.
                actionItemAdapter?.notifyDataSetChanged()

                // Chains into the preset cards using the language chosen in onViewCreated() or in
                // the picker.
                loadPresetMessageCards(selectedLanguageCode)
            }
        })
    }

    /**
     * Shows the logged employee and salon names and the profile image from App. Safe to call again
     * after refreshHome() changes them.
     */
    fun bindEmployeeHeader() {
        mView.employee_name_layout?.text = App.loggedEmployee.employee.name
        mView.salon_name?.text = App.currentSalonPair.salon.name
        mView.employee_name_layout?.let { TextStyler(null, FontWeight.TITLE, it) }
        mView.salon_name?.let { TextStyler(null, null, it) }

        // In night mode with the app enabled the keyboard is also hidden.
        if (mActivity != null && SalonMainActivity.isAppEnabled(mActivity!!)) {
            if (ViewUtils.getNightModeType(resources) == Configuration.UI_MODE_NIGHT_YES) {
                ViewUtils.hideKeyboard(mActivity!!)
            }
        }

        val employee = App.loggedEmployee.employee
        // Init image with Employee Profile url
        mView.profile_image_employee?.let {
            // Loads the image with a 10 px corner radius and a placeholder drawable.
            ViewUtils.loadRoundedImage(
                    employee.image_url,
                    R.drawable.ic_person_container_designer_rect,
                    mGlideRequestManager,
                    it,
                    10
            )
        }
    }

    /**
     * Shows or hides the toolbar dot and the bell ring animation, and always passes the same state
     * to the host's bottom bar badge.
     */
    fun setNotificationBadge(isOn: Boolean) {
        if (isOn) {
            // The badge text is a single space at 4 sp, so only a small coloured dot shows at the
            // top end of the bell.
            LogUtils.log("HomeFragment : setNotificationBadge : " + isOn.toString().capitalize())
            animateNotificationRing(isOn)
            toolbarBadge.apply {
                this.setBadgeText(" ")
                this.setBadgeTextSize(4f, false)
                this.setBadgeBackgroundColor(
                        ContextCompat.getColor(
                                this@HomeFragment.context!!,
                                R.color.bornPink
                        )
                )
                this.setBadgeGravity(Gravity.TOP or Gravity.END)
                this.setBadgePadding(6F, true)
                this.setGravityOffset(1f, 2F, true)
                this.setShowShadow(false)
                // An empty drag listener.
                this.setOnDragStateChangedListener { _, _, _ -> }
            }
        } else {
            LogUtils.log("setNotificationBadge : " + isOn.toString().capitalize())
            animateNotificationRing(false)
            // hide(false) removes the badge without animation.
            toolbarBadge.hide(false)
        }
        (activity as SalonMainActivity).setBottomBarBadge(isOn)
    }

    /**
     * Rings the bell by rotating its "top" and "bottom" paths in shrinking swings; when turned off
     * it resets the bell drawable. The drawable must have paths with both names or the !! throws.
     */
    private fun animateNotificationRing(isOn: Boolean) {
        val pathTop = notiBtn_bell!!.findRichPathByName("top")!!
        val pathBottom = notiBtn_bell!!.findRichPathByName("bottom")!!
        LogUtils.log("animateNotificationRing (isOn) : " + isOn)
        val topAnimation = com.richpathanimator.RichPathAnimator.animate(pathTop)
        topAnimation.interpolator(DecelerateInterpolator())
        // Swings shrink from 20 degrees to 2 and end at 0; the 4 s run repeats 5 times.
        topAnimation.rotation(0f, 20f, -20f, 10f, -10f, 5f, -5f, 2f, -2f, 0f)
        topAnimation.duration(4000L)
        topAnimation.repeatCount(5)

        // andAnimate() adds the bottom path to the same animator, so start() on it plays both
        // paths, with the bottom one 50 ms later.
        val bottomAnimation = topAnimation.andAnimate(pathBottom)
        bottomAnimation.interpolator(DecelerateInterpolator())
        bottomAnimation.rotation(0f, 10f, -10f, 5f, -5f, 2f, -2f, 0f)
        bottomAnimation.startDelay(50L)
        bottomAnimation.duration(4000L)
        bottomAnimation.repeatCount(5)
        // When turning off, the animations are built but never started.
        if (isOn) {
            bottomAnimation.start()
        } else {
            LogUtils.log("animateNotificationRing : FALSE -> Stop")
            notiBtn_bell!!.setVectorDrawable(R.drawable.ic_bell_animated)
        }
    }

    /**
     * Animates the three customer avatars around the counter; it does nothing when any of the four
     * views is missing.
     */
    private fun animateCustomerProfiles(showHide: VisibilityState) {
        if (mView.customer_number != null
                && mView.profile_image_customer_1 != null
                && mView.profile_image_customer_2 != null
                && mView.profile_image_customer_3 != null) {
            val duration: Long
            val interpolator: Interpolator
            val animation: com.github.florent37.kotlin.pleaseanimate.PleaseAnim.() -> Unit
            // Hiding shrinks each avatar to 0.2, fades it out and moves it onto the counter's
            // centre in 100 ms with overshoot.
            if (showHide == VisibilityState.HIDE) {
                duration = 100L
                interpolator = OvershootInterpolator()
                animation = {
                    animate(mView.profile_image_customer_1).toBe{
                        alpha(0f)
                        scale(0.2f, 0.2f)
                        sameCenterAs(mView.customer_number)
                    }
                    animate(mView.profile_image_customer_2).toBe{
                        alpha(0f)
                        scale(0.2f, 0.2f)
                        sameCenterAs(mView.customer_number)
                    }
                    animate(mView.profile_image_customer_3).toBe{
                        alpha(0f)
                        scale(0.2f, 0.2f)
                        sameCenterAs(mView.customer_number)
                    }
                }
            } else {
                // Showing restores full size and opacity over 500 ms with quad easing, leaving
                // positions as they are.
                duration = 500L
                interpolator = com.daasuu.ei.EasingInterpolator(com.daasuu.ei.Ease.QUAD_IN_OUT)
                animation = {
                    animate(mView.profile_image_customer_1).toBe{
                        alpha(1f)
                        scale(1f, 1f)
                    }
                    animate(mView.profile_image_customer_2).toBe{
                        alpha(1f)
                        scale(1f, 1f)
                    }
                    animate(mView.profile_image_customer_3).toBe{
                        alpha(1f)
                        scale(1f, 1f)
                    }
                }
            }
            // Duration and interpolator apply to all three avatar animations together.
            com.github.florent37.kotlin.pleaseanimate.please(duration, interpolator, animation).start()
        }
    }

    // Scroll target of caller (this) from anywhere
    fun scrollToTop2() {
        // Scrolls smoothly back to the top of the home screen.
        mView.home_scroll_view.smoothScrollTo(0, 0)
        LogUtils.log("scrollToTop()")
    }

    /**
     * Writes an item returned by the bottom sheet under its key in the logged employee's action
     * items, with both timestamps set to now. It then sorts first on the next load.
     */
    fun saveMyMessage(actionItem: ActionItem) {
        // The progress bar is shown before the write and hidden in both callbacks.
        ViewUtils.setProgressVisible(
                mView.progressBarMyMessage,
                true,
                false
        )
        // The reference is built from App's logged employee key.
        myMessageRef = DataService().employeeActionItemsRef(App.loggedEmployee.key)
        actionItem.recent_used_at = DateFormatter2().now()
        actionItem.updated_at = DateFormatter2().now()

        // Only an item with a key is written.
        actionItem.key?.let { id ->
            myMessageRef?.child(id)
                    ?.setValue(FireModelConverter.toMap(actionItem))
                    ?.addOnSuccessListener {
                        hideView(mView.progressBarMyMessage)
                        actionItemAdapter?.notifyDataSetChanged()
                    }
                    ?.addOnFailureListener { e ->
                        hideView(mView.progressBarMyMessage)
                        LogUtils.log("HomeFragment : addOnFailureListener : " + e.toString())
                    }
        }
    }

    /**
     * Replaces the auto slide time of 5 set in onResume() with -1 while the fragment is paused or
     * hidden.
     */
    private fun resetAutoSlide() {
        if (mActivity != null) {
            mView.viewPager.setAutoSlideTime(-1)
        }
    }

    /**
     * Tells the host to allow dragging before a child screen opens; only when the app is enabled
     * and the host implements SalonMainInterface.
     */
    private fun notifyHomeHidden() {
        mActivity?.let { activity ->
            if (SalonMainActivity.isAppEnabled(activity)) {
                salonMainInterface?.setDragEnabled(true)
            }
        }
    }

    /**
     * The reverse of notifyHomeHidden(), run from onActivityResult() for both results.
     */
    private fun notifyHomeHidden2() {
        mActivity?.let { activity ->
            if (SalonMainActivity.isAppEnabled(activity)) {
                salonMainInterface?.setDragEnabled(false)
            }
        }
    }

    /**
     * Receives the one-time preset card result and passes control to the salon score stage.
     */
    inner class PresetQueryListener : ValueEventListener {
        /**
         * On cancel only the loading layout is hidden; the salon score listener is not attached.
         */
        override fun onCancelled(databaseError: DatabaseError) {
            mView.presetMessage_loading_layout?.let { hideView(it) }
        }

        override fun onDataChange(dataSnapshot: DataSnapshot) {
            // The list is cleared first because the result holds every card for the language.
            presetMessages.clear()
            LogUtils.log(
                    "HomeFragment : getPresetMessageCard() : Success : " + dataSnapshot.childrenCount + " -> languageCode : " + selectedLanguageCode
            )
            for (snapshot in dataSnapshot.children) {
                // Null or unparsable children become default cards, so the count matches the
                // number of children.
                val card = try {
                    snapshot.getValue(PresetMessageCard::class.java) ?: PresetMessageCard()
                } catch (e: Exception) {
                    // Set default
                    PresetMessageCard()
                }
                presetMessages.add(card)
            }
            rowCount = presetMessages.size
            mView.presetMessage_loading_layout?.let { hideView(it) }
            presetMessageAdapter?.notifyDataSetChanged()
            // Starts the last chain stage.
            loadSalonData()
        }
    }

    /**
     * Persistent salon score listener; each change refreshes the counter and shows the avatars.
     */
    inner class SalonValueListener : ValueEventListener {
        /**
         * On cancel the avatars shrink into the counter.
         */
        override fun onCancelled(databaseError: DatabaseError) {
            animateCustomerProfiles(VisibilityState.HIDE)
        }

        override fun onDataChange(dataSnapshot: DataSnapshot) {
            // A snapshot that parses to null keeps the previous salonScores.
            dataSnapshot.getValue(SalonScores::class.java)?.let { salonScores = it }
            // The argument is the total customer key count, but the display shows the signed
            // customer count.
            updateCustomerCountDisplay(salonScores.customer_keys?.size ?: 0)
            animateCustomerProfiles(VisibilityState.SHOW)
        }
    }
}
