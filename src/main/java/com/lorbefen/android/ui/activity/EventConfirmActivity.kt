/*
 * Shows a confirmation bottom sheet for a new reservation and saves it when the user confirms.
 * onCreate takes the salon from App.currentSalonPair and the designer, the optional customer and
 * the event from EventConfirmArgs. It fills in the avatars, names, date, time, services and
 * duration, then sends the save through FirebaseInterface.saveEvent2 tagged
 * ReservationEvent.created. The caller gets RESULT_OK with the "EVENT_KEY" and
 * "RESULT_NEW_EVENT_OK" extras on success and RESULT_CANCELED on failure, and the screen finishes
 * either way. setupBottomSheet sizes the sheet and opens it collapsed on tablets and expanded
 * elsewhere; applySheetState sets the icon, corners, status bar and overlay for each SheetState,
 * and the sheet callback feeds drags and state changes back into it.
 */
package com.lorbefen.android.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.RequestOptions
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.data.EventPairCallback
import com.lorbefen.android.data.FirebaseInterface
import com.lorbefen.android.data.ReservationEvent
import com.lorbefen.android.data.ScreenName
import com.lorbefen.android.model.Customer
import com.lorbefen.android.model.CustomerPair
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.Event
import com.lorbefen.android.model.EventPair
import com.lorbefen.android.model.Salon
import com.lorbefen.android.model.SalonPair
import com.lorbefen.android.ui.SalonMainActivity
import com.lorbefen.android.utils.CheckoutHelper
import com.lorbefen.android.utils.DateFormatter
import com.lorbefen.android.utils.DateFormatter2
import com.lorbefen.android.utils.EventConfirmArgs
import com.lorbefen.android.utils.FontWeight
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.SheetState
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.setSafeOnClickListener
import com.daasuu.ei.Ease
import com.daasuu.ei.EasingInterpolator
import com.github.florent37.kotlin.pleaseanimate.please
import com.github.zagum.expandicon.ExpandIconView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import de.hdodenhof.circleimageview.CircleImageView

class EventConfirmActivity : BaseActivity() {


    /**
     * Last slide offset that onSlide reported. The delayed task in onSlide compares it with the
     * offset captured when the task was posted, to tell which way the sheet is moving.
     */
    private var sheetOffset:Float = 0f
    /**
     * Set in setupBottomSheet. Only the tablet branch reads it, to size the sheet.
     */
    private var sheetFactor:Double = 0.0
    /**
     * These values can be read from outside but are written only in onCreate. The confirm button
     * sends them to the save as SalonPair, EventPair and CustomerPair.
     */
    var salon:Salon = Salon()
        private set
    var salonKey:String = ""
        private set
    var designer:Employee = Employee()
        private set
    var customer:Customer = Customer()
        private set
    var customerKey:String = ""
        private set
    var event:Event = Event()
        private set
    var eventKey:String = ""
        private set
    /**
     * Bound to the application context, so image loads follow the application's lifecycle rather
     * than this activity's. Assigned in onCreate before any load is posted.
     */
    lateinit var mGlideRequestManager: RequestManager

    /**
     * Lazy, so the intent is read once, on first use inside onCreate, when the activity already
     * has its intent.
     */
    private val intentArgs: EventConfirmArgs by lazy {
        EventConfirmArgs.READER.fromIntent(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.event_confirm)
        mGlideRequestManager = Glide.with(applicationContext)
        ViewUtils.setNavigationBarLightIcons(findViewById<TextView>(R.id.toolbarTitle))

        // The window must draw the system bar backgrounds for the navigationBarColor set in
        // setupBottomSheet to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }

        // The toolbar's setting controls are hidden here. The edit label is still set below even
        // though its container is gone.
        findViewById<ImageView>(R.id.settingBtn).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.settingTextBtnContainer).visibility = View.GONE

        with(findViewById<TextView>(R.id.settingTextBtn)) {
            text = getString(R.string.btn_Edit)
        }

        // Enlarges the back button's touch target. Going back finishes without setting a result.
        ViewUtils.expandTouchArea(findViewById<ImageView>(R.id.backBtn), 400)
        findViewById<ImageView>(R.id.backBtn).setSafeOnClickListener { finish() }

        with(findViewById<TextView>(R.id.toolbarTitle)) {
            text = getString(R.string.title_Confirm_reservation)
            TextStyler(null, FontWeight.TITLE, this)
        }

