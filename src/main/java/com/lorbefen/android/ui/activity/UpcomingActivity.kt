/*
 * Shows a bottom-sheet screen where an employee reads a localized upcoming-feature message and
 * sets a consent checkbox for the kko_alim_talk channel, then sends that choice to a cloud
 * function. onCreate sizes and locks the sheet, wires drag, keyboard and focus callbacks through
 * initViews, and, when the intent's employee key is non-empty, loads the message and the current
 * consent through loadUpcomingName and initUi. setSheetState moves the sheet between expanded and
 * collapsed and keeps the expand icon, corner radius, keyboard and status-bar colors in step, and
 * most listeners route through it. Leaving goes through animateAndFinish or closeWithTransition,
 * which fade the dim overlay before finishing; a successful save either opens SalonMainActivity or
 * closes.
 */
package com.lorbefen.android.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import com.bumptech.glide.Glide
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.data.CloudFunctionCaller
import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.FirebaseInterface
import com.lorbefen.android.emojiPicker.Helper.EmojiconTextView
import com.lorbefen.android.model.EmployeeExternalAlarmSetting
import com.lorbefen.android.model.Salon
import com.lorbefen.android.model.callUpdateEmployeeExternalAlarmReq
import com.lorbefen.android.ui.SalonMainActivity
import com.lorbefen.android.ui.salons.SalonListActivity
import com.lorbefen.android.utils.ActivityTransitions
import com.lorbefen.android.utils.ChannelType
import com.lorbefen.android.utils.EntrySource
import com.lorbefen.android.utils.FontWeight
import com.lorbefen.android.utils.HeightAnimator
import com.lorbefen.android.utils.LockableBottomSheetBehavior
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.PanelState
import com.lorbefen.android.utils.ResultCallback
import com.lorbefen.android.utils.SmoothCheckBox
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.UpcomingArgs
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.setSafeOnClickListener
import com.lorbefen.android.utils.toast
import com.github.zagum.expandicon.ExpandIconView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

/**
 * Every view lookup is by id on each call, so these methods must run only after setContentView in
 * onCreate.
 */
class UpcomingActivity : BaseActivity() {

    init {
        Salon()
    }

    /**
     * Parsed from the launch intent on first access and reused; salon, employee and entry type all
     * come from here.
     */
    private val args: UpcomingArgs by lazy { UpcomingArgs.READER.fromIntent(intent) }

    /**
     * Set only on ACTION_DOWN in onTouchEvent and used only for logging.
     */
    private var touchX: Int = 0
    private var touchY: Int = 0

