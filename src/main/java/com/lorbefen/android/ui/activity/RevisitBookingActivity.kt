/*
 * Settings screen where the logged-in employee sets how the revisit booking link behaves: whether
 * booking is on, whether multiple bookings are allowed, how soon and how far ahead a customer may
 * book, the cancel cutoff, the timeslot length, a notice, social links, phone numbers and team
 * visibility. onCreate reads the current salon and employee from App and wires every row and
 * switch. loadEmployeeSetting then attaches a database listener; each snapshot replaces the shared
 * employeeSetting object, and bindEmployeeSetting pushes it into the views. Switch listeners and
 * pickers write straight into that same object, with periods kept in seconds. The Save text button
 * runs saveEmployeeSetting, which copies the remaining text fields into the object, converts it
 * with FireModelConverter and writes it to the employee's setting node, closing with RESULT_OK on
 * success.
 */
package com.lorbefen.android.ui.activity

import com.klinker.android.link_builder.Link
import com.klinker.android.link_builder.applyLinks

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.app.Fragment
import android.content.ClipDescription.MIMETYPE_TEXT_PLAIN
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.bachors.prefixinput.EditText
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.data.ScreenName
import com.lorbefen.android.model.BookingPeriod
import com.lorbefen.android.model.CustomerEventCancelInfo
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.EmployeeSetting
import com.lorbefen.android.model.Salon
import com.lorbefen.android.model.SocialLink
import com.lorbefen.android.picker.PickerView
import com.lorbefen.android.utils.DateFormatter2
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.PopupPickerHelper
import com.lorbefen.android.utils.ShareBookingLinkArgs
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.FontWeight
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.resolutionMinuteValues
import com.lorbefen.android.utils.setSafeOnClickListener
import com.lorbefen.android.utils.showToast
import com.lorbefen.android.widget.popup.PopupAnimator
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import net.rimoto.intlphoneinput.IntlPhoneInput
import java.util.Calendar
import java.util.regex.Pattern
import kotlin.math.min

class RevisitBookingActivity : BaseActivity() {