        // The salon comes from app-wide state, not from the intent, so App.currentSalonPair must
        // be set before this screen opens.
        salon = App.currentSalonPair.salon
        salonKey = App.currentSalonPair.key
        designer = intentArgs.employee
        val defaultDesigner = designer.key
        val customerArg = intentArgs.customer
        // A booking without a customer shows an empty customer.
        customer = customerArg ?: Customer()
        // An empty customerKey marks a booking with no customer. The save then receives null
        // instead of a CustomerPair.
        customerKey = customer.key ?: ""
        event = intentArgs.event
        // May be empty for an event that has no key yet. It is passed to the save unchanged.
        eventKey = event.key ?: ""

        if (designer.image_url != null && designer.image_url?.thumb ?: null != "") {
            // The load is posted to the view's queue so that it runs after the current layout
            // pass. The designer placeholder is shown while loading and on error.
            findViewById<CircleImageView>(R.id.designerImage).post {
                val options = RequestOptions()
                    .dontAnimate()
                    .placeholder(R.drawable.ic_person_container_designer)
                    .error(R.drawable.ic_person_container_designer)
                    .priority(Priority.HIGH)

                mGlideRequestManager.load(designer.image_url?.full)
                    .apply(options)
                    .transition(GenericTransitionOptions.with(R.anim.profile_anim))
                    .into(findViewById<CircleImageView>(R.id.designerImage))
            }
        } else {
            findViewById<CircleImageView>(R.id.designerImage).setImageResource(R.drawable.ic_person_container_designer)
        }

        // Only image_url.full is checked. A null image_url, or a null or empty full URL, falls
        // back to the generic person icon.
        if (customer.image_url != null){
            if (!customer.image_url!!.full.isNullOrEmpty()) {
                findViewById<CircleImageView>(R.id.customerImage).post {
                    val options = RequestOptions()
                        .dontAnimate()
                        .placeholder(R.drawable.ic_person_container)
                        .error(R.drawable.ic_person_container)
                        .priority(Priority.HIGH)

                    mGlideRequestManager.load(customer.image_url!!.full)
                        .apply(options)
                        .transition(GenericTransitionOptions.with(R.anim.profile_anim))
                        .into(findViewById<CircleImageView>(R.id.customerImage))
                }
            } else {
                findViewById<CircleImageView>(R.id.customerImage).setImageResource(R.drawable.ic_person_container)
            }
        } else {
            findViewById<CircleImageView>(R.id.customerImage).setImageResource(R.drawable.ic_person_container)
        }

        // - Without a customer name only the designer is shown.
        if (customer.name == null
                || customer.name.isNullOrEmpty()){

            with(findViewById<TextView>(R.id.customerAndDesignerName_designer)){
                text = designer.name
                // - Will align all rows center once no customer detail added
                textAlignment = View.TEXT_ALIGNMENT_CENTER
            }

            // With no customer name, the customer label and the "x" separator between the two
            // names are both removed.
            findViewById<TextView>(R.id.customerAndDesignerName_customer).visibility = View.GONE
            findViewById<TextView>(R.id.customerAndDesignerName_x).visibility = View.GONE
        } else {
            // Both names are shown with the separator between them.
            findViewById<TextView>(R.id.customerAndDesignerName_customer).text = customer.name
            findViewById<TextView>(R.id.customerAndDesignerName_designer).text = designer.name
        }

        val dateFormatter = DateFormatter()
        // begin_at is multiplied by 1000 before formatting, so it is held in seconds and the
        // formatter takes milliseconds. For example, 1700000000 becomes 1700000000000.
        val dateString:String = dateFormatter.formatDateWithDefaultLocale((event.begin_at * 1000).toLong(),
            "yyyy.MMM.d.EEEE")
        val timeString:String = DateFormatter().formatDateWithDefaultLocale((event.begin_at * 1000).toLong(),
            DateFormatter().getTimeFormat(this, true))

        findViewById<TextView>(R.id.bookingDateString).text = dateString
        findViewById<TextView>(R.id.bookingTimeString).text = timeString
        // Builds the service list text from the event's services.
        val serviceNames:String = CheckoutHelper().getServiceNames2(this, event)
        findViewById<TextView>(R.id.serviceMenuString).text = serviceNames

        val durationMinutes:Int = (event.end_at - event.begin_at).toInt()

        // The formatted duration is wrapped in parentheses, and the service name view is handed to
        // the formatter along with the number.
        findViewById<TextView>(R.id.serviceMenuDuration).text = "(" + DateFormatter2().formatMinutesDuration(durationMinutes,
            findViewById<TextView>(R.id.serviceMenuString)) + ")"

