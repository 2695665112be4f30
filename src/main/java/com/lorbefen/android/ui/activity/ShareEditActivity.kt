/*
 * Shows a booked event as a shareable card inside a bottom sheet, where the user can edit the
 * customer name on the card, switch the name, price and memo sections on or off, and save the card
 * as a screenshot. onCreate requests content transitions before the layout is set, sizes the
 * sheet, installs the sheet and keyboard listeners, builds the receipt list from the event's
 * services and ticket services, and then fills the card from the intent arguments. setSheetState
 * keeps the toggle icon, corner radius, keyboard and behavior state in step, and is called both
 * directly and from the sheet callback, focus and keyboard listeners. Leaving goes through
 * animateOutAndFinish or exitWithAnimation, which fade views out and then finish after the
 * transition with a slide-down animation.
 */
package com.lorbefen.android.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.model.Event
import com.lorbefen.android.model.Salon
import com.lorbefen.android.model.Service
import com.lorbefen.android.model.TicketService
import com.lorbefen.android.ui.SalonMainActivity
import com.lorbefen.android.ui.adapter.ReceiptAdapter
import com.lorbefen.android.utils.ActivityTransitions
import com.lorbefen.android.utils.ChargeType
import com.lorbefen.android.utils.DateFormatter
import com.lorbefen.android.utils.DateFormatter2
import com.lorbefen.android.utils.FontWeight
import com.lorbefen.android.utils.HeightAnimator
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.NameDisplayMode
import com.lorbefen.android.utils.PanelState
import com.lorbefen.android.utils.ResultCallback
import com.lorbefen.android.utils.ShareEditActivityArgs
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.expandTouchArea
import com.lorbefen.android.utils.scaleDpToPx
import com.lorbefen.android.utils.setSafeOnClickListener
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.skydoves.transformationlayout.TransformationLayout
import kotlinx.android.synthetic.main.activity_share_event.*

class ShareEditActivity : BaseActivity() {
    // Assigned in onCreate before populateDetails runs, which uses it to load avatars; reading it
    // earlier throws UninitializedPropertyAccessException.
    lateinit var mGlideRequestManager: RequestManager
    // Set in setupListeners and used by setSheetState(EXPANDED); onCreate calls setupListeners
    // first, so both colors are resolved before the first expand.
    private var mOverlayColor: Int = 0
    private var mWhiteColor: Int = 0
    // Holds the latest offset from onSlide, so the delayed runnable can compare it with the offset
    // that was current when it was posted.
    private var mSlideOffset = 0f       // 오프셋 기억하고 있을 변수

    // Written on ACTION_DOWN in onTouchEvent and used only for logging there.
    private var mTouchX = 0
    private var mTouchY = 0

    var mDesignerAdapter: ReceiptAdapter? = null
        private set
    // Holds the services first and then the ticket services, in that order; it is typed Any
    // because both kinds go to one adapter.
    private val adapterItems = arrayListOf<Any>()
    private val services = arrayListOf<Service>()
    private val ticketServices = arrayListOf<TicketService>()

    // Replaced in onCreate by the intent's event, or by a blank Event when the intent carries
    // none.
    var event: Event = Event()
        private set
    private val salon = Salon()

    // Parsed from the intent on first access, which is the transition lookup in onCreate before
    // super.onCreate.
    private val args by lazy {
        ShareEditActivityArgs.fromIntent(intent)
    }