    /**
     * Latest offset from onSlide; the delayed runnable there compares it with the offset captured
     * when it was posted to tell the drag direction.
     */
    private var slideOffset = 0f
    /**
     * Both colors are filled in initViews and read by setSheetState(EXPANDED), so initViews must
     * run before the first expand.
     */
    private var idleColor: Int = 0
    private var dimColor: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upcoming)
        HeightAnimator.start(this)

        // The sheet's peek height and swipe lock are set before the callbacks are added and before
        // any state change in this method.
        configureBottomSheet()
        initViews()

        findViewById<ImageView>(R.id.backBtn).let {
            // Widens the tap area of the back icon by 120 as passed to ViewUtils.expandTouchArea.
            ViewUtils.expandTouchArea(it, 120)
            // close 버튼 클릭
            it.setSafeOnClickListener { closeWithTransition() }
        }

        Glide.with(this)

        // View.setOnScrollChangeListener exists from API 23, so older devices skip this toolbar
        // update.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val scrollView = findViewById<NestedScrollView>(R.id.nested_scroll_view)
            scrollView.setOnScrollChangeListener(View.OnScrollChangeListener { _, _, _, _, _ ->
                val container = findViewById<ConstraintLayout>(R.id.toolbar_create_service)
                // Selected while the content can still scroll up, that is, away from the top; back
                // at the top canScrollVertically(-1) is false and the flag clears.
                container.isSelected = scrollView.canScrollVertically(-1)
            })
        }

        // From onboarding the back button is hidden and initViews makes the sheet non-draggable,
        // so a successful confirm is the way out.
        if (args.type == EntrySource.FROM_ONBOARDING) {
            findViewById<ImageView>(R.id.backBtn).visibility = View.GONE
            // Needs a live SalonListActivity; the !! throws if getInstance returns null.
            SalonListActivity.getInstance()!!.finish()
        }

        App.currentSalonPair.salon
        App.currentSalonPair.key

        val employeeKey = args.employee.key

        // Without an employee key the message and consent are never loaded, and because initUi
        // attaches the confirm handler, the confirm button does nothing.
        if (!employeeKey.isNullOrEmpty()) {
            loadUpcomingName()
            initUi()
        }

        // On layouts where landscape is allowed the sheet and completion container get a fixed 700
        // dp width and start collapsed at the peek height with rounded corners; elsewhere the
        // sheet opens fully.
        if (ViewUtils.isLandscapeAllowed(resources)) {
            setFullWidth(findViewById(R.id.bottom_sheet))
            setFullWidth(findViewById(R.id.complete_container_Layout))
            setSheetState(PanelState.COLLAPSED)
            ViewUtils.animateCornerRadius(findViewById<FrameLayout>(R.id.bottom_sheet), 0f, 50f)
        } else {
            setSheetState(PanelState.EXPANDED)
        }
    }

    /**
     * onClose, when given, is called with true every time the sheet reaches STATE_EXPANDED;
     * onCreate passes none.
     */
    private fun initViews(onClose: ResultCallback? = null) {

        dimColor = ViewUtils.getColorCompat(this, R.color.backgroundBlackAlphaDarker)

        idleColor = ViewUtils.getColorCompat(this, R.color.brightWarmGray)

        // After 500 ms the dim overlay is shown and faded to full opacity over another 500 ms, so
        // it is fully dark about one second after start.
        Handler().postDelayed({
            findViewById<View>(R.id.touch_outside).visibility = View.VISIBLE
            com.github.florent37.kotlin.pleaseanimate.please(500L, AccelerateDecelerateInterpolator()) {
                animate(findViewById<View>(R.id.touch_outside)).toBe{ alpha(1f) }
            }.start()
        }, 500L)

        //Focus status
        findViewById<TextView>(R.id.input_name_for_share).onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    // Focusing the text field forces the sheet fully open.
                    setSheetState(PanelState.EXPANDED)
                } else {
                    findViewById<TextView>(R.id.input_name_for_share).clearFocus()
                }
            }

        // Acts only when SalonMainActivity.isSalonMainVisible(this) is true, and only on the
        // keyboard appearing; hiding it changes nothing.
        net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent.setEventListener(this) { isShown ->
            if (SalonMainActivity.isSalonMainVisible(this)) {
                LogUtils.log("KeyboardVisibilityEvent : isShown : $isShown")
                if (isShown) {
                    setSheetState(PanelState.EXPANDED)
                    BottomSheetBehavior.from(findViewById<FrameLayout>(R.id.bottom_sheet))
                        .setState(BottomSheetBehavior.STATE_EXPANDED)
                }
            }
        }

        //close button of view
        findViewById<ExpandIconView>(R.id.expand_icon).setState(1, true)
        // Tapping the dimmed area outside the sheet runs the fade-and-finish path, which also
        // hides the keyboard.
        findViewById<View>(R.id.touch_outside).setSafeOnClickListener {
            animateAndFinish()
        }
        // status bar color
        val colorIdle = ViewUtils.getColorCompat(this, R.color.statusBarBackgroundDarker)
        // onSlide blends the status bar and toolbar between these two colors by the live offset,
        // while setSheetState uses the dimColor and idleColor fields at fraction 1.
        val colorDim = ViewUtils.getColorCompat(this, R.color.brightWarmGray)
        // Detect when the user drags the bottom sheet
        if (args.type == EntrySource.FROM_ONBOARDING) {
            // In onboarding mode the sheet can be neither dragged nor hidden, and no callback is
            // registered, so drag-driven icon and color updates never run.
            BottomSheetBehavior.from(findViewById<FrameLayout>(R.id.bottom_sheet)).setDraggable(false)
            BottomSheetBehavior.from(findViewById<FrameLayout>(R.id.bottom_sheet)).setHideable(false)
        } else {
            BottomSheetBehavior.from(findViewById<FrameLayout>(R.id.bottom_sheet))
                .addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {

                    // Each sheet state is mirrored through setSheetState, which sets the behavior
                    // to the same state it has just reached.
                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                        when (newState) {
                            BottomSheetBehavior.STATE_EXPANDED -> {
                                setSheetState(PanelState.EXPANDED)
                                onClose?.onResult(true, null)
                            }

                            BottomSheetBehavior.STATE_COLLAPSED -> setSheetState(PanelState.COLLAPSED)

                            BottomSheetBehavior.STATE_HIDDEN -> {
                                // Dragging the sheet fully down finishes the screen with the same
                                // fade as tapping outside.
                                animateAndFinish()

                            }
                        }
                    }

                    override fun onSlide(bottomSheet: View, newOffset: Float) {
                        // BottomSheetBehavior reports offsets from -1 (hidden) through 0
                        // (collapsed) to 1 (expanded).
                        slideOffset = newOffset
                        // update icon state
                        Handler().postDelayed({
                            // Difference between the newest offset and this call's offset, scaled
                            // by 10 and clamped to [-1, 1]: rising 0.40 to 0.55 gives 1.5, clamped
                            // to 1; falling 0.40 to 0.35 gives -0.5.
                            var offset = ((slideOffset - newOffset) * 10).toFloat()
                            if (offset > 1) {
                                offset = 1F
                            } else if (offset < -1) {
                                offset = -1F
                            }

                            // Applied only if the user is still dragging 150 ms later; fraction
                            // 0.5 + 0.5 * offset turns 1 into 1.0, -0.5 into 0.25 and no movement
                            // into 0.5.
                            if (BottomSheetBehavior.from(findViewById<FrameLayout>(R.id.bottom_sheet)).state ==
                                BottomSheetBehavior.STATE_DRAGGING
                            ) {
                                findViewById<ExpandIconView>(R.id.expand_icon).setFraction(
                                    0.5f + 0.5f * offset,
                                    false
                                )
                            }
                        }, 150L)
                        LogUtils.log("onSlide : $newOffset -> ${(1 * newOffset * 100)} %")
                        // Runs on every slide frame, so the status bar and toolbar colors follow
                        // the finger rather than a fixed animation.
                        ViewUtils.animateStatusBarAndView(
                            window,
                            findViewById(R.id.toolbar_create_service),
                            colorIdle, colorDim, null, newOffset
                        )
                    }
                })
        }
    }

    /**
     * Sets how far the sheet rises when collapsed and locks it against swipes before any state is
     * applied.
     */
    private fun configureBottomSheet() {

        val bottomSheetBehavior = BottomSheetBehavior.from(findViewById<FrameLayout>(R.id.bottom_sheet))

        (BottomSheetBehavior.from(findViewById<FrameLayout>(R.id.bottom_sheet))
                as LockableBottomSheetBehavior<FrameLayout>).setSwipeEnabled(false)
        bottomSheetBehavior.setGestureInsetBottomIgnored(true)

        val hasSoftKeys = ViewUtils.hasSoftKeys(this)
        ViewUtils.scaleDpToPx(16f, this)
        ViewUtils.scaleDpToPx(52f, this)
        val metrics: DisplayMetrics
        if (!hasSoftKeys) {
            metrics = DisplayMetrics()
        } else {
            metrics = DisplayMetrics()
        }
        // The metrics are filled from the default display, so the peek height depends on the full
        // display height.
        window.windowManager.defaultDisplay.getMetrics(metrics)

        // Multiplies before dividing in integer math: a 2400 px display gives 12000 / 6 = 2000 px,
        // a 1000 px one gives 5000 / 6 = 833 px.
        bottomSheetBehavior.setPeekHeight(metrics.heightPixels * 5 / 6)
    }

    /**
     * Hides the keyboard first, then fades both the toolbar and the dim overlay over 100 ms before
     * finishing with a slide-down.
     */
    private fun animateAndFinish() {
        hideKeyboard()

        val anim = com.github.florent37.kotlin.pleaseanimate.please(100L, AccelerateDecelerateInterpolator()) {
            animate(findViewById<ConstraintLayout>(R.id.toolbar_create_service)).toBe{ alpha(0f) }
            animate(findViewById<View>(R.id.touch_outside)).toBe{ alpha(0f) }
        }
        anim.start()
        anim.withEndAction {
            // The window exit transition is cleared before finishing, and the slide-down override
            // is applied right after.
            window.exitTransition = null
            supportFinishAfterTransition()
            ActivityTransitions.overrideSlideDownTransition(this)
        }
    }

    /**
     * Used by the back key and by a successful save outside the salon-list and onboarding flows;
     * unlike animateAndFinish it fades only the dim overlay and leaves the keyboard and toolbar
     * alone.
     */
    fun closeWithTransition() {
        overridePendingTransition(R.anim.slide_up_exit_designer, R.anim.slide_up_exit_designer)
        // dim만 페이드
        val anim = com.github.florent37.kotlin.pleaseanimate.please(100L, AccelerateDecelerateInterpolator()) {
            animate(findViewById<View>(R.id.touch_outside)).toBe{ alpha(0f) }
        }
        anim.start()
        anim.withEndAction {
            window.exitTransition = null
            supportFinishAfterTransition()
            ActivityTransitions.overrideSlideDownTransition(this@UpcomingActivity)
        }
    }

    /**
     * Does nothing when no view has focus, since the keyboard is hidden through the focused view's
     * window token.
     */
    private fun hideKeyboard() {
        currentFocus?.let { view ->
            val inputMethodManager =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * Sets the view to a fixed width of 700 dp converted to pixels; the view's layout params must
     * be CoordinatorLayout.LayoutParams or the cast throws.
     */
    private fun setFullWidth(root: ViewGroup) {
        val lp = root.layoutParams as CoordinatorLayout.LayoutParams
        lp.width = ViewUtils.dpToPx(700, this)
        root.layoutParams = lp
    }

    /**
     * Hands the salon and employee on to SalonMainActivity, each both as a model and as its key,
     * then closes this screen and any salon list.
     */
    fun openSalonMain() {
        val intent = Intent(this, SalonMainActivity::class.java)

        intent.putExtra("SALON_MODEL", args.salon)
        intent.putExtra("SALON_KEY", args.salon.key)
        intent.putExtra("EMPLOYEE_MODEL", args.employee)
        intent.putExtra("EMPLOYEE_KEY", args.employee.key)

        intent.flags =
            Intent.FLAG_ACTIVITY_CLEAR_TOP //기존에 만들어진 것 위로 끌어다 놓는다는 플래그

        // Started before finishing, so the new activity is already launching when this one and the
        // salon list go away.
        this.startActivity(intent)

        // 기존 살롱리스트를 참조하여 살롱리스트를 닫는다.
        SalonListActivity.getInstance()?.finish()
        this.finish()
    }

    /**
     * EXPANDED squares the corners, opens the sheet and applies the status-bar colors at fraction
     * 1; COLLAPSED clears focus, rounds the corners, hides the keyboard and lowers the sheet; any
     * other PanelState is ignored.
     */
    fun setSheetState(state: PanelState) {

        when (state) {
            PanelState.EXPANDED -> {
                LogUtils.log("BottomSheetBehavior.STATE_EXPANDED")
                // Icon state 0 is used for the expanded sheet and 1 for the collapsed one,
                // matching the initial setState(1, true) in initViews.
                findViewById<ExpandIconView>(R.id.expand_icon).setState(0, true)
                ViewUtils.animateCornerRadius(findViewById<FrameLayout>(R.id.bottom_sheet), 50f, 0f)
                BottomSheetBehavior.from(findViewById<FrameLayout>(R.id.bottom_sheet))
                    .setState(BottomSheetBehavior.STATE_EXPANDED)
                ViewUtils.animateStatusBarAndView(
                    window,
                    findViewById(R.id.toolbar_create_service),
                    dimColor, idleColor, null, 1f
                )
            }
            PanelState.COLLAPSED -> {
                LogUtils.log("BottomSheetBehavior.STATE_COLLAPSED")
                findViewById<ExpandIconView>(R.id.expand_icon).setState(1, true)
                // Clearing focus also fires the text field's focus listener with hasFocus false,
                // which only clears focus again and does not reopen the sheet.
                window?.decorView?.clearFocus()
                ViewUtils.animateCornerRadius(findViewById<FrameLayout>(R.id.bottom_sheet), 0f, 50f)
                hideKeyboard()
                BottomSheetBehavior.from(findViewById<FrameLayout>(R.id.bottom_sheet))
                    .setState(BottomSheetBehavior.STATE_COLLAPSED)
                window.decorView.clearFocus()
            }
            else -> Unit
        }
    }

    /**
     * Public wrapper so the confirm handler and callbacks can show a short message.
     */
    fun showToast(event: String) {
        toast(event)
    }

    /**
     * Consumes only ACTION_DOWN, storing and logging its coordinates; every other action returns
     * false and is left unhandled.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action != MotionEvent.ACTION_DOWN) {
            return false
        }
        touchX = event.x.toInt()
        touchY = event.y.toInt()

        LogUtils.log("onTouchEvent : ($touchX, $touchY)")
        return true
    }

    /**
     * On return to the screen a collapsed sheet gets its rounded corners again; expanded and other
     * states are left as they are.
     */
    override fun onResume() {
        super.onResume()
        if (BottomSheetBehavior.from(findViewById<FrameLayout>(R.id.bottom_sheet)).state != BottomSheetBehavior.STATE_EXPANDED) {
            if (BottomSheetBehavior.from(findViewById<FrameLayout>(R.id.bottom_sheet)).state == BottomSheetBehavior.STATE_COLLAPSED) {
                ViewUtils.animateCornerRadius(findViewById<FrameLayout>(R.id.bottom_sheet), 0f, 50f)
            }
        }
    }

    /**
     * The first back press closes with the dim fade and consumes the event; held-key repeats have
     * repeatCount above 0 and fall through to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (Integer.parseInt(Build.VERSION.SDK) > 5
            && keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0
        ) {
            LogUtils.log("onKeyDown Called")
            closeWithTransition()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
        window.exitTransition = null
        supportFinishAfterTransition()
        ActivityTransitions.overrideSlideDownTransition(this@UpcomingActivity)
    }

    /**
     * Reads the locale-specific message once, with no further updates, and puts it into the text
     * field; a null reference skips the read.
     */
    fun loadUpcomingName() {

        val upcomingRef = DataService().upcommingFeatureMsgChildRef(ViewUtils.getLocaleCode())
        LogUtils.log("UpcomingActivity : upcomingRef :${ViewUtils.getLocaleCode()} -> ${upcomingRef?.toString()}")
        upcomingRef?.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(alarmDataSnapshot: DataSnapshot) {
                // A missing or non-string value leaves the field empty.
                val data = alarmDataSnapshot.value as? String

                LogUtils.log("UpcomingActivity : ${alarmDataSnapshot.value} -> $data")
                findViewById<TextView>(R.id.input_name_for_share).text = data
            }

            override fun onCancelled(error: DatabaseError) {

            }
        })
    }

    /**
     * Styles the popup and "NEW" labels on every call, while the consent read, text styling,
     * animations and confirm handler run only when the employee key is non-empty.
     */
    fun initUi() {

        ViewUtils.animateCornerRadius(findViewById<ConstraintLayout>(R.id.popup_event), 32f, 72f)
        ViewUtils.animateCornerRadius(findViewById<ConstraintLayout>(R.id.popup_event_inner), 32f, 72f)
        // The emoji shadow is applied only above API 23, that is, from API 24.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            findViewById<EmojiconTextView>(R.id.item_emoji2).setShadowLayer(
                30f, 0f, 20f,
                ViewUtils.getColor2(
                    findViewById<EmojiconTextView>(R.id.item_emoji2).context,
                    R.color.shadowEndColor
                )
            )
        }
        ViewUtils.setColoredText(
            "NEW", findViewById(R.id.text_comment_1),
            ContextCompat.getColor(this, R.color.colorTodayTab), FontWeight.BOLD, true
        )
        ViewUtils.setColoredText(
            "NEW", findViewById(R.id.text_comment_2),
            ContextCompat.getColor(this, R.color.colorTodayTab), FontWeight.BOLD, true
        )
        findViewById<SmoothCheckBox>(R.id.scb).setOnCheckedChangeListener(
            object : SmoothCheckBox.OnCheckedChangeListener {
                override fun onCheckedChanged(checkBox: SmoothCheckBox, isChecked: Boolean) {
                }
            }
        )
        LogUtils.log("UpcomingActivity : initUI() : employeeKey : ${args.employee.key}")
        // 안전 가드
        val key: String? = args.employee.key
        if (!key.isNullOrEmpty()) {
            // The checkbox ends up checked unless the stored setting is explicitly false: a failed
            // read or a null is_agree_receive both fall through to setChecked(true).
            FirebaseInterface(this).getEmployeeExternalAlarm(
                this,
                null,
                key,
                ChannelType.kko_alim_talk,
                object : ResultCallback {
                    override fun onResult(result: Boolean, value: Any?) {
                        LogUtils.log(
                            if (result) {
                                // With result true, value must be an EmployeeExternalAlarmSetting;
                                // the plain cast throws if it is null or any other type.
                                val model = value as EmployeeExternalAlarmSetting
                                LogUtils.log("UpcomingActivity : getEmployeeExternalAlarm : ${model?.is_agree_receive}")
                                if (model?.is_agree_receive == null) {
                                    "UpcomingActivity : is_agree_receive == null"
                                } else if (model != null && !model.is_agree_receive) {
                                    LogUtils.log("UpcomingActivity : is_agree_receive == false")
                                    findViewById<SmoothCheckBox>(R.id.scb).setChecked(
                                        false,
                                        true
                                    )
                                    // Returns before the shared setChecked(true) below, so only
                                    // the explicit false case leaves the box unchecked; the other
                                    // branches just yield the log text.
                                    return
                                } else {
                                    "UpcomingActivity : is_agree_receive == true"
                                }
                            } else {
                                "UpcomingActivity : RESULT FALSE"
                            }
                        )
                        findViewById<SmoothCheckBox>(R.id.scb).setChecked(
                            true,
                            true
                        )
                    }
                })

            TextStyler(null, FontWeight.TITLE, findViewById(R.id.upcoming_title))
            TextStyler(null, FontWeight.LIGHT, findViewById(R.id.upcoming_desc))
            TextStyler(null, FontWeight.BOLD, findViewById(R.id.hide_title))
            TextStyler(null, null, findViewById(R.id.input_name_for_share))
            TextStyler(null, null, findViewById(R.id.hide_price_title))

            TextStyler(null, FontWeight.BOLD, findViewById(R.id.saveButton))

            // Both "NEW" labels animate to full scale over 500 ms with quad easing; the first
            // one's 200 ms start delay makes them arrive one after the other.
            com.github.florent37.kotlin.pleaseanimate.please(500L, com.daasuu.ei.EasingInterpolator(com.daasuu.ei.Ease.QUAD_IN_OUT)) {
                animate(findViewById<TextView>(R.id.text_comment_1)).toBe{ scale(1f, 1f) }
            }.run {
                withStartDelay(200L)
                start()
            }
            com.github.florent37.kotlin.pleaseanimate.please(500L, com.daasuu.ei.EasingInterpolator(com.daasuu.ei.Ease.QUAD_IN_OUT)) {
                animate(findViewById<TextView>(R.id.text_comment_2)).toBe{ scale(1f, 1f) }
            }.start()

            // Checks the salon key and then the employee key, showing a toast and stopping at the
            // first one missing, before any request is built.
            findViewById<LinearLayout>(R.id.confirm_layout)?.setSafeOnClickListener {
                if (args.salon.key.isNullOrEmpty()) {
                    showToast("salon key is absent")
                    return@setSafeOnClickListener
                } else if (args.employee.key.isNullOrEmpty()) {
                    showToast("employee key is absent")
                    return@setSafeOnClickListener
                } else {
                    // The sheet is forced fully open before the request, so the progress bar
                    // passed below is shown on the expanded sheet.
                    setSheetState(PanelState.EXPANDED)
                    val callUpdateEmployeeExternalAlamaReq =
                        callUpdateEmployeeExternalAlarmReq().apply {
                            // Both keys were checked as non-empty above, so toString() yields the
                            // real key strings here.
                            salon_key = args.salon.key.toString()
                            employee_key = args.employee.key.toString()
                            channel_type = "kko_alim_talk"
                            // The request carries whatever the checkbox shows at tap time,
                            // including the value set by the consent read above.
                            is_agree = findViewById<SmoothCheckBox>(R.id.scb).isChecked
                        }

                    LogUtils.log("UpcomingActivity : Confirm : ${callUpdateEmployeeExternalAlamaReq.channel_type} -> ${callUpdateEmployeeExternalAlamaReq.is_agree}")

                    // The progress bar is handed to CloudFunctionCaller along with the request,
                    // and the result arrives through the callback.
                    CloudFunctionCaller(this).callUpdateEmployeeExternalAlarm(
                        this, findViewById<ProgressBar>(R.id.progress_bar),
                        callUpdateEmployeeExternalAlamaReq, object : ResultCallback {
                            override fun onResult(result: Boolean, value: Any?) {
                                if (result) {
                                    LogUtils.log("UpcomingActivity : Confirm -> SUCCESS! : args.mType :" + args.type + " ::: "
                                            + callUpdateEmployeeExternalAlamaReq.channel_type + " -> "
                                            + callUpdateEmployeeExternalAlamaReq.is_agree)
                                    // From the salon list or onboarding the user goes on to
                                    // SalonMainActivity; from other entry points the screen just
                                    // closes.
                                    if (args.type == EntrySource.FROM_SALON_LIST || args.type == EntrySource.FROM_ONBOARDING) {
                                        openSalonMain()
                                    } else {
                                        closeWithTransition()
                                    }
                                } else {
                                    LogUtils.log(
                                        "UpcomingActivity : Confirm -> FAIL! : " +
                                                callUpdateEmployeeExternalAlamaReq.channel_type +
                                                " -> " +
                                                callUpdateEmployeeExternalAlamaReq.is_agree
                                    )
                                    // A failed update keeps the screen open with the checkbox
                                    // unchanged, so the user can tap confirm again.
                                    showToast(getString(R.string.btn_Update_failed))
                                }
                            }
                        })
                }
            }
        }
    }
}