    /**
     * The link being configured, taken from the URL_STRING extra in onCreate. It is shown in
     * linkText, opened by the preview button and sent by the share row.
     */
    var bookingUrl: String = ""
        private set
    /**
     * One flag per social site, set true by pasteSnsUrlFromClipboard when the clipboard text
     * matches that site. scrollToSnsField checks them in the order insta, kakao, facebook,
     * twitter, youtube and acts only on the first that is true.
     */
    var instaSelected = false
    var kakaoSelected = false
    var facebookSelected = false
    var twitterSelected = false
    var youtubeSelected = false
    /**
     * Holds the last Link built by applyHintStyle. Every call overwrites it, so it only ever holds
     * the most recent prefix style.
     */
    private var mHintStyle: Link? = null
    /**
     * Filled once in onCreate from App.getLoggedEmployeePair. Only its name is read here, for the
     * share message text.
     */
    var employee: Employee = Employee()
        private set
    /**
     * Used to gate applyPeriodValue and to build the database reference in loadEmployeeSetting.
     * saveEmployeeSetting reads the key from App again instead of from this field.
     */
    var employeeKey: String = ""
        private set
    var salon: Salon = Salon()
        private set
    /**
     * Text of the clipboard's first item, written by the background work in
     * pasteSnsUrlFromClipboard. Later copied into the matching social field by a paste button or
     * by scrollToSnsField.
     */
    var snsUrl = ""
    var salonKey: String = ""
        private set
    /**
     * Timeslot length in minutes, as text; for example "30" for a stored timeslot_interval of 1800
     * seconds. It stays empty until bindEmployeeSetting sees a non-null interval, and
     * showResolutionPicker treats empty as "30".
     */
    var resolutionMinutes: String = ""
    /**
     * The single setting object that every listener, picker and save works on. Each database
     * snapshot replaces it wholesale, so a reference captured earlier points at an older copy.
     */
    var employeeSetting = EmployeeSetting()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_revisit_booking)
        ViewUtils.setNavigationBarLightIcons(findViewById<TextView>(R.id.toolbarTitle))

        // Salon and employee come from App's current pairs. These keys feed the database path, the
        // default setting built on an empty snapshot, and the screen log in onResume.
        this.salon = App.getCurrentSalonPair().salon
        this.salonKey = App.getCurrentSalonPair().key
        this.employee = App.getLoggedEmployeePair().employee
        this.employeeKey = App.getLoggedEmployeePair().key

        // The launching intent must carry URL_STRING as a String; the as String cast makes a
        // missing extra throw here.
        bookingUrl = intent.getSerializableExtra("URL_STRING") as String
        Calendar.getInstance()


        // The back arrow gets a wider tap area, and tapping it closes the screen without saving
        // anything.
        val backButton = findViewById<ImageView>(R.id.backBtn)
        ViewUtils.expandTouchArea(backButton, 40)
        findViewById<ImageView>(R.id.backBtn).setSafeOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.toolbarTitle).text = getString(R.string.title_Revisit_booking_link)
        // The toolbar's icon button is hidden and replaced by a text button labelled Save, which
        // is the only path here that writes the setting to the database.
        findViewById<ImageView>(R.id.settingBtn).visibility = View.GONE
        findViewById<TextView>(R.id.settingTextBtn).text = getString(R.string.btn_Save)
        findViewById<RelativeLayout>(R.id.settingTextBtnContainer).visibility = View.VISIBLE
        findViewById<TextView>(R.id.settingTextBtn).setSafeOnClickListener {
            saveEmployeeSetting(employeeSetting)
        }

        // Tapping anywhere on the row flips the switch. The switch's own change listener then
        // updates the views and employeeSetting, so the row itself carries no logic; the same
        // pattern repeats for the next two rows.
        findViewById<ConstraintLayout>(R.id.default_calendar_layout).setSafeOnClickListener {
            findViewById<SwitchCompat>(R.id.switch_reservation_active).apply { isChecked = !findViewById<SwitchCompat>(R.id.switch_reservation_active).isChecked }
        }

        findViewById<ConstraintLayout>(R.id.multiple_booking_layout).setSafeOnClickListener {
            findViewById<SwitchCompat>(R.id.switch_multiple_booking_active).apply { isChecked = !findViewById<SwitchCompat>(R.id.switch_multiple_booking_active).isChecked }
        }

        findViewById<ConstraintLayout>(R.id.cancel_title_layout).setSafeOnClickListener {
            findViewById<Switch>(R.id.switch_cancel_active).apply { isChecked = !findViewById<Switch>(R.id.switch_cancel_active).isChecked }
        }

        // Shows the cancel-cutoff row only while cancel is enabled, and mirrors the switch state
        // into customer_event_cancel_info.is_enable on the current setting object.
        findViewById<Switch>(R.id.switch_cancel_active).setOnCheckedChangeListener { buttonView, isChecked ->
            findViewById<ConstraintLayout>(R.id.cancel_layout).visibility = if (findViewById<Switch>(R.id.switch_cancel_active).isChecked) View.VISIBLE else View.GONE
            employeeSetting.customer_event_cancel_info.is_enable = findViewById<Switch>(R.id.switch_cancel_active).isChecked
        }
        /*
        * Switch
        */
        findViewById<SwitchCompat>(R.id.switch_reservation_active).setOnCheckedChangeListener { buttonView, isChecked ->
            if (findViewById<SwitchCompat>(R.id.switch_reservation_active).isChecked) {
                // Booking on: this reveals the period rows, the multiple-booking row and the
                // booking container, and hides the hint text that tells the user to switch booking
                // on.
                findViewById<LinearLayout>(R.id.layout_flexible).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.multiple_booking_layout).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.booking_container).visibility = View.VISIBLE
                findViewById<TextView>(R.id.desc).visibility = View.GONE

                employeeSetting.is_enable_booking = true
            } else {
                // Booking off hides all of those rows and shows the hint text built later in
                // onCreate from msg_Set_s_to_on_to_activate_book_link.
                findViewById<LinearLayout>(R.id.layout_flexible).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.multiple_booking_layout).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.booking_container).visibility = View.GONE
                findViewById<TextView>(R.id.desc).visibility = View.VISIBLE

                employeeSetting.is_enable_booking = false
            }
        }

        // Stores whether a customer may hold more than one booking; nothing on screen changes.
        findViewById<SwitchCompat>(R.id.switch_multiple_booking_active).setOnCheckedChangeListener { buttonView, isChecked ->
            employeeSetting.allow_multiple_booking = findViewById<SwitchCompat>(R.id.switch_multiple_booking_active).isChecked
        }

        /*
         *
         *  START PERIOD
         *
         */
        findViewById<ConstraintLayout>(R.id.before_time_layout).setSafeOnClickListener {
            // The row and its value text both open the same picker. The enum's ordinal Int is
            // passed, so showPeriodPicker and applyPeriodValue both compare against PeriodType
            // ordinals.
            showPeriodPicker(findViewById(R.id.before_time_layout), this,  this.window, PeriodType.START_PERIOD.ordinal)
        }

        findViewById<TextView>(R.id.text_reservation_time_quick).setSafeOnClickListener {
            showPeriodPicker(findViewById<TextView>(R.id.text_reservation_time_quick),this,  this.window, PeriodType.START_PERIOD.ordinal)
        }

        /*
        *
        *  END PERIOD
        *
        */

        findViewById<ConstraintLayout>(R.id.end_time_layout).setSafeOnClickListener {
            // The end period uses a single day wheel, whose values start at 7 days rather than 0.
            showPeriodPicker(findViewById(R.id.end_time_layout), this, this.window, PeriodType.END_PERIOD.ordinal)
        }

        findViewById<TextView>(R.id.text_reservation_time_last).setSafeOnClickListener {
            showPeriodPicker(findViewById<TextView>(R.id.text_reservation_time_last),this, this.window, PeriodType.END_PERIOD.ordinal)
        }

        /*
            * CANCEL_PERIOD
            */

        findViewById<ConstraintLayout>(R.id.cancel_layout).setSafeOnClickListener {
            // The cancel row and its text open the day-and-hour picker seeded from
            // begin_at_ago_block_interval.
            showPeriodPicker(findViewById(R.id.cancel_layout), this, this.window, PeriodType.CANCEL_PERIOD.ordinal)
        }

        findViewById<TextView>(R.id.text_cancel_time).setSafeOnClickListener {
            showPeriodPicker(findViewById<TextView>(R.id.text_cancel_time),this,  this.window, PeriodType.CANCEL_PERIOD.ordinal)
        }

        // The switch listeners above are attached before the first snapshot arrives. When
        // bindEmployeeSetting flips a switch, those listeners keep the dependent views and
        // employeeSetting in step.
        loadEmployeeSetting()


        // Shows the raw link text; the preview and share actions below use the same bookingUrl
        // value.
        findViewById<TextView>(R.id.linkText).text = bookingUrl

        findViewById<ImageView>(R.id.previewBtn).setSafeOnClickListener {
            val label = getString(R.string.title_Revisit_booking_link)
            ViewUtils.openWebLink(this, label, bookingUrl)
        }

        findViewById<LinearLayout>(R.id.booking_click_layout).setSafeOnClickListener {

            val shareChooserTitle = getString(R.string.btn_Share)
            val link = bookingUrl
            // The share text is the sms_message template filled with the salon and employee names,
            // followed by a space and the link; the link is also passed on its own.
            val subject = this.getString(R.string.sms_message, salon.name, employee.name) + " " + link
            ShareBookingLinkArgs(
                link,
                subject,
                null,
                null).startActivity(
                this)
        }

        // Both phone inputs start with the country code from
        // ViewUtils.getCurrentLocationCountryCode. bindEmployeeSetting later sets a stored number
        // over it when one exists.
        findViewById<IntlPhoneInput>(R.id.salon_phone_edit).setEmptyDefault(ViewUtils.getCurrentLocationCountryCode(this))
        findViewById<IntlPhoneInput>(R.id.stylist_phone_edit).setEmptyDefault(ViewUtils.getCurrentLocationCountryCode(this))



        // The clipboard check runs 700 ms after onCreate through a Handler on the calling thread's
        // looper, once for each creation of this screen.
        Handler().postDelayed({
            pasteSnsUrlFromClipboard()
        }, 700)

        val bookButtonName: String =  getString(R.string.title_setting_Onile_booking)
        val bookButtonToOn: String = getString(R.string.msg_Set_s_to_on_to_activate_book_link, bookButtonName)
        // The hint names the online booking switch by its title string, so the message stays in
        // step with that label.
        findViewById<TextView>(R.id.desc).text = bookButtonToOn

        // The resolution picker is anchored on the minutes text rather than on the whole row.
        findViewById<ConstraintLayout>(R.id.resolution_layout).setSafeOnClickListener {
            val anchorView = findViewById<TextView>(R.id.resolution_time)
            showResolutionPicker(anchorView, this, this.window)
        }

        /* Setup Style */
        run {
            // The toolbar title gets the TITLE weight. Every other TextStyler call in this block
            // passes null for both arguments, and TextStyler decides what that does.
            TextStyler(null, FontWeight.TITLE, findViewById<TextView>(R.id.toolbarTitle))
            TextStyler(null, null, findViewById<TextView>(R.id.desc))
            TextStyler(null, null, findViewById<TextView>(R.id.title_revisit_setting))
            TextStyler(null, null, findViewById<TextView>(R.id.daily_resolution_title))
            TextStyler(null, null, findViewById<TextView>(R.id.title_online_service_layout))
            // The row title is built from two strings joined by a space.
            val menuBoardString = getString(R.string.title_Online) + " " + getString(R.string.title_Menuboard)
            findViewById<TextView>(R.id.onlineService_title).text = menuBoardString
            findViewById<ConstraintLayout>(R.id.onlineServiceContainer).setSafeOnClickListener {
                val intent = Intent(this, ServiceListOnlineActivity::class.java)
                // Opens the online service list. Its result arrives in onActivityResult, which
                // only calls super.
                startActivityForResult(intent, 116)
            }

            TextStyler(null, null, findViewById<TextView>(R.id.onlineService_title))
            TextStyler(null, null, findViewById<TextView>(R.id.onlineService_btn))
            TextStyler(null, null, findViewById<TextView>(R.id.multiple_booking_title))
            TextStyler(null, null, findViewById<TextView>(R.id.title_before_time_layout))
            TextStyler(null, null, findViewById<TextView>(R.id.title_cancel_layout))
            TextStyler(null, null, findViewById<TextView>(R.id.textView7))
            TextStyler(null, null, findViewById<TextView>(R.id.time_quick_edit))
            TextStyler(null, null, findViewById<TextView>(R.id.title_end_book_time))
            TextStyler(null, null, findViewById<TextView>(R.id.time_end_edit))
            TextStyler(null, null, findViewById<TextView>(R.id.title_cancel_period))
            TextStyler(null, null, findViewById<TextView>(R.id.cancel_period_edit))
            TextStyler(null, null, findViewById<TextView>(R.id.textView6))
            TextStyler(null, null, findViewById<TextView>(R.id.cancel_title_text))
            TextStyler(null, null, findViewById<TextView>(R.id.title_notice))
            TextStyler(null, null, findViewById<TextView>(R.id.sns_insta_title))
            TextStyler(null, null, findViewById<TextView>(R.id.sns_kakao_title))
            TextStyler(null, null, findViewById<TextView>(R.id.sns_fb_title))
            TextStyler(null, null, findViewById<TextView>(R.id.sns_tw_title))
            TextStyler(null, null, findViewById<TextView>(R.id.sns_yt_title))
            TextStyler(null, null, findViewById<TextView>(R.id.title_salon_info))
            TextStyler(null, null, findViewById<TextView>(R.id.salon_info_title))
            TextStyler(null, null, findViewById<TextView>(R.id.salon_info_hour_title))
            TextStyler(null, null, findViewById<TextView>(R.id.title_contact))
            TextStyler(null, null, findViewById<TextView>(R.id.stylist_phone_period))
            TextStyler(null, null, findViewById<TextView>(R.id.salon_phone_period))
            TextStyler(null, null, findViewById<TextView>(R.id.title_salon_member))
            TextStyler(null, null, findViewById<TextView>(R.id.team_title))
        }

    }

    /**
     * Pickers and applyPeriodValue pass these around as ordinal Ints: 0 is DEFAULT, 1 is
     * START_PERIOD, 2 is END_PERIOD and 3 is CANCEL_PERIOD. No row opens a DEFAULT picker.
     */
    enum class PeriodType {
        DEFAULT, START_PERIOD, END_PERIOD, CANCEL_PERIOD
    }

    /**
     * Builds a picker popup for one period type and seeds it from employeeSetting. On confirm it
     * hands the wheel texts to applyPeriodValue, which updates the row text and the stored
     * seconds. The popup is placed beside the anchor, kept inside screen margins, animated out
     * from the anchor point, and shown through PopupAnimator with setCancelable(false).
     */
    private fun showPeriodPicker(anchorView: View, context: Context, windowFrom: Window, periodType: Int) {
        Calendar.getInstance()

        // This window is used only for the display metrics. It is the anchor's Activity window
        // when the anchor context is an Activity, and otherwise the window passed in.
        val hostWindow: Window = when (anchorView.context) {
            is Activity -> {
                (anchorView.context as Activity).window
            }
            is Fragment -> {
                (anchorView.context as Fragment).activity!!.window
            }
            else -> {
                windowFrom
            }
        }


        // The screen width and height from these metrics drive the margin clamps further down.
        val metrics = DisplayMetrics()
        hostWindow.windowManager.defaultDisplay.getMetrics(metrics)

        var dialogView: View
        // Each picker seeds these with the shown day and hour, so a wheel left unturned keeps its
        // part of the stored period when confirmed.
        var selectedDateTime = ""
        var selectedTime = ""
        when (periodType) {
            // Day and hour wheels. Day items run from "0" to "365" and hour items from "0" to
            // "23", both starting at 0, so the split day and hour are used directly as positions;
            // a split of (1, 3) puts the wheels on "1" and "3".
            PeriodType.START_PERIOD.ordinal -> {
                dialogView = LayoutInflater.from(this@RevisitBookingActivity).inflate(R.layout.popup_picker_date_hour, null)
                val dayPicker = dialogView.findViewById<PickerView>(R.id.pickerView_date)
                val pvHour = dialogView.findViewById<PickerView>(R.id.pickerView_hour)
                val (dayPosition, hourPosition) = DateFormatter2().splitSecondsToDaysHours(employeeSetting.booking_period.from_interval)
                LogUtils.logger.log("RevisitBookingActivity : dayPosition : $dayPosition \t hourPosition : $hourPosition")

                dayPicker.setItems(DayPickerItem.buildItems()) { pickerItem ->
                    selectedDateTime = pickerItem.getText()
                }

                pvHour.setItems(HourPickerItem.buildItems()) { pickerItem -> selectedTime = pickerItem.getText() }
                dayPicker.selectedItemPosition = dayPosition
                pvHour.selectedItemPosition = hourPosition
                selectedDateTime = dayPosition.toString(); selectedTime = hourPosition.toString()

                val constraintLayout: ConstraintLayout = dialogView.findViewById(R.id.poptip_button_container)
                // Confirm passes both the day and hour texts; unlike END_PERIOD, the hour is kept.
                constraintLayout.setSafeOnClickListener {
                    it.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                    applyPeriodValue(periodType, selectedDateTime, selectedTime, null)
                    try {
                        dialogView.setOnTouchListener(null)
                        // The dismiss is wrapped so that a failure is only logged; the value has
                        // already been applied by then.
                        PopupPickerHelper(this@RevisitBookingActivity).dismissPopup(dialogView)
                    } catch (e: Exception) {
                        LogUtils.logger.log("$e")
                    }
                }
            }
            PeriodType.END_PERIOD.ordinal -> {
                // This single-wheel layout is the same one the resolution picker uses, relabelled
                // here as days with the booking-to title.
                dialogView = LayoutInflater.from(this@RevisitBookingActivity).inflate(R.layout.popup_picker, null)
                dialogView.findViewById<TextView>(R.id.durationText).apply { text = getString(R.string.date_symbol_days) }
                dialogView.findViewById<TextView>(R.id.titleText_picker).apply { text = getString(R.string.title_Booking_to) }
                val dayPicker = dialogView.findViewById<PickerView>(R.id.pickerView)
                val readyToItems = DurationDayPickerItem.buildItems()


                // A stored end under 7 days is raised to 7 days (604800 seconds) before the wheel
                // is positioned, because the first item is 7 and a smaller value would give a
                // negative position. This writes into employeeSetting before any confirm.
                if (employeeSetting.booking_period.to_interval/ 86400 < 7) {
                    employeeSetting.booking_period.to_interval = 7*86400
                }
                // The position is the day count minus 7, since the first item is 7. For example,
                // 7776000 seconds is 90 days, which gives position 83, and that position shows
                // "90".
                val selectedPosition = employeeSetting.booking_period.to_interval / 86400 - DURATION_INITIALIZE_POSITION

                dayPicker.setItems(readyToItems) { pickerItem ->
                    selectedDateTime = pickerItem.getText()
                }
                dayPicker.selectedItemPosition = selectedPosition
                // The seed is the day count itself, so confirming an unturned wheel stores the
                // same whole number of days.
                selectedDateTime = (selectedPosition + DURATION_INITIALIZE_POSITION).toString()
                val constraintLayout: ConstraintLayout = dialogView.findViewById(R.id.poptip_button_container)

                constraintLayout.setSafeOnClickListener {
                    it.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                    // No hour text is passed, so only whole days are stored for the end period.
                    applyPeriodValue(periodType, selectedDateTime, null, null)
                    try {
                        dialogView.setOnTouchListener(null)
                        PopupPickerHelper(this@RevisitBookingActivity).dismissPopup(dialogView)
                    } catch (e: Exception) {
                        LogUtils.logger.log("$e")
                    }
                }
            }
            else -> {
                // Every other type takes this branch and reads begin_at_ago_block_interval.
                // applyPeriodValue only writes that interval for CANCEL_PERIOD, so a DEFAULT
                // ordinal would show the picker but store nothing.
                dialogView = LayoutInflater.from(this@RevisitBookingActivity).inflate(R.layout.popup_picker_date_hour, null)
                val pvDay = dialogView.findViewById<PickerView>(R.id.pickerView_date)
                val pvHour = dialogView.findViewById<PickerView>(R.id.pickerView_hour)
                val (dayPosition, hourPosition) = DateFormatter2().splitSecondsToDaysHours(employeeSetting.customer_event_cancel_info.begin_at_ago_block_interval)
                LogUtils.logger.log("RevisitBookingActivity : dayPosition : $dayPosition \t hourPosition : $hourPosition")

                pvDay.setItems(DayPickerItem.buildItems()) { pickerItem ->
                    selectedDateTime = pickerItem.getText()
                }
                pvHour.setItems(HourPickerItem.buildItems()) { pickerItem -> selectedTime = pickerItem.getText() }
                pvDay.selectedItemPosition = dayPosition
                pvHour.selectedItemPosition = hourPosition
                selectedDateTime = dayPosition.toString(); selectedTime = hourPosition.toString()

                val constraintLayout: ConstraintLayout = dialogView.findViewById(R.id.poptip_button_container)
                constraintLayout.setSafeOnClickListener {
                    it.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                    // Confirm passes the day and hour texts, as in the start branch.
                    applyPeriodValue(periodType, selectedDateTime, selectedTime, true)
                    try {
                        dialogView.setOnTouchListener(null)
                        PopupPickerHelper(this@RevisitBookingActivity).dismissPopup(dialogView)
                    } catch (e: Exception) {
                        LogUtils.logger.log("$e")
                    }
                }
            }
        }


        val screenWidth = metrics.widthPixels
        val screenHeight = metrics.heightPixels

        val location = IntArray(2)
        // The anchor's top-left position on screen is the origin for both the target placement and
        // the opening animation.
        anchorView.getLocationOnScreen(location)
        var x1 = location[0]
        var y1 = location[1]
        val w1 = anchorView.width
        val h1 = anchorView.height


        // The popup's start point is moved a third of the way across the anchor from its left
        // edge.
        x1 += w1 / 3

        // Dialog size
        var h2 = 400
        var w2 = 400
        try {
            dialogView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            w2 = dialogView.measuredWidth
            h2 = dialogView.measuredHeight
        } catch (e: Exception) {
            LogUtils.logger.log("openDateHourPicker() : dialog.measure : Failed:")
        }

        val config = context.resources.configuration
        // In right-to-left layouts the start x is centred horizontally on the screen.
        if (config.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            x1 = (screenWidth - w2)/2
        }

        val scaleX = (w1 / w2).toFloat()
        val scaleY = (h1 / h2).toFloat()
        val scaleXY = min(scaleX, scaleY)
        // The target x is 30 px right of the start point. In left-to-right layouts it is pushed
        // right when it falls under 100 px, and pulled left to keep 100 px from the right edge.
        // With a 1080 px screen and a 600 px popup, x1 140 gives 170, and 170 + 600 + 100 = 870
        // fits; x1 500 gives 530, and 1230 > 1080, so x2 becomes 380.
        var x2 = x1+(30)
        // RTL layouts place the popup by screen width only
        if (config.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            x2 = (screenWidth - w2)/2
        } else {
            if (x2 < 100) {
                x2 = x1 + 100
            } else if (x2 + w2 + 100 > screenWidth) {
                x2 = screenWidth - w2 - 100
            }
        }
        // The target y is 30 px above the anchor top, and never under 100 px. If the popup would
        // reach within 300 px of the bottom, it is placed fully above the anchor instead. With a
        // screen height of 2000 and a 500 px popup, y1 1400 gives 1370, and 1870 > 1700, so y2 =
        // 1400 - 500 - 30 = 870.
        var y2 = y1 -30
        if (y2 < 100) {
            y2 = 100
        } else if (y2 + h2 > (screenHeight-300)) {
            y2 = y1 - h2 - 30
        }

        LogUtils.logger.log("onEventClick: width: $screenWidth, height : $screenHeight \t w1: $w1, h1 : $h1")
        LogUtils.logger.log("onEventClick: x1: $x1, y1 : $y1 \t w1: $w1, h1 : $h1")
        LogUtils.logger.log("onEventClick: x2: $x2, y2 : $y2 \t w2: $w2, h2 : $h2")

        // Both scale animators set their pivot to the start point's offset from the target, so the
        // popup grows out of the anchor side while it moves. Each animator scales from the smaller
        // of the two size ratios up to 1.
        val scaleX1 = ValueAnimator.ofFloat(scaleXY, 1f).apply {
            addUpdateListener { animation: ValueAnimator ->
                dialogView.pivotX = (x1 - x2).toFloat()
                dialogView.scaleX  = animation.animatedValue as Float
            }
        }
        val scaleY1 = ValueAnimator.ofFloat(scaleXY,1f).apply {
            addUpdateListener { animation: ValueAnimator ->
                dialogView.pivotY = (y1 - y2).toFloat()
                dialogView.scaleY = animation.animatedValue as Float
            }
        }

        val x1Flo  = x1.toFloat()
        val y1Flo  = y1.toFloat()


        // x and y run from the anchor point to the target. Together with the fade-in, the scale
        // and an elevation change from 0 to 64, they all play at once over 300 ms with an
        // ease-in-out curve.
        val anim3 = ValueAnimator.ofFloat(x1Flo, x2.toFloat()).apply {
            addUpdateListener { animation: ValueAnimator -> dialogView.x = (animation.animatedValue as Float) }
        }
        val anim4 = ValueAnimator.ofFloat(y1Flo, y2.toFloat()).apply {
            addUpdateListener { animation: ValueAnimator -> dialogView.y = (animation.animatedValue as Float) }
        }
        val fadeIn = ObjectAnimator.ofFloat(dialogView, "alpha", 0f, 1f)
        val elevation = ObjectAnimator.ofFloat(dialogView, "elevation", 0f, 64f)
        val animatorSetPlay: AnimatorSet = AnimatorSet().apply {
            playTogether(anim3, anim4, fadeIn, scaleX1, scaleY1, elevation)
            interpolator = AccelerateDecelerateInterpolator()
            duration = 300
            start()
        }


        // Slide to dismiss
        val cardSlide = PopupAnimator(this@RevisitBookingActivity)
        cardSlide.setView(dialogView)
        // PopupAnimator gets the same start point and the per-axis ratios. Its cancel and
        // swipe-dismiss callbacks are empty, so closing the popup that way applies nothing.
        cardSlide.setStartPosition(x1.toFloat(), y1.toFloat(), scaleX, scaleY)
        cardSlide.setFlingVelocity(0.02f)
        cardSlide.setOnCancelListener { }
        cardSlide.setOnSwipeDismissListener { _, _ -> }
        cardSlide.setCancelable(false).show(this@RevisitBookingActivity)

    }

    /**
     * Turns the picker texts into a row label and a stored interval in seconds. Empty or "0" texts
     * count as 0; any other text goes through toInt, and the picker texts are all digits. Nothing
     * is stored when employeeKey is empty; a toast asks the user to check the connection instead.
     */
    fun applyPeriodValue(type: Int, text: String, hourText: String?, activateOn: Boolean?) {
        if (employeeKey.isNullOrEmpty()) {
            showToast(this, getString(R.string.msg_Try_again_with_check_internet))
            return
        }
        when (type) {
            PeriodType.START_PERIOD.ordinal -> {
                val days = if (text.isNotEmpty() && text != "" && text != "0") text.toInt() else 0
                val hours = if (!hourText.isNullOrEmpty() && hourText != "" && hourText != "0") hourText.toInt() else 0
                val periodText = DateFormatter2().formatDaysHours(days, hours, this)
                findViewById<TextView>(R.id.text_reservation_time_quick).text = getString(R.string.setting_value_Book_from_s, periodText)
                ViewUtils.styleText(periodText, findViewById<TextView>(R.id.text_reservation_time_quick), ContextCompat.getColor(this, R.color.bornPurple), FontWeight.NUMBER)
                // Days and hours become seconds: "2" and "5" give 2*86400 + 5*3600 = 190800.
                employeeSetting.booking_period.from_interval = days * 24 * 60 * 60 + hours * 60 * 60
            }
            PeriodType.END_PERIOD.ordinal -> {
                val days = if (text.isNotEmpty() && text != "" && text != "0") text.toInt() else 0
                val periodText = DateFormatter2().formatDaysHours(days, 0, this)
                findViewById<TextView>(R.id.text_reservation_time_last).text = getString(R.string.setting_value_Book_until_s, periodText)
                ViewUtils.styleText(periodText, findViewById<TextView>(R.id.text_reservation_time_last), ContextCompat.getColor(this, R.color.bornPurple), FontWeight.NUMBER)
                // The end period has only days; "90" stores 7776000.
                employeeSetting.booking_period.to_interval = days * 24 * 60 * 60
            }
            PeriodType.CANCEL_PERIOD.ordinal -> {
                val days = if (text.isNotEmpty() && text != "" && text != "0") text.toInt() else 0
                val hours = if (!hourText.isNullOrEmpty() && hourText != "" && hourText != "0") hourText.toInt() else 0
                val periodText = DateFormatter2().formatDaysHours(days, hours, this)
                findViewById<TextView>(R.id.text_cancel_time).text = getString(R.string.setting_value_Cancel_book_until_s, periodText)
                ViewUtils.styleText(periodText, findViewById<TextView>(R.id.text_cancel_time), ContextCompat.getColor(this, R.color.bornPurple), FontWeight.NUMBER)
                // The cancel cutoff uses the same formula as the start period: "0" days and "12"
                // hours give 43200.
                employeeSetting.customer_event_cancel_info.begin_at_ago_block_interval = days * 24 * 60 * 60 + hours * 60 * 60
            }
        }
    }

    /**
     * A wheel item that holds only its label. buildItems gives "0" through "365", which is 366
     * items, so an item's position equals its day count.
     */
    class DayPickerItem(private val text: String) : PickerView.PickerItem {
        override fun getText(): String {
            return text
        }

        companion object {

            fun buildItems(): List<DayPickerItem>  =  (0..DAY_COUNT).map { DayPickerItem(it.toString()) }
        }
    }

    /**
     * buildItems gives "0" through "23", which is 24 items, so an item's position equals its hour.
     */
    class HourPickerItem(private val text: String) : PickerView.PickerItem {
        override fun getText(): String {
            return text
        }

        companion object {

            fun buildItems(): List<HourPickerItem> = (MIN_HOUR..HOUR_COUNT).map { HourPickerItem(it.toString()) }
        }
    }


    /**
     * buildItems gives "7" through "365", which is 359 items, so the position is the day count
     * minus DURATION_INITIALIZE_POSITION.
     */
    class DurationDayPickerItem(private val text: String) : PickerView.PickerItem {
        override fun getText(): String {
            return text
        }
        companion object {
            fun buildItems(): List<DurationDayPickerItem> = (DURATION_INITIALIZE_POSITION..DURATION_COUNT).map { DurationDayPickerItem(it.toString()) }
        }

    }


    /**
     * buildItems makes one item per resolutionMinuteValues entry, in the same order, so indexOf on
     * that list gives the wheel position.
     */
    class ResolutionPickerItem(private val text: String) : PickerView.PickerItem {
        override fun getText(): String {
            return text
        }

        companion object {
            fun buildItems(): List<ResolutionPickerItem> = resolutionMinuteValues().map { ResolutionPickerItem(it.toString()) }
        }
    }


    /**
     * The background clipboard work returns these as ordinals: NONE is 0, INSTA is 1, and so on up
     * to YOUTUBE at 5.
     */
    enum class SnsType {
        NONE, INSTA, KAKAO, FACEBOOK, TWITTER, YOUTUBE
    }

    /**
     * Run by the snackbar action. It writes snsUrl into the first flagged site's field, scrolls to
     * that field's y plus a fixed 1500 px, and flashes the field's row.
     */
    private fun scrollToSnsField() {
        if (instaSelected) {
            findViewById<EditText>(R.id.sns_insta_url).setText(snsUrl)
            findViewById<ScrollView>(R.id.scroll_view).smoothScrollTo(0, findViewById<EditText>(R.id.sns_insta_url).y.toInt() + 1500)
            ViewUtils.flashBackground(findViewById<ConstraintLayout>(R.id.sns_insta_layout), 2)
        } else if(kakaoSelected) {
            findViewById<EditText>(R.id.sns_kakao_url).setText(snsUrl)
            findViewById<ScrollView>(R.id.scroll_view).smoothScrollTo(0, findViewById<EditText>(R.id.sns_kakao_url).y.toInt() + 1500)
            ViewUtils.flashBackground(findViewById<ConstraintLayout>(R.id.sns_kakao_layout), 2)
        } else if(facebookSelected) {
            findViewById<EditText>(R.id.sns_fb_url).setText(snsUrl)
            findViewById<ScrollView>(R.id.scroll_view).smoothScrollTo(0, findViewById<EditText>(R.id.sns_fb_url).y.toInt() + 1500)
            ViewUtils.flashBackground(findViewById<ConstraintLayout>(R.id.sns_fb_layout), 2)
        } else if(twitterSelected) {
            findViewById<EditText>(R.id.sns_tw_url).setText(snsUrl)
            findViewById<ScrollView>(R.id.scroll_view).smoothScrollTo(0, findViewById<EditText>(R.id.sns_tw_url).y.toInt() + 1500)
            ViewUtils.flashBackground(findViewById<ConstraintLayout>(R.id.sns_tw_layout), 2)
        } else if(youtubeSelected) {
            findViewById<EditText>(R.id.sns_yt_url).setText(snsUrl)
            findViewById<ScrollView>(R.id.scroll_view).smoothScrollTo(0, findViewById<EditText>(R.id.sns_yt_url).y.toInt() + 1500)
            ViewUtils.flashBackground(findViewById<ConstraintLayout>(R.id.sns_yt_layout), 2)
        }

        // setText replaces the styled text, so the prefix hint style is applied again to all five
        // fields.
        applySnsHints()

    }


    /**
     * Gets the reference after the key checks; the !! throws if the ref cannot be built.
     */
    private fun saveEmployeeSetting(employeeSetting: EmployeeSetting) {
        // Both keys are read fresh from App rather than from the fields set in onCreate. If either
        // is missing, a raw message is shown and nothing is written.
        if (App.getLoggedEmployeePair().key.isNullOrEmpty()) {
            ViewUtils.showToast("employee_key is absent", this)
            return
        }
        if (App.getCurrentSalonPair().key.isNullOrEmpty()) {
            ViewUtils.showToast("salon_key is absent", this)
            return
        }
        val employeeSettingRef = DataService().employeeSettingChildRef(App.getLoggedEmployeePair().key)!!



        // Keys are filled only when missing, so a loaded setting keeps the keys it was stored
        // with.
        if(employeeSetting.employee_key.isNullOrEmpty()) {
            employeeSetting.employee_key =  App.getLoggedEmployeePair().key
        }
        if(employeeSetting.salon_key.isNullOrEmpty()) {
            employeeSetting.salon_key = App.getCurrentSalonPair().key
        }


        // resolution_time holds minutes, so "30" is stored as 1800 seconds. Its text is set by
        // bindEmployeeSetting or by the resolution picker, and both write digits.
        if (findViewById<TextView>(R.id.resolution_time).text.toString() != "") {
            employeeSetting.timeslot_interval =  findViewById<TextView>(R.id.resolution_time).text.toString().toInt()*60
        }
        // An empty notice is stored as null rather than as an empty string.
        employeeSetting.notice =  findViewById<TextInputEditText>(R.id.revisit_notice_text).text.toString().takeIf { it.isNotEmpty() }
        // A new SocialLink replaces the old one on each save, so every link comes only from the
        // current field text.
        employeeSetting.social_link = SocialLink()

        // A field still holding only its prefix clears the link
        employeeSetting.social_link!!.instagram =  findViewById<EditText>(R.id.sns_insta_url).text.toString().takeIf { !it.contentEquals("https://www.instagram.com/") }?.replace("@","")
        employeeSetting.social_link!!.kakaotalk =  findViewById<EditText>(R.id.sns_kakao_url).text.toString().takeIf { !it.contentEquals("https://open.kakao.com/o/") }?.replace("@","")
        employeeSetting.social_link!!.facebook =  findViewById<EditText>(R.id.sns_fb_url).text.toString().takeIf { !it.contentEquals("https://www.facebook.com/") }?.replace("@","")
        employeeSetting.social_link!!.twitter =  findViewById<EditText>(R.id.sns_tw_url).text.toString().takeIf { !it.contentEquals("https://www.twitter.com/") }?.replace("@","")
        employeeSetting.social_link!!.youtube =  findViewById<EditText>(R.id.sns_yt_url).text.toString().takeIf { !it.contentEquals("https://www.youtube.com/channel/") }?.replace("@","")

        // An empty stylist phone input clears both stored forms. A non-empty but invalid number
        // shows a snackbar and stops the save, though the fields assigned above have already been
        // changed in employeeSetting.
        if (findViewById<IntlPhoneInput>(R.id.stylist_phone_edit).text != "") {
            if (findViewById<IntlPhoneInput>(R.id.stylist_phone_edit).isValid) {
                // The input's text goes into the national field and its number into the plain
                // phone field, as IntlPhoneInput returns them.
                employeeSetting.employee_national_phone = findViewById<IntlPhoneInput>(R.id.stylist_phone_edit).text
                employeeSetting.employee_phone = findViewById<IntlPhoneInput>(R.id.stylist_phone_edit).number
            } else {
                ViewUtils.showSnackbar(getString(R.string.msg_Invalid_phone_number), findViewById<IntlPhoneInput>(R.id.stylist_phone_edit),-1)
                return
            }
        } else {
            employeeSetting.employee_national_phone = null
            employeeSetting.employee_phone = null
        }
        // The salon phone follows the same rules, and is checked only after the stylist number
        // passes.
        if (findViewById<IntlPhoneInput>(R.id.salon_phone_edit).text != "") {
            if (findViewById<IntlPhoneInput>(R.id.salon_phone_edit).isValid) {
                employeeSetting.salon_national_phone = findViewById<IntlPhoneInput>(R.id.salon_phone_edit).text
                employeeSetting.salon_phone = findViewById<IntlPhoneInput>(R.id.salon_phone_edit).number
            } else {
                ViewUtils.showSnackbar(getString(R.string.msg_Invalid_phone_number), findViewById<IntlPhoneInput>(R.id.salon_phone_edit),-1)
                return
            }
        } else {
            employeeSetting.salon_national_phone = null
            employeeSetting.salon_phone = null
        }

        // The team switch's listener already mirrors changes; reading it here also covers a switch
        // whose state was never changed.
        employeeSetting.visible_team =  findViewById<Switch>(R.id.team_switch).isChecked

        // The setting is turned into a map and written over the node. On success the screen closes
        // with RESULT_OK; on failure it stays open with the connection toast, so the user can
        // retry. The listener from loadEmployeeSetting is still attached, so the write also comes
        // back to it as a snapshot.
        employeeSetting.let { FireModelConverter.toMap(it) }.let { employeeSettingRef.setValue(it)
            .addOnSuccessListener {
                showToast(this, getString(R.string.btn_Update_succeed))
                setResult(Activity.RESULT_OK)
                finish()
            }
            .addOnFailureListener {
                showToast(this, getString(R.string.msg_Try_again_with_check_internet))
            }
        }

    }


    /**
     * Restyles the prefix of each social field. These five strings must stay equal to the ones in
     * setSnsPrefixes, saveEmployeeSetting and the focus listeners.
     */
    private fun applySnsHints() {
        applyHintStyle("https://www.instagram.com/", findViewById<EditText>(R.id.sns_insta_url))
        applyHintStyle("https://open.kakao.com/o/", findViewById<EditText>(R.id.sns_kakao_url))
        applyHintStyle("https://www.facebook.com/", findViewById<EditText>(R.id.sns_fb_url))
        applyHintStyle("https://www.twitter.com/", findViewById<EditText>(R.id.sns_tw_url))
        applyHintStyle("https://www.youtube.com/channel/", findViewById<EditText>(R.id.sns_yt_url))
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * Reads the employee's setting node by employeeKey and keeps listening. A present snapshot is
     * converted into an EmployeeSetting; an absent one yields a default. Either way,
     * bindEmployeeSetting draws the result. The !! throws if no reference can be built.
     */
    fun loadEmployeeSetting() {
        val message = "getEmployeeSettingData: key=$employeeKey"

        val employeeSettingRef = DataService().employeeSettingChildRef(employeeKey)!!
        // This is a persistent listener, so each remote change replaces employeeSetting and
        // rebinds the UI, dropping unsaved edits made on the screen. It is removed in onDestroy.
        settingRef = employeeSettingRef
        // The returned listener is kept together with its reference so that onDestroy can detach
        // exactly this registration.
        settingListener = employeeSettingRef.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                if (dataSnapshot.exists()) {
                    // The !! makes a conversion that returns null throw inside the callback.
                    employeeSetting = FireModelConverter.fromSnapshot(dataSnapshot, EmployeeSetting::class.java)!!
                } else {
                    LogUtils.logger.log("RevisitBookingActivity : mEmployeeSetting -> null")
                    // Defaults for an employee with no stored setting: booking and multiple
                    // booking off, book from 7200 s (2 hours) to 7776000 s (90 days), 1800 s (30
                    // minute) slots, and the cancel cutoff off at 0. None of this is written until
                    // the user saves.
                    employeeSetting = EmployeeSetting()
                    employeeSetting.employee_key = employeeKey
                    employeeSetting.salon_key = salonKey
                    employeeSetting.is_enable_booking = false
                    employeeSetting.allow_multiple_booking = false
                    employeeSetting.booking_period = BookingPeriod()
                    employeeSetting.booking_period.from_interval = 7200
                    employeeSetting.booking_period.to_interval =  7776000
                    employeeSetting.timeslot_interval = 1800
                    val cancelInfo = CustomerEventCancelInfo()
                    cancelInfo.is_enable = false
                    cancelInfo.begin_at_ago_block_interval = 0
                    employeeSetting.customer_event_cancel_info = cancelInfo
                }

                bindEmployeeSetting(employeeSetting)

            }

            // A cancelled read is ignored; the screen keeps whatever was bound last.
            override fun onCancelled(error: DatabaseError) {
            }
        })
    }

    /**
     * Copies one setting into the views. Switch changes made here also fire the listeners from
     * onCreate. The listeners this method sets replace any earlier ones, so repeated snapshots do
     * not stack them.
     */
    private fun bindEmployeeSetting(employeeSetting: EmployeeSetting) {
        if (employeeSetting.is_enable_booking) {
            findViewById<SwitchCompat>(R.id.switch_reservation_active).apply { isChecked = true }
            findViewById<LinearLayout>(R.id.layout_flexible).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.booking_container).visibility = View.VISIBLE
        } else {
            findViewById<SwitchCompat>(R.id.switch_reservation_active).apply { isChecked = false }
            findViewById<LinearLayout>(R.id.layout_flexible).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.booking_container).visibility = View.GONE
        }
        // allow_multiple_booking is compared with true, so null is treated as off.
        if (employeeSetting.allow_multiple_booking == true) {
            findViewById<SwitchCompat>(R.id.switch_multiple_booking_active).apply { isChecked = true }
        } else {
            findViewById<SwitchCompat>(R.id.switch_multiple_booking_active).apply { isChecked = false }
        }

        // Each interval is split into days and hours for display. The end period may show hours
        // here, even though its picker stores only whole days.
        val (bookFromDays, bookFromHours) = DateFormatter2().splitSecondsToDaysHours(employeeSetting.booking_period.from_interval)
        val bookOnFromVal = DateFormatter2().formatDaysHours(bookFromDays, bookFromHours, this)
        findViewById<TextView>(R.id.text_reservation_time_quick).text = String.format(getString(R.string.setting_value_Book_from_s), bookOnFromVal)
        ViewUtils.styleText(bookOnFromVal, findViewById<TextView>(R.id.text_reservation_time_quick), ContextCompat.getColor(this, R.color.bornPurple), FontWeight.SEMI_BOLD)

        val (bookToDays, bookToHours) = DateFormatter2().splitSecondsToDaysHours(employeeSetting.booking_period.to_interval)
        val bookOnToVal = DateFormatter2().formatDaysHours(bookToDays, bookToHours, this)
        findViewById<TextView>(R.id.text_reservation_time_last).text = String.format(getString(R.string.setting_value_Book_until_s), bookOnToVal)
        ViewUtils.styleText(bookOnToVal, findViewById<TextView>(R.id.text_reservation_time_last), ContextCompat.getColor(this, R.color.bornPurple), FontWeight.SEMI_BOLD)

        val (cancelDays, cancelHours) = DateFormatter2().splitSecondsToDaysHours(employeeSetting.customer_event_cancel_info.begin_at_ago_block_interval)
        val cancelVal = DateFormatter2().formatDaysHours(cancelDays, cancelHours, this)

        findViewById<TextView>(R.id.text_cancel_time).text = String.format(getString(R.string.setting_value_Cancel_book_until_s), cancelVal)
        ViewUtils.styleText(cancelVal, findViewById<TextView>(R.id.text_cancel_time), ContextCompat.getColor(this, R.color.bornPurple), FontWeight.SEMI_BOLD)

        // A null timeslot shows 30 minutes but leaves resolutionMinutes as it was; a stored 1800
        // shows "30".
        if (employeeSetting.timeslot_interval == null) {
            findViewById<TextView>(R.id.resolution_time).text =  (30).toString()
        } else {
            employeeSetting.timeslot_interval?.let {
                findViewById<TextView>(R.id.resolution_time).text = (it / 60).toString()
            }
        }

        employeeSetting.timeslot_interval?.let {
            resolutionMinutes = (it / 60).toString()
        }


        if (employeeSetting.customer_event_cancel_info.is_enable) {
            findViewById<Switch>(R.id.switch_cancel_active).apply { isChecked = true }
            findViewById<ConstraintLayout>(R.id.cancel_layout).visibility = View.VISIBLE
        } else {
            findViewById<Switch>(R.id.switch_cancel_active).apply { isChecked = false }
            findViewById<ConstraintLayout>(R.id.cancel_layout).visibility = View.GONE
        }

        // The counter, with a 200-character maximum, is switched on only when a notice already
        // exists.
        if (!employeeSetting.notice.isNullOrEmpty()) {

                findViewById<TextInputEditText>(R.id.revisit_notice_text).setText(employeeSetting.notice)
                findViewById<TextInputLayout>(R.id.revisit_notice_layout).isCounterEnabled = true
                findViewById<TextInputLayout>(R.id.revisit_notice_layout).counterMaxLength = 200
                TextStyler(null, null, findViewById<TextInputEditText>(R.id.revisit_notice_text))
        }
        // Prefixes are set before the stored links are written in, and the hint styles are applied
        // after, on every snapshot.
        setSnsPrefixes()

        // A link is written only when it is non-null. A null social_link makes the !! throw, which
        // the catch only logs, leaving the fields holding their prefixes.
        try {
            if(employeeSetting.social_link!!.instagram != null) {
                findViewById<EditText>(R.id.sns_insta_url).setText(employeeSetting.social_link!!.instagram.toString())
            }
            if(employeeSetting.social_link!!.kakaotalk != null) {
                findViewById<EditText>(R.id.sns_kakao_url).setText(employeeSetting.social_link!!.kakaotalk.toString())
            }
            if(employeeSetting.social_link!!.facebook != null) {
                findViewById<EditText>(R.id.sns_fb_url).setText(employeeSetting.social_link!!.facebook.toString())
            }
            if(employeeSetting.social_link!!.twitter != null) {
                findViewById<EditText>(R.id.sns_tw_url).setText(employeeSetting.social_link!!.twitter.toString())
            }
            if(employeeSetting.social_link!!.youtube != null) {
                findViewById<EditText>(R.id.sns_yt_url).setText(employeeSetting.social_link!!.youtube.toString())
            }
        } catch (e: Exception) {
            LogUtils.logger.log("RevisitBookingActivity : ${e.localizedMessage}")
        }
        applySnsHints()
        // Losing focus restyles that field's prefix, because typing replaces the styled text.
        findViewById<EditText>(R.id.sns_insta_url).setOnFocusChangeListener { view: View, b: Boolean ->
            if (!b) {
                applyHintStyle("https://www.instagram.com/", findViewById<EditText>(R.id.sns_insta_url))
            }
        }
        findViewById<EditText>(R.id.sns_kakao_url).setOnFocusChangeListener { view: View, b: Boolean ->
            if (!b) {
                applyHintStyle("https://open.kakao.com/o/", findViewById<EditText>(R.id.sns_kakao_url))
            }
        }
        findViewById<EditText>(R.id.sns_fb_url).setOnFocusChangeListener { view: View, b: Boolean ->
            if (!b) {
                applyHintStyle("https://www.facebook.com/", findViewById<EditText>(R.id.sns_fb_url))
            }
        }
        findViewById<EditText>(R.id.sns_tw_url).setOnFocusChangeListener { view: View, b: Boolean ->
            if (!b) {
                applyHintStyle("https://www.twitter.com/", findViewById<EditText>(R.id.sns_tw_url))
            }
        }
        findViewById<EditText>(R.id.sns_yt_url).setOnFocusChangeListener { view: View, b: Boolean ->
            if (!b) {
                applyHintStyle("https://www.youtube.com/channel/", findViewById<EditText>(R.id.sns_yt_url))
            }
        }

        // Salon info and salon hours open other screens with fixed request codes. Their results
        // only reach super.onActivityResult.
        findViewById<ConstraintLayout>(R.id.salon_info_layout).setSafeOnClickListener {
            val intent = Intent(this, SalonInfoEditActivity::class.java)
            intent.putExtra("SALONINFO_CALLER_TYPE", 228)
            startActivityForResult(intent, 889)
        }

        findViewById<ConstraintLayout>(R.id.salon_info_hour_layout).setSafeOnClickListener {
            val intent = Intent(this, TimeSettingActivity::class.java)
            startActivityForResult(intent, 890)
        }

        // Stored phones are loaded only when non-empty. If setNumber fails, the error is logged
        // and the input keeps its country default.
        if (!employeeSetting.employee_phone.isNullOrEmpty()) {
            if (!employeeSetting.employee_phone.equals("")) {
                try {
                    findViewById<IntlPhoneInput>(R.id.stylist_phone_edit).setNumber(employeeSetting.employee_phone)
                } catch (e: Exception) {
                    LogUtils.logger.log(e.toString())
                }
            }
        }
        if (!employeeSetting.salon_phone.isNullOrEmpty()) {
            if (!employeeSetting.salon_phone.equals("")) {
                try {
                    findViewById<IntlPhoneInput>(R.id.salon_phone_edit).setNumber(employeeSetting.salon_phone)
                } catch (e: Exception) {
                    LogUtils.logger.log(e.toString())
                }
            }
        }


        // The check icons follow each input's validity as the user types.
        findViewById<IntlPhoneInput>(R.id.stylist_phone_edit).setOnValidityChange { view, isValid ->
            if (isValid) {
                findViewById<ImageView>(R.id.stylist_phone_checked).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.stylist_phone_checked).visibility = View.GONE
            }
        }
        findViewById<IntlPhoneInput>(R.id.salon_phone_edit).setOnValidityChange { view, isValid ->
            if (isValid) {
                findViewById<ImageView>(R.id.salon_phone_checked).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.salon_phone_checked).visibility = View.GONE
            }
        }

        // A null visible_team leaves the switch as it was. The listener writes through
        // this@RevisitBookingActivity, so it always updates the current setting object and not the
        // one passed to this method.
        if (employeeSetting.visible_team != null) {
            findViewById<Switch>(R.id.team_switch).apply { isChecked = employeeSetting.visible_team!! }
        }
        findViewById<Switch>(R.id.team_switch).setOnCheckedChangeListener { buttonView, isChecked ->
            this@RevisitBookingActivity.employeeSetting.visible_team = isChecked
        }

        // The help popup takes this screen's window and lifecycle along with the title and
        // description strings.
        findViewById<ImageView>(R.id.team_help).setSafeOnClickListener {
            val title = getString(R.string.setting_help_title_salon_members)
            val desc = getString(R.string.setting_help_desc_salon_members)
            ViewUtils.showHelpPopup(findViewById(R.id.team_help), title,desc,"", this, this.window, this, this.lifecycle, "")
        }

    }
    /**
     * The prefixes are the text that saveEmployeeSetting treats as an empty link and that
     * applyHintStyle greys out.
     */
    private fun setSnsPrefixes() {
        findViewById<EditText>(R.id.sns_insta_url).setPrefix("https://www.instagram.com/")
        findViewById<EditText>(R.id.sns_kakao_url).setPrefix("https://open.kakao.com/o/")
        findViewById<EditText>(R.id.sns_fb_url).setPrefix("https://www.facebook.com/")
        findViewById<EditText>(R.id.sns_tw_url).setPrefix("https://www.twitter.com/")
        findViewById<EditText>(R.id.sns_yt_url).setPrefix("https://www.youtube.com/channel/")

    }

    /**
     * Styles the occurrences of hintString in the field's text as a plain, non-bold link span in
     * the secondary text colour, so the prefix reads like a hint. The !! throws if textView is
     * null.
     */
    private fun applyHintStyle(hintString: String, textView: TextView?) {
        val hintStyle = com.klinker.android.link_builder.Link(hintString)
        hintStyle.setBold(false)
        hintStyle.setTypeface(Typeface.DEFAULT)
        hintStyle.setTextColor(ContextCompat.getColor(this, R.color.secondaryTextColor))
        mHintStyle = hintStyle
        textView!!.applyLinks(mHintStyle!!)
    }

    override fun onResume() {
        super.onResume()
        // The screen view is logged with the salon key on every resume, not only on the first.
        App.logScreen(ScreenName.booking_setting_list, this, salonKey)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Checks the clipboard once for a social profile URL. If one matches, it enables that site's
     * paste button and offers a snackbar whose action fills and scrolls to the matching field.
     */
    private fun pasteSnsUrlFromClipboard() {
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        var snsName = ""
        if (clipboard.hasPrimaryClip()) {
            // The !! throws if there is a primary clip but no description.
            val hasText = clipboard.primaryClipDescription?.hasMimeType(MIMETYPE_TEXT_PLAIN)!!
            if (hasText) {
                com.fabiendevos.nanotasks.Tasks.executeInBackground(this, object : com.fabiendevos.nanotasks.BackgroundWork<Int> {
                    @Throws(Exception::class)
                    override fun doInBackground(): Int {
                        // Only the first clip item is read; a null item leaves snsUrl at its
                        // previous value.
                        val clipData = clipboard.primaryClip
                        val itemAt = clipData?.getItemAt(0)
                        if (itemAt != null) {
                            snsUrl = itemAt.text.toString()
                        }

                        LogUtils.logger.log("checkClipboardHasSNSUrl() : $snsUrl Found!")
                        val site1 = Pattern.compile("^((http|https)://)(www.instagram.com)/([A-Za-z0-9-_\\.]+)\$")
                        val site2 = Pattern.compile("^((http|https)://)(open.kakao.com/o)/([A-Za-z0-9-_\\.]+)\$")
                        val site3 = Pattern.compile("^((http|https)://)(www.facebook.com)/([A-Za-z0-9-_\\.]+)\$")
                        val site4 = Pattern.compile("^((http|https)://)(www.twitter.com)/([A-Za-z0-9-_\\.]+)\$")
                        val site5 = Pattern.compile("^((http|https)://)(www.youtube.com/channel)/([A-Za-z0-9-_\\.]+)\$")

                        // Patterns are tried in order and the first match decides.
                        return when {
                            site1.matcher(snsUrl).find() -> {
                                SnsType.INSTA.ordinal
                            }
                            site2.matcher(snsUrl).find() -> {
                                SnsType.KAKAO.ordinal
                            }
                            site3.matcher(snsUrl).find() -> {
                                SnsType.FACEBOOK.ordinal
                            }
                            site4.matcher(snsUrl).find() -> {
                                SnsType.TWITTER.ordinal
                            }
                            site5.matcher(snsUrl).find() -> {
                                SnsType.YOUTUBE.ordinal
                            }
                            else -> {
                                SnsType.NONE.ordinal
                            }
                        }
                    }
                }, object : com.fabiendevos.nanotasks.Completion<Int> {
                    // Errors from the background work are ignored, so no snackbar appears.
                    override fun onError(context: Context, e: Exception) {
                    }

                    override fun onSuccess(context: Context, data: Int) {
                        // A match sets its flag, reveals and enables that site's paste button, and
                        // records the site name for the snackbar. The button copies snsUrl into
                        // the field. NONE changes nothing.
                        when(data) {
                            SnsType.INSTA.ordinal -> {
                                instaSelected = true
                                setSnsIcon(R.drawable.ic_instagram)
                                snsName = getString(R.string.setting_title_Instagram)
                                findViewById<TextView>(R.id.sns_insta_btn).animate().alpha(1.0f).start()
                                findViewById<TextView>(R.id.sns_insta_btn).isClickable = true
                                findViewById<TextView>(R.id.sns_insta_btn).setSafeOnClickListener {
                                    findViewById<EditText>(R.id.sns_insta_url).setText(snsUrl)


                                    ViewUtils.flashBackground(findViewById<ConstraintLayout>(R.id.sns_insta_layout), 2)
                                }
                            }
                            SnsType.KAKAO.ordinal -> {
                                kakaoSelected = true
                                setSnsIcon(R.drawable.ic_kakao)
                                snsName = getString(R.string.setting_title_KakaoTalk)
                                findViewById<TextView>(R.id.sns_kakao_btn).animate().alpha(1.0f).start()
                                findViewById<TextView>(R.id.sns_kakao_btn).isClickable = true
                                findViewById<TextView>(R.id.sns_kakao_btn).setSafeOnClickListener {
                                    findViewById<EditText>(R.id.sns_kakao_url).setText(snsUrl)


                                    ViewUtils.flashBackground(findViewById<ConstraintLayout>(R.id.sns_kakao_layout), 2)
                                }
                            }
                            SnsType.FACEBOOK.ordinal -> {
                                facebookSelected = true
                                setSnsIcon(R.drawable.ic_fb)
                                snsName = getString(R.string.setting_title_Facebook)
                                findViewById<TextView>(R.id.sns_fb_btn).animate().alpha(1.0f).start()
                                findViewById<TextView>(R.id.sns_fb_btn).isClickable = true
                                findViewById<TextView>(R.id.sns_fb_btn).setSafeOnClickListener {
                                    findViewById<EditText>(R.id.sns_fb_url).setText(snsUrl)


                                    ViewUtils.flashBackground(findViewById<ConstraintLayout>(R.id.sns_fb_layout), 2)
                                }
                            }
                            SnsType.TWITTER.ordinal -> {
                                twitterSelected = true
                                setSnsIcon(R.drawable.ic_twitter)
                                snsName = getString(R.string.setting_title_Twitter)
                                findViewById<TextView>(R.id.sns_tw_btn).animate().alpha(1.0f).start()
                                findViewById<TextView>(R.id.sns_tw_btn).isClickable = true
                                findViewById<TextView>(R.id.sns_tw_btn).setSafeOnClickListener {
                                    findViewById<EditText>(R.id.sns_tw_url).setText(snsUrl)


                                    ViewUtils.flashBackground(findViewById<ConstraintLayout>(R.id.sns_tw_layout), 2)
                                }
                            }
                            SnsType.YOUTUBE.ordinal -> {
                                youtubeSelected = true
                                setSnsIcon(R.drawable.ic_youtube_sml)
                                snsName = getString(R.string.setting_title_Youtube)
                                findViewById<TextView>(R.id.sns_yt_btn).animate().alpha(1.0f).start()
                                findViewById<TextView>(R.id.sns_yt_btn).isClickable = true
                                findViewById<TextView>(R.id.sns_yt_btn).setSafeOnClickListener {
                                    findViewById<EditText>(R.id.sns_yt_url).setText(snsUrl)


                                    ViewUtils.flashBackground(findViewById<ConstraintLayout>(R.id.sns_yt_layout), 2)
                                }
                            }
                        }

                        // The snackbar appears when any flag is set. It is anchored on the youtube
                        // button view, lasts 5000 ms, and its action runs scrollToSnsField.
                        if (instaSelected || kakaoSelected || facebookSelected || twitterSelected || youtubeSelected) {
                            val snackBar = Snackbar.make(
                                findViewById<TextView>(R.id.sns_yt_btn),
                                getString(R.string.setting_revisit_sns_url_found, snsName),
                                5000)
                            val textAction: TextView = snackBar.view.findViewById<View>(R.id.snackbar_action) as TextView
                            textAction.textSize = 12f
                            textAction.setTypeface(textAction.typeface, Typeface.BOLD)
                            val snackText = snackBar.view.findViewById<View>(R.id.snackbar_text) as TextView
                            // The dimension is read in pixels, while the textSize setter takes sp,
                            // so the value is converted before it is set.
                            val textSizePx = findViewById<TextView>(R.id.sns_yt_btn).context.resources.getDimension(R.dimen.list_2ndtext).toInt()
                            snackText.textSize = ViewUtils.pxToSp(findViewById<TextView>(R.id.sns_yt_btn).context, textSizePx).toFloat()

                            snackBar.setAction(R.string.btn_Past) {
                                scrollToSnsField()

                            }

                            snackBar.show()
                        }
                    }
                })
            }

        }
    }

    /**
     * Shows the minutes wheel positioned on resolutionMinutes. On confirm it writes the choice
     * into resolutionMinutes and the visible minutes text. The seconds value is stored only when
     * the user saves.
     */
    private fun showResolutionPicker(anchorView: View, context: Context, windowFrom: Window) {
        val window: Window = when (anchorView.context) {
            is Activity -> {
                (anchorView.context as Activity).window
            }
            is Fragment -> {
                (anchorView.context as Fragment).activity!!.window
            }
            else -> {
                windowFrom
            }
        }

        val metrics = DisplayMetrics()
        window.windowManager.defaultDisplay.getMetrics(metrics)

        var selectedMinutes = resolutionMinutes

        // An empty value defaults to 30 minutes, both for the wheel and for resolutionMinutes.
        if(resolutionMinutes.equals("")) {
            resolutionMinutes = "30"
            selectedMinutes = "30"
        }

        /* Picker View Popup */
        val pickerView = LayoutInflater.from(context).inflate(R.layout.popup_picker, null)
        pickerView.findViewById<TextView>(R.id.durationText).apply { text = getString(R.string.date_symbol_min) }
        pickerView.findViewById<TextView>(R.id.titleText_picker).apply { text = getString(R.string.title_new_event_resolution) }
        val resolutionPicker = pickerView.findViewById<PickerView>(R.id.pickerView)



        resolutionPicker.setItems(ResolutionPickerItem.buildItems()) { pickerItem ->
            selectedMinutes = pickerItem.getText()
        }

        // The position is where the current minutes sit in resolutionMinuteValues, and indexOf
        // gives -1 when they are absent. The text must parse as an Int.
        val strPosition = resolutionMinuteValues().indexOf(resolutionMinutes.toInt())
        LogUtils.logger.log("openPicker : mNewEventResolultion : $resolutionMinutes ->  position: $strPosition")
        resolutionPicker.selectedItemPosition = strPosition

        val layout = pickerView.findViewById<ConstraintLayout>(R.id.poptip_button_container)
        layout.setSafeOnClickListener {
            it.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
            // Confirm copies the selection; if the wheel is never turned, the selection is the
            // value it opened with.
            resolutionMinutes = selectedMinutes
            findViewById<TextView>(R.id.resolution_time).text = selectedMinutes
            try {
                pickerView.setOnTouchListener(null)
                PopupPickerHelper(this@RevisitBookingActivity).dismissPopup(pickerView)
            } catch (e: Exception) {
                LogUtils.logger.log("$e")
            }
        }

        // Unlike showPeriodPicker, placement and animation are left to PopupPickerHelper.
        PopupPickerHelper(this@RevisitBookingActivity).showPopupAnimated(metrics, anchorView,pickerView)
    }

    fun setSnsIcon(iconRes: Int) {
    }

    companion object {

        /**
         * Wheel ranges: days run 0 to 365, hours 0 to 23, and end days 7 to 365.
         * DURATION_INITIALIZE_POSITION is also subtracted to turn a day count into a wheel
         * position.
         */
        private const val DAY_COUNT = 365
        private const val MIN_HOUR = 0
        private const val HOUR_COUNT = 23

        private const val DURATION_INITIALIZE_POSITION = 7
        private const val DURATION_COUNT = 365

    }


    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the listener added in loadEmployeeSetting, so later snapshots no longer reach
        // this screen's views.
        settingListener?.let { settingRef?.removeEventListener(it) }
    }

    /**
     * Both are set in loadEmployeeSetting and used only to detach the listener in onDestroy.
     */
    private var settingRef: com.google.firebase.database.DatabaseReference? = null
    private var settingListener: ValueEventListener? = null

}