        findViewById<TextView>(R.id.confirmButton).setSafeOnClickListener {

            // The progress overlay appears while the save runs. On failure it is shown again as
            // hidden and re-enabled.
            findViewById<ConstraintLayout>(R.id.Progress).apply {
                isEnabled = false
                visibility = View.VISIBLE
            }

            // - Save Event
            FirebaseInterface(this@EventConfirmActivity).saveEvent2(
                                                                    object : EventPairCallback {
                                                                        // saveEvent2 receives this callback, the activity,
                                                                        // the salon, App.currentEmployeePair, the event,
                                                                        // ReservationEvent.created, and either the customer
                                                                        // pair or null when customerKey is empty.
                                                                        override fun onResult(
                                                                                ok: Boolean,
                                                                                pair: EventPair?
                                                                        ) {
                                                                            // On success the pair is treated as non-null. Its
                                                                            // key can differ from eventKey, which may have been
                                                                            // empty.
                                                                            if (ok) {
                                                                                setResult(
                                                                                    Activity.RESULT_OK,
                                                                                    Intent().apply {
                                                                                        // The caller reads the saved key under "EVENT_KEY"
                                                                                        // and the saved Event under "RESULT_NEW_EVENT_OK".
                                                                                        putExtra(
                                                                                            "EVENT_KEY",
                                                                                            pair!!.key
                                                                                        )
                                                                                        putExtra(
                                                                                            "RESULT_NEW_EVENT_OK",
                                                                                            pair.event
                                                                                        )
                                                                                    })
                                                                            } else {
                                                                                findViewById<ConstraintLayout>(R.id.Progress).apply {
                                                                                    isEnabled = true
                                                                                    visibility =
                                                                                            View.GONE
                                                                                }
                                                                                setResult(
                                                                                    Activity.RESULT_CANCELED
                                                                                )
                                                                            }
                                                                            // Runs in both branches, so a failed save also
                                                                            // closes the screen, with RESULT_CANCELED.
                                                                            finish()
                                                                        }
                                                                    },
                                                                    this,
                                                                    SalonPair(
                                                                            key = salonKey,
                                                                            salon = salon
                                                                    ),
                                                                    App.currentEmployeePair,
                                                                    EventPair(
                                                                            key = eventKey,
                                                                            event = event
                                                                    ),
                                                                    if (customerKey.isEmpty()) null else CustomerPair(
                                                                            key = customerKey,
                                                                            customer = customer
                                                                    ),
                                                                    ReservationEvent.created)
        }

        TextStyler(null, null,
            findViewById<TextView>(R.id.customerAndDesignerName_customer))
        TextStyler(null, null,
            findViewById<TextView>(R.id.customerAndDesignerName_designer))
        TextStyler(null, null,
            findViewById<TextView>(R.id.bookingDate))
        TextStyler(null, null,
            findViewById<TextView>(R.id.bookingDateString))
        TextStyler(null, null,
            findViewById<TextView>(R.id.bookingTimeString))
        TextStyler(null, null,
            findViewById<TextView>(R.id.serviceMenuTitle))
        TextStyler(null, null,
            findViewById<TextView>(R.id.serviceMenuString))
        TextStyler(null, null,
            findViewById<TextView>(R.id.serviceMenuDuration))