    // resultCallback gets (true, null) each time the sheet reaches STATE_EXPANDED; onCreate passes
    // null, so no one is told here.
    private fun setupListeners(resultCallback: ResultCallback?) {
        mOverlayColor = ViewUtils.getColorCompat(this, R.color.backgroundBlackAlphaDarker)
        mWhiteColor = ViewUtils.getColorCompat(this, R.color.backgroundWhite)

        // After 500 ms the outside area is made visible and faded to full alpha over another 500
        // ms.
        Handler().postDelayed (
            {
                touch_outside.visibility = View.VISIBLE

                com.github.florent37.kotlin.pleaseanimate.please(500L, AccelerateDecelerateInterpolator()) {
                    animate(touch_outside).toBe{ alpha(1f) }
                }.start()
            }, 500)

        // Focusing the name field expands the sheet, so the field is not left under a collapsed
        // sheet.
        input_name_for_share.setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                setSheetState(PanelState.EXPANDED)
            } else {
                input_name_for_share.clearFocus()
            }
        }

        net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent.setEventListener(this@ShareEditActivity, object : net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener {
            override fun onVisibilityChanged(isShown: Boolean) {


                // The keyboard listener acts only when SalonMainActivity.isVeryBottom returns true
                // for this activity; a shown keyboard then expands the sheet.
                if (SalonMainActivity.isVeryBottom(this@ShareEditActivity)) {
                    if (isShown) {
                        LogUtils.logger.log("KeyboardVisibilityEvent : isShown : $isShown")

                        setSheetState(PanelState.EXPANDED)
                        val bottomSheetBehavior: BottomSheetBehavior<FrameLayout> =
                            BottomSheetBehavior.from(bottom_sheet)
                        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                    } else {
                        LogUtils.logger.log("KeyboardVisibilityEvent : isShown : $isShown")
                    }
                }

            }
        })

        // Toggle state 1 is the collapsed icon and 0 the expanded one, matching the mapping in
        // setSheetState.
        ekn_sheet_toggle.setState(1, true)

        // Tapping the dimmed area outside the sheet closes the screen.
        touch_outside.setSafeOnClickListener {
            animateOutAndFinish()
        }




        // The status bar and toolbar move between these two colors in proportion to the slide
        // offset in onSlide.
        val statusBarColorFrom = ViewUtils.getColorCompat(this, R.color.statusBarBackgroundDarker)
        val statusBarColorTo = ViewUtils.getColorCompat(this, R.color.backgroundWhite)


        val bottomSheetBehavior: BottomSheetBehavior<FrameLayout> =
            BottomSheetBehavior.from(bottom_sheet)
        // COLLAPSED and EXPANDED are routed to setSheetState, and HIDDEN closes the screen; other
        // states, such as dragging or settling, are ignored.
        bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        setSheetState(PanelState.COLLAPSED)
                    }

                    BottomSheetBehavior.STATE_EXPANDED -> {
                        setSheetState(PanelState.EXPANDED)
                        if (resultCallback != null) {
                            resultCallback.onResult(true, null)
                        }
                    }
                    BottomSheetBehavior.STATE_HIDDEN -> {
                        animateOutAndFinish()
                    }
                }
            }

            // The delayed runnable turns the drift of the offset over 150 ms into an icon
            // fraction. Example: offset 0.60 at this call and 0.55 when the runnable runs gives
            // 0.55 - 0.60 = -0.05, times 10 is -0.5, and the fraction is -0.5 * 0.5 + 0.5 = 0.25.
            // Values are clamped to [-1, 1], so the fraction stays within 0..1. The icon changes
            // only if the sheet is still being dragged.
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                mSlideOffset = slideOffset

                Handler().postDelayed(
                    {
                        /////////////////////
                        // Icon Animation
                        val slidingNormalized: Float = mSlideOffset - slideOffset
                        val multiplied = slidingNormalized * 10
                        val percent = if (multiplied > 1) 1f else if (multiplied < -1) -1f else multiplied
                        if (BottomSheetBehavior.from(bottom_sheet).state == BottomSheetBehavior.STATE_DRAGGING) {
                            ekn_sheet_toggle.setFraction(percent * 0.5f + 0.5f, false)
                        }

                    }, 150
                )

                LogUtils.logger.log("onSlide : $slideOffset -> " + (1f * slideOffset * 100) + " %")

                /////////////////////
                // background color 변경
                ViewUtils.animateStatusBarAndView(
                    window, toolbar_create_service,
                    statusBarColorFrom,
                    statusBarColorTo,
                    null, slideOffset)

            }
        })


    }
    // Peek height is 5/6 of the display height in pixels, computed in integer math with the
    // multiplication first. Example: 2400 * 5 = 12000, then 12000 / 6 = 2000 px.
    private fun configureSheetHeight() {
        val bottomSheetBehavior: BottomSheetBehavior<FrameLayout> = BottomSheetBehavior.from(bottom_sheet)

        // Keeps the peek height from being raised by the system gesture inset.
        bottomSheetBehavior.setGestureInsetBottomIgnored(true)
        val hasSoftKeys = ViewUtils.hasSoftKeys(this)
        16f.scaleDpToPx(this)
        52f.scaleDpToPx(this)

        val metrics: DisplayMetrics = DisplayMetrics()
        window.windowManager.defaultDisplay.getMetrics(metrics)
        bottomSheetBehavior.setPeekHeight((metrics.heightPixels * 5 / 6))

    }

    // Hides the keyboard, fades the toolbar and outside area out over 100 ms, and finishes only in
    // the end action, so the fade is seen before the exit transition.
    private fun animateOutAndFinish() {
        hideKeyboard()

        val animation = com.github.florent37.kotlin.pleaseanimate.please(100L, AccelerateDecelerateInterpolator()) {
            animate(toolbar_create_service).toBe{ alpha(0f) }
            animate(touch_outside).toBe{ alpha(0f) }
        }
        animation.start()
        animation.withEndAction {
            window.exitTransition = null
            supportFinishAfterTransition()
            ActivityTransitions.overrideSlideDownTransition(this)
        }

    }

    // Runs only when some view has focus; that view's window token is used to close the soft
    // keyboard.
    private fun hideKeyboard() {
        val view = this.currentFocus
        if (view != null) {
            val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }



    // Maps a PanelState to the toggle icon, a corner-radius animation, and the behavior state.
    // COLLAPSED rounds the corners from 0 to 50, clears focus, and hides the keyboard. EXPANDED
    // squares the corners from 50 to 0 and sets the status bar and toolbar to the final white at
    // fraction 1. The sheet callback calls back into this method, so one change can make it run
    // more than once. Other states do nothing.
    fun setSheetState(state: PanelState) {

        when (state) {
            PanelState.COLLAPSED -> {

                LogUtils.logger.log("BottomSheetBehavior.STATE_COLLAPSED")
                ekn_sheet_toggle.setState(1, true)
                // Clears focus from the whole window, so the name field's focus listener does not
                // re-expand a collapsed sheet.
                if (window != null) {
                    val currentFocus = window!!.decorView
                    if (currentFocus != null) {
                        currentFocus.clearFocus()
                    }
                }

                ViewUtils.animateCornerRadius(bottom_sheet, 0f, 50f)

                hideKeyboard()
                BottomSheetBehavior.from(bottom_sheet).state = BottomSheetBehavior.STATE_COLLAPSED

                // To clear focus from input view globally.
                window.decorView.clearFocus()
            }
            PanelState.EXPANDED -> {
                LogUtils.logger.log("BottomSheetBehavior.STATE_EXPANDED")
                ekn_sheet_toggle.setState(0, true)
                ViewUtils.animateCornerRadius(bottom_sheet, 50f, 0f)
                BottomSheetBehavior.from(bottom_sheet).state = BottomSheetBehavior.STATE_EXPANDED

                ViewUtils.animateStatusBarAndView(
                    window, toolbar_create_service, mOverlayColor, mWhiteColor,
                    null, 1f)

            }
            else -> {
            }
        }
    }



    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        //////////////////
        // animation을 바로 작동하게 하기 위해서 On 해주고 바로 transform 사용해야 함. setContentView() 선언 이후에는 적용이 안됨
        //////////////////
        window.requestFeature(android.view.Window.FEATURE_CONTENT_TRANSITIONS)
        // Runs only when the intent carries transformation parameters, and runs before
        // super.onCreate.
        args.transitionLayout?.let { com.skydoves.transformationlayout.TransformationCompat.onTransformationEndContainer(this, it as TransformationLayout.Params) }

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_event)


        // Gives the card the shared-element name that the enter transition matches on.
        popup_event.transitionName = "transitionCard"
        HeightAnimator.start(this)
        // The sheet is sized and its listeners installed before the first expand, so setSheetState
        // has its colors and the callback is in place.
        configureSheetHeight()
        setupListeners(null)

        setSheetState(PanelState.EXPANDED)
        backBtn.expandTouchArea(120)
        backBtn.setSafeOnClickListener {
            exitWithAnimation()
        }

        mGlideRequestManager = Glide.with(this)


        // On API 23 and later the toolbar is marked selected whenever the scroll view is not at
        // its top, that is, it can still scroll up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener { _: View?, _: Int, _: Int, _: Int, _: Int ->
                toolbar_create_service.isSelected = scrollView.canScrollVertically(-1)
            }
        }

        backBtn.setSafeOnClickListener {
            animateOutAndFinish()
        }

        val salon = App.getCurrentSalonPair().salon
        val salonKey = App.getCurrentSalonPair().key

        // A missing intent event becomes a blank Event, so the rest of onCreate always has a
        // non-null event to read.
        args.shareEvent.event?.let {
            event = it
        } ?: run{
            event = Event()
        }
        // Services come from the values of the event's map, in the map's iteration order.
        // adapterItems starts empty because onCreate runs once per instance.
        services.clear()
        if(event.services?.values != null){
            services.addAll(event.services?.values!!)
        }
        adapterItems.addAll(services)

        ticketServices.clear()
        if(event.ticket_service_list != null){
            ticketServices.addAll(event.ticket_service_list!!)
        }
        adapterItems.addAll(ticketServices)

        event.services?.forEach {
            LogUtils.logger.log("ShareEditActivity : services : ${it.value.name}")
        }
        event.ticket_service_list?.forEach {
            LogUtils.logger.log("ShareEditActivity : ticket_service_list : ${it.name}")
        }

        // The adapter shows services and ticket services together, in the order of adapterItems.
        mDesignerAdapter = ReceiptAdapter(adapterItems, this, ChargeType.SERVICE)

        serviceList.adapter = mDesignerAdapter


        // These switches are checked before populateDetails attaches their listeners, so the
        // listeners do not run for these first values.
        hide_Switch_price.isChecked = true
        hide_Switch_memo.isChecked = true



        // populateDetails needs the adapter and the Glide manager, which are both set above.
        populateDetails()
        setSheetState(PanelState.EXPANDED)

    }



    override fun onDestroy() {
        super.onDestroy()


        // The same exit steps run in animateOutAndFinish and exitWithAnimation; here they run only
        // when the activity is neither finishing nor being recreated.
        if (!isFinishing && !isChangingConfigurations) {
            window.exitTransition = null
            supportFinishAfterTransition()
            ActivityTransitions.overrideSlideDownTransition(this)
        }
    }

    // The first back press (repeatCount 0) is consumed and routed to exitWithAnimation;
    // Build.VERSION.SDK is parsed as an integer for the version check.
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (Integer.parseInt(Build.VERSION.SDK) > 5
            && keyCode == KeyEvent.KEYCODE_BACK
            && event.repeatCount == 0) {
            LogUtils.logger.log("onKeyDown Called")
            exitWithAnimation()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
    // A collapsed sheet gets its corners rounded again when the activity resumes; an expanded
    // sheet is left as it is.
    override fun onResume() {
        super.onResume()

        if (BottomSheetBehavior.from(bottom_sheet).state != BottomSheetBehavior.STATE_EXPANDED) {
            if (BottomSheetBehavior.from(bottom_sheet).state == BottomSheetBehavior.STATE_COLLAPSED) {
                ViewUtils.animateCornerRadius(bottom_sheet, 0f, 50f)
            }
        }

    }

    // Gets only touches that no view consumed. Returning true on ACTION_DOWN keeps the rest of the
    // gesture coming here, but those later events return false.
    override fun onTouchEvent(e: MotionEvent): Boolean {
        val action = e.action
        when (action){
            MotionEvent.ACTION_DOWN -> {
                mTouchX = e.x.toInt()
                mTouchY = e.y.toInt()
                LogUtils.logger.log("onTouchEvent : (${mTouchX}, ${mTouchY})")
                return true
            }
            else -> return false
        }
    }

    // Unlike animateOutAndFinish, this sets the pending transition first, fades only the outside
    // area, and leaves the keyboard alone; both finish in the animation's end action.
    fun exitWithAnimation(){
        super.overridePendingTransition(
            R.anim.slide_up_exit_designer,
            R.anim.slide_up_exit_designer,
        )

        val animation = com.github.florent37.kotlin.pleaseanimate.please(100L, AccelerateDecelerateInterpolator()) {
            animate(touch_outside).toBe{ alpha(0f) }
        }
        animation.start()
        animation.withEndAction {
            window.exitTransition = null
            supportFinishAfterTransition()
            ActivityTransitions.overrideSlideDownTransition(this)
        }

    }



    // Fills the card from the intent arguments and the event, and wires the name, price, memo and
    // share controls.
    private fun populateDetails() {
        ViewUtils.animateCornerRadius(popup_event, 32f, 32f)

        var customerForamttedName: String? = ""

        args.shareEvent.customer?.let { customer ->

            ViewUtils.loadPersonAvatar(customer, customerProfile, mGlideRequestManager)

            // The salon setting picks the name: no_name hides the name views and unchecks the
            // switch, display_name uses display_name with name as the fallback when it is null or
            // empty, and any other value uses name.
            if (App.getCurrentSalonPair().salon.setting.customer_name_render_type == NameDisplayMode.no_name.name) { //표시안하기
                customerAndDesignerName_customer.visibility = View.GONE
                customerAndDesignerName_x.visibility = View.GONE
                // The name switch listener is attached further down, so this unchecking does not
                // change the input's enabled state or the name views.
                hide_Switch.isChecked = false
            } else if (App.getCurrentSalonPair().salon.setting.customer_name_render_type == NameDisplayMode.display_name.name) {
                var nameToDisplay: String?
                if (customer.display_name.isNullOrEmpty()) {
                    nameToDisplay = customer.name
                } else {
                    nameToDisplay = customer.display_name!!
                }
                customerForamttedName = nameToDisplay
                hide_Switch.isChecked = true
            } else {
                customerForamttedName = customer.name
                hide_Switch.isChecked = true
            }
            customerAndDesignerName_customer.text = customerForamttedName
            input_name_for_share.setText(customerForamttedName)
            TextStyler(null, FontWeight.LIGHT, customerAndDesignerName_customer)
        }


        /////////////////////
        //// 이름 변경 구현
        input_name_for_share.addTextChangedListener(object : TextWatcher {
            // Each edit is copied to the card label and its styling is applied again.
            override fun afterTextChanged(editable: Editable?) {
                if (editable != null) {

                    if (editable.toString() != null) {
                        customerAndDesignerName_customer.text = editable
                        TextStyler(null, FontWeight.LIGHT, customerAndDesignerName_customer)

                    }
                }
            }

            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }
        })
        /////////////////////
        //// 이름 표시 switch
        hide_Switch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked == false) {
                // Unchecking disables the input and hides both name views; checking shows them and
                // rebuilds the label.
                input_name_for_share.isEnabled = false
                customerAndDesignerName_customer.visibility = View.GONE
                customerAndDesignerName_x.visibility = View.GONE
            } else {
                input_name_for_share.isEnabled = true
                customerAndDesignerName_customer.visibility = View.VISIBLE
                customerAndDesignerName_x.visibility = View.VISIBLE
                // The current input text is used if it is not empty; otherwise the name chosen
                // above is kept.
                if (!input_name_for_share.getText().isNullOrEmpty()) {
                    customerForamttedName = input_name_for_share.getText().toString()
                }
                customerAndDesignerName_customer.text = customerForamttedName
                TextStyler(null, FontWeight.LIGHT, customerAndDesignerName_customer)
            }
        }
        /////////////////////
        //// 가격 표시 switch
        hide_Switch_price.setOnCheckedChangeListener { buttonView, isChecked ->
            mDesignerAdapter?.updateShowPrices(isChecked)
            // The adapter is told whether to show prices and is then redrawn in full; the total
            // price view is shown or hidden to match.
            mDesignerAdapter?.notifyDataSetChanged()
            if (isChecked) {
                servicePrice.visibility = View.VISIBLE
            } else {
                servicePrice.visibility = View.GONE
            }
        }

        /////////////////////
        //// 메모 표시 switch
        hide_Switch_memo.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                // Shows or hides the whole memo block, not only the memo text.
                poptip_memo_layout.visibility = View.VISIBLE
            } else {
                poptip_memo_layout.visibility = View.GONE
            }
        }
        // Without an employee, the designer avatar and name are not set here.
        args.shareEvent.employee?.let { employee ->
            ViewUtils.loadPersonAvatar(employee, designerProfile, mGlideRequestManager)
            customerAndDesignerName_designer.text = employee.name
        }


        val beginCalendar = DateFormatter2().toCalendar(event.begin_at)
        val endCalendar = DateFormatter2().toCalendar(event.end_at)
        // begin_at and end_at are treated as seconds and multiplied by 1000 to get milliseconds.
        // The date pattern gives year, abbreviated month, day and weekday name in the default
        // locale.
        val bookingDate = DateFormatter().formatDateWithDefaultLocale((event.begin_at * 1000).toLong(), "yyyy.MMM.d.EEEE")
        val beginTime = DateFormatter().formatDateWithDefaultLocale((event.begin_at * 1000).toLong(), DateFormatter().getTimeFormat(this, true))
        val endTime = DateFormatter().formatDateWithDefaultLocale((event.end_at * 1000).toLong(), DateFormatter().getTimeFormat(this, true))
        bookingDateString2.setText(bookingDate)
        // Shown as "begin ~ end (duration)", with the duration taken from the two calendars.
        bookingTimeString2.setText(
            "$beginTime ~ $endTime (${DateFormatter2().getDurationText(beginCalendar, endCalendar, this)})"
        )

        // The price comes from the intent's event rather than the event field, so it shows 0.0
        // when the intent has no event.
        servicePrice.setText(
            ViewUtils.formatCurrency(
                args.shareEvent.event?.predictCheckoutPrice() ?: 0.0
            )
        )

        // An empty memo or one equal to the placeholder text hides the memo view. Unchecking the
        // switch then runs its listener, which was checked in onCreate, and hides the memo layout.
        // Otherwise setChecked(true) changes nothing and the memo text is set.
        if((args.shareEvent.memo.isNullOrEmpty()) || (args.shareEvent.memo == getString(
                R.string.placeholder_Type_event_memo))){
            pop_memo.visibility = View.GONE
            hide_Switch_memo.setChecked(false)
        } else{
            hide_Switch_memo.setChecked(true)
            pop_memo.setText(args.shareEvent.memo)
        }

        event_status.setText(args.shareEvent.eventStatus)

        //특정 날짜를 기준으로 예약시간과 방문시간에 따른 Label 'Status' 표시
        if (
            (event.begin_at * 1000 > org.joda.time.DateTimeUtils.currentTimeMillis())
            && (event.end_at * 1000 > org.joda.time.DateTimeUtils.currentTimeMillis())
        ) {
            // Both times in the future means upcoming. A start before now with an end at or after
            // now means in progress. Anything else falls to the last branch, including a start
            // exactly equal to now. Example: now 1000 s, begin 900, end 1100 gives the second
            // tint.
            event_status.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.license_normal_color))
        } else if (
            (event.begin_at * 1000 < org.joda.time.DateTimeUtils.currentTimeMillis())
            && (event.end_at * 1000 >= org.joda.time.DateTimeUtils.currentTimeMillis())
        ) {
            event_status.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.colorTodayTab))
        } else {
            event_status.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.secondaryTextColor))
        }

        // 글씨체
        TextStyler(null, FontWeight.LIGHT, customerAndDesignerName_customer)
        // Each TextStyler is created only to apply a font weight to its view; the object is not
        // kept.
        TextStyler(null, FontWeight.LIGHT, customerAndDesignerName_x)
        TextStyler(null, FontWeight.LIGHT, customerAndDesignerName_designer)

        TextStyler(null, FontWeight.BOLD, bookingDateString2)
        TextStyler(null, FontWeight.LIGHT, bookingTimeString2)
        TextStyler(null, null, event_status)

        TextStyler(null, null, pop_memo)
        TextStyler(null, null, serviceFeeText)
        TextStyler(null, FontWeight.LIGHT, servicePrice)


        // Sharing expands the sheet first, then captures popup_event 300 ms later. The file name
        // is the trimmed customer name, or the salon name when there is no customer, followed by
        // the event start stamp and the current stamp. The result is only logged.
        ll_share?.setSafeOnClickListener {
            // 캡처
            setSheetState(PanelState.EXPANDED)
            Handler().postDelayed({
                val name = args.shareEvent.customer?.name ?: App.getCurrentSalonPair().salon.name
                ViewUtils.captureScreenshot(
                    this,
                    popup_event,
                    lct_main,
                    "SalonEvent",
                    "${name.trim()}_${ViewUtils.formatFileTimestamp(event.begin_at)}_${ViewUtils.formatFileTimestamp(DateFormatter2().getNowSeconds())}.png",
                    object : ResultCallback{
                        override fun onResult(isSuccessful: Boolean, obj: Any?) {
                            val logMessage = if (isSuccessful) {
                                "Popup : getScreenshot : Result : Success"
                            } else {
                                "Popup : getScreenshot : Result : Fail"
                            }
                            LogUtils.logger.log(logMessage)
                        }
                    }
                )
            }, 300)
        }

    }

}