        // Runs last, after every field of the sheet has been filled.
        setupBottomSheet()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        // Logged on every resume with the current salonKey, including when the user returns from
        // another screen.
        App.logScreen(ScreenName.make_event, this, salonKey)
    }

    private fun setupBottomSheet() {
        // Fades the dimmed overlay in over 800 ms.
        please(800L, EasingInterpolator(Ease.QUAD_IN_OUT)) {
            animate(findViewById<View>(R.id.touch_outside)) toBe {
                alpha(1f)
            }
        }.start()

        // Tapping the dimmed area outside the sheet finishes the screen with no result set.
        findViewById<View>(R.id.touch_outside).setSafeOnClickListener {
            closeScreen()
        }

        // 16 dp in pixels. Example: at a density of 2 this is 32 px.
        val margin: Int = ViewUtils.dpToPx(16f, this).toInt()

        val bottomSheet = findViewById<FrameLayout>(R.id.bottom_sheet_rounded)
        val behaviour = BottomSheetBehavior.from(bottomSheet)
        // collapsedPadding plus one, or 5.5 when the intent gives none. It is multiplied by the 16
        // dp margin on tablets.
        sheetFactor = intentArgs.collapsedPadding?.plus(1) ?: 5.5

        val sheetHeight: Int
        if (SalonMainActivity.isTablet(this)){
            // Example: on a 2000 px screen with a 32 px margin and the default factor of 5.5, the
            // height is 2000 − 176 = 1824 px. With collapsedPadding 2 the factor is 3, giving 2000
            // − 96 = 1904 px.
            sheetHeight = (ViewUtils.getScreenHeight(this) - (margin * sheetFactor)).toInt()
            // Hideable on tablets, so dragging the sheet down can reach STATE_HIDDEN, which closes
            // the screen.
            behaviour.isHideable = true
            applySheetState(SheetState.COLLAPSED)

        } else {
            // On phones the height is fixed: 450 dp without soft navigation keys and 620 dp with
            // them. The sheet opens expanded.
            sheetHeight = ViewUtils.dpToPx(if (!ViewUtils.hasSoftKeys(this)) 450f else 620f, this).toInt()
            applySheetState(SheetState.EXPANDED)
            findViewById<FrameLayout>(R.id.bottom_sheet_rounded).apply {
                ViewUtils.animateCornerRadius(this, 50f, 0f)
            }
        }

        // The collapsed height of the sheet is this computed height.
        behaviour.peekHeight = sheetHeight
        val hideableLengthDp = if (ViewUtils.hasSoftKeys(this)) 0f else 0f

        val hideableLength = ViewUtils.dpToPx(hideableLengthDp, this).toInt()
        // - Bottom padding of the bottom layout
        findViewById<RelativeLayout>(R.id.bottom_layout).setPadding(
                0, 0, 0, hideableLength)

        // A white navigation bar, which the flag set in onCreate allows.
        val colorWhite: Int = ViewUtils.getColorCompat(this, R.color.backgroundWhite)
        val window:Window = this.window
        window.navigationBarColor = colorWhite.toInt()

        BottomSheetBehavior.from(findViewById<FrameLayout>(R.id.bottom_sheet_rounded))
                .addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {

            // i is the sheet's slide offset: −1 is hidden, 0 is collapsed and 1 is expanded.
            override fun onSlide(bottomSheet: View, i: Float) {
                // Built but never started. setPercent below moves its views to match the current
                // offset.
                val slideAnimation = please {
                    animate(findViewById<View>(R.id.touch_outside)) toBe {
                        alpha(0f)
                    }
                    animate(findViewById<RelativeLayout>(R.id.bottom_layout)) toBe {
                        bottomOfItsParent(-200f)
                    }
                }

                // Records the newest offset. Any task posted earlier will see this value when it
                // compares offsets.
                sheetOffset = i
                val timer = Handler()
                // - Turn the expand icon with the drag direction
                timer.postDelayed({
                    // The difference from the offset 150 ms ago is scaled by 10 and clamped to
                    // −1..1, then mapped to 0..1. Example: i = 0.30 and a later offset of 0.25
                    // give −0.5, which becomes a fraction of 0.25, turning the icon toward a
                    // downward drag.
                    var slide = (sheetOffset - i) * 10
                    if (slide > 1) {
                        slide = 1f
                    } else if (slide < -1) {
                        slide = -1f
                    }
                    // The icon turns only while the user's finger is dragging, so a sheet that is
                    // settling leaves it alone.
                    if (BottomSheetBehavior.from(findViewById<FrameLayout>(R.id.bottom_sheet_rounded)).state == BottomSheetBehavior.STATE_DRAGGING) {
                        findViewById<ExpandIconView>(R.id.expand_icon_view).setFraction(slide * 0.5f + 0.5f, false)
                    }
                }, 150)

                // Example: i = −0.62 gives 0.1. Positive offsets give negative values.
                slideAnimation.setPercent(-1 * i * 100f / 620)
                // A new animation is made on every slide event. Its percent is i / 4, so a fully
                // expanded sheet gives 0.25.
                please {
                    animate(findViewById<FrameLayout>(R.id.bottom_sheet_rounded)) toBe {
                        translationY(0f)
                        translationX(0f)
                        translationZ(0f)
                    }
                }.setPercent(i / 400 * 100f)
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Layout is refreshed after the state change has been processed.
                findViewById<FrameLayout>(R.id.bottom_sheet_rounded).post {
                    findViewById<FrameLayout>(R.id.bottom_sheet_rounded).requestLayout()
                    findViewById<FrameLayout>(R.id.bottom_sheet_rounded).invalidate()
                    LogUtils.logger.log("ServiceListReorderActivity : newState: $newState")
                }

                // Hidden closes the screen. Collapsed and expanded reapply their SheetState, which
                // also sets the behaviour's state to the one it already has. Transient states are
                // ignored.
                when (newState) {
                    BottomSheetBehavior.STATE_HIDDEN ->
                        closeScreen()

                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        if (SalonMainActivity.isTablet(this@EventConfirmActivity)) {
                            applySheetState(SheetState.COLLAPSED)
                        }
                        applySheetState(SheetState.COLLAPSED)
                    }

                    BottomSheetBehavior.STATE_EXPANDED -> {
                        applySheetState(SheetState.EXPANDED)
                    }

                    BottomSheetBehavior.STATE_HALF_EXPANDED,
                    BottomSheetBehavior.STATE_SETTLING,
                    BottomSheetBehavior.STATE_DRAGGING -> {}
                }
            }
        })
    }

    /**
     * EXPANDED and COLLAPSED both set the sheet's state themselves. SHRINKED only moves the bottom
     * layout and leaves the sheet state as it is.
     */
    private fun applySheetState(state:SheetState) {
        when (state) {
            SheetState.EXPANDED -> {

                // The icon shows MORE while the sheet is expanded.
                findViewById<ExpandIconView>(R.id.expand_icon_view).setState(ExpandIconView.MORE,
                                                                              true)
                findViewById<FrameLayout>(R.id.bottom_sheet_rounded).apply {
                    // Corners go from rounded to square while the sheet fills the screen.
                    ViewUtils.animateCornerRadius(this,  48f, 0f)
                }

                BottomSheetBehavior.from(findViewById<FrameLayout>(R.id.bottom_sheet_rounded)).state = BottomSheetBehavior.STATE_EXPANDED

                please(1000L, AccelerateDecelerateInterpolator()) {
                    animate(findViewById<View>(R.id.touch_outside)) toBe {
                        alpha(1f)
                    }
                }.start()

                // Undone by clearStatusBar in the COLLAPSED branch.
                ViewUtils.setLightStatusBar(this)
            }

            SheetState.COLLAPSED -> {

                findViewById<FrameLayout>(R.id.bottom_sheet_rounded).apply {
                    // The keyboard is hidden before the sheet collapses.
                    ViewUtils.toggleKeyboard(false, this)
                }

                findViewById<ExpandIconView>(R.id.expand_icon_view).setState(ExpandIconView.LESS,
                                                                              true)
                findViewById<FrameLayout>(R.id.bottom_sheet_rounded).apply {
                    ViewUtils.animateCornerRadius(this, 0f, 48f)
                }

                // Returns the bottom layout and the overlay to where onSlide's drag animation
                // moved them away from.
                animateBottomLayoutIn()

                ViewUtils.clearStatusBar(this@EventConfirmActivity, null)
                BottomSheetBehavior.from<FrameLayout>(findViewById(R.id.bottom_sheet_rounded)).state = BottomSheetBehavior.STATE_COLLAPSED
            }

            SheetState.SHRINKED -> {

                val shrinkAnimation = please(1000L, AccelerateDecelerateInterpolator()) {
                    animate(findViewById<RelativeLayout>(R.id.bottom_layout)) toBe {
                        // Moves the bottom layout to −100 from its parent's bottom over one
                        // second. The icon and corners change only once that move ends.
                        bottomOfItsParent(-100f)
                    }
                }
                shrinkAnimation.start()
                shrinkAnimation.withEndAction {
                    // - When the animation ends, show the collapsed icon and corners
                    this.findViewById<ExpandIconView>(R.id.expand_icon_view).setState(ExpandIconView.LESS,
                                                                                       true)
                    this.findViewById<FrameLayout>(R.id.bottom_sheet_rounded).apply {
                        ViewUtils.animateCornerRadius(this, 0f, 48f)
                    }
                }
            }
        }
    }

    /**
     * Any child screen that returns RESULT_OK closes this one with RESULT_OK, without the event
     * extras.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }

    }

    /**
     * Shared by the overlay tap and the hidden sheet state. It finishes without setting a result.
     */
    fun closeScreen() {
        finish()
    }

    private fun animateBottomLayoutIn(){
        // The overshoot makes the bottom layout pass its original spot briefly before settling
        // there.
        please(800L, OvershootInterpolator()) {
            animate(findViewById<RelativeLayout>(R.id.bottom_layout)) toBe {
                originalPosition()
            }
            animate(findViewById<View>(R.id.touch_outside)) toBe {
                alpha(1f)
            }
        }.start()
    }
}
