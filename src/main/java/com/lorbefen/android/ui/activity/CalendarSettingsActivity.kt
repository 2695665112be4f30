/*
 * Edits the calendar display preferences of a CalendarSetting and saves them. onCreate loads the
 * stored setting and copies it into radio buttons, two spinners, switches and a resolution text
 * through bindSettings, then attaches listeners that mirror each change into `setting`. The
 * settings button reads every control again, saves `setting` through SalonMainActivity, returns
 * RESULT_OK and finishes. A picker popup, animated out of the tapped row, chooses the new-event
 * resolution from DelayOptions.durations. As the PullBackLayout callback, the activity builds a
 * PleaseAnim in onPullStart, drives it and a progress circle in onPull, and finishes when the pull
 * completes.
 */
package com.lorbefen.android.ui.activity

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.data.ScreenName
import com.lorbefen.android.model.CalendarSetting
import com.lorbefen.android.model.CalendarType
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.Salon
import com.lorbefen.android.model.SelectionType
import com.lorbefen.android.picker.PickerView
import com.lorbefen.android.progressbarControl.CircleProgressBar
import com.lorbefen.android.ui.SalonMainActivity
import com.lorbefen.android.utils.DelayOptions
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.animateCornerRadius
import com.lorbefen.android.utils.expandTouchArea
import com.lorbefen.android.utils.isLandscapeAllowed
import com.lorbefen.android.utils.setNavigationBarWhite
import com.lorbefen.android.utils.setSafeOnClickListener
import com.lorbefen.android.utils.showHelpPopup
import com.lorbefen.android.utils.SwipeDirection
import com.lorbefen.android.widget.ViewClickListener
import com.lorbefen.android.widget.ViewDirectionListener
import com.lorbefen.android.widget.popup.PopupAnimator
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.jaredrummler.materialspinner.MaterialSpinner

import com.github.florent37.kotlin.pleaseanimate.PleaseAnim
import com.github.florent37.kotlin.pleaseanimate.please

import ooo.oxo.library.widget.PullBackLayout

import java.util.ArrayList

import kotlin.math.min

/**
 * Implements PullBackLayout.Callback itself, so onCreate can pass `this` to the pull-back layout
 * and receive onPullStart, onPull, onPullCancel and onPullComplete here.
 */
class CalendarSettingsActivity() : BaseActivity(), PullBackLayout.Callback {
    /**
     * Built fresh in each onPullStart and driven by onPull; it stays null until the first pull
     * starts, so onPull's safe call does nothing before then.
     */
    private var animator: PleaseAnim? = null

    /**
     * Working copy that the listeners and the save handler write into. It starts as a new
     * CalendarSetting(), not as a copy of initialSetting, and it is the object passed to
     * saveCalendarSetting.
     */
    var setting: CalendarSetting = CalendarSetting()
    /**
     * Stored setting loaded in onCreate and used only to fill the views through bindSettings.
     */
    private var initialSetting: CalendarSetting = CalendarSetting()

    /**
     * The default-calendar spinner, assigned in onCreate before bindSettings runs. Index 0 means
     * the daily calendar and index 1 the monthly one, in bindSettings, the save handler and the
     * item listener alike.
     */
    var spinner: MaterialSpinner? = null
    /**
     * Current resolution as an integer string, in the unit shown by date_symbol_min. It is empty
     * until bindSettings fills it. The picker replaces an empty value with "15" and then parses it
     * with toInt.
     */
    var resolutionText = ""

    private var currentSalon: Salon = Salon()
    private var loggedEmployee: Employee = Employee()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    private fun setupToolbarScrolling() {
        please {
            animate(findViewById<ConstraintLayout>(R.id.toolbar_container)).toBe{
                scale(0.9f, 0.9f)
                bottomOfItsParent()
            }
        }

        // Toolbar starts unselected; the scroll listener marks it selected whenever the scroll
        // view can still scroll up, meaning its content has moved away from the top.
        findViewById<Toolbar>(R.id.toolbar_customer_event).isSelected = false
        // View.setOnScrollChangeListener exists only from API 23 (M), so on older devices the
        // toolbar's selected state stays false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            findViewById<ScrollView>(R.id.scroll_view).setOnScrollChangeListener { _, _, _, _, _ ->
                findViewById<Toolbar>(R.id.toolbar_customer_event).isSelected = findViewById<ScrollView>(R.id.scroll_view).canScrollVertically(-1)

                LogUtils.log("CalendarSettingActivity: toolbar_customer_event.isSelected : ${findViewById<Toolbar>(R.id.toolbar_customer_event).isSelected}")
            }
        }

        val appBarLayout = findViewById<AppBarLayout>(R.id.app_bar_layout)

        // Ties the toolbar-container animation to how far the app bar has collapsed.
        appBarLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            // -1 marks "not read yet". The range is cached on the first callback and reused after
            // that.
            private var totalScrollRange = -1
            private var ratio = 100f
            private val offsetAnimator: PleaseAnim

            init {
                offsetAnimator = please {
                    animate(findViewById<ConstraintLayout>(R.id.toolbar_container)).toBe{
                        aboveOf(findViewById<Toolbar>(R.id.toolbar_customer_event))
                        scale(0.9f, 0.9f)
                    }
                }
            }

            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                if (totalScrollRange == -1) {
                    totalScrollRange = appBarLayout.totalScrollRange
                }

                // verticalOffset runs from 0 (expanded) down to -totalScrollRange (collapsed), so
                // ratio runs from 0 to 1. For a range of 200 and an offset of -100, ratio is 0.5
                // and the animation gets 0.65. The 1.3 factor makes the animation reach 100% when
                // the bar is about 77% collapsed.
                ratio = -verticalOffset * 1.0f / totalScrollRange
                offsetAnimator.setPercent(ratio * 1.3f)
            }
        })
    }

    /**
     * Picker entry that only carries its label. createItems adds one item per
     * DelayOptions.durations entry in the same order, so a picker position equals the index into
     * durations, which the initial selection relies on.
     */
    class ResolutionItem(private val text: String) : PickerView.PickerItem {
        companion object {
            fun createItems(): List<ResolutionItem> {
                val items = ArrayList<ResolutionItem>()
                for (i in DelayOptions.durations) {
                    items.add(ResolutionItem("$i"))
                }
                return items
            }
        }
        override fun getText(): String {
            return text
        }
    }

    /**
     * Builds the resolution picker popup, places it near sourceView and animates it in. The chosen
     * value is committed to resolutionText and edittext_time only when OK is pressed. The window
     * is chosen from sourceView's context when that is an Activity, otherwise the passed window is
     * used; it serves only to read display metrics.
     */
    private fun openDateHourPicker2(sourceView: View, context: Context, window: Window) {
        val currentWindow = if (sourceView.context is Activity) {
            (sourceView.context as Activity).window
        } else if (sourceView.context is Fragment) {
            (sourceView.context as Fragment).activity.window
        } else {
            window
        }

        val displayMetrics = DisplayMetrics()
        currentWindow.windowManager.defaultDisplay.getMetrics(displayMetrics)
        // Pending choice, changed by the picker callback and copied into resolutionText only by
        // the OK button, so dismissing without OK leaves resolutionText as it was.
        var newResolutionText = resolutionText
        // An empty resolution, as before bindSettings runs, becomes "15" in both variables so the
        // toInt below has a number to parse.
        if(newResolutionText == ""){
            resolutionText = "15"
            newResolutionText = "15"
        }

        val dialog = LayoutInflater.from(context).inflate(R.layout.popup_picker, null)

        //Duration min
        //------------
        val poptip_duration = dialog.findViewById<TextView>(R.id.durationText)
        poptip_duration.text = getString(R.string.date_symbol_min)

        val titleString = getString(R.string.title_new_event_resolution)
        val poptip_title = dialog.findViewById<TextView>(R.id.titleText_picker)
        poptip_title.text = titleString


        val pickerView = dialog.findViewById<PickerView>(R.id.pickerView)
        pickerView.apply {
            setItems(ResolutionItem.createItems()) { item ->
                newResolutionText = item.getText()
            }

            // indexOf gives -1 when the stored value is not one of DelayOptions.durations, and
            // that -1 is passed on unchanged as the selected position.
            val cTextPosition = DelayOptions.durations.indexOf(resolutionText.toInt())
            selectedItemPosition = cTextPosition
        }


        //        Ok
        //        --
        val poptip_button_container = dialog.findViewById<ConstraintLayout>(R.id.poptip_button_container)
        // Commits the pending choice to resolutionText and to edittext_time, which the save
        // handler parses, then removes the popup. Any exception thrown during removal is logged
        // and not rethrown.
        poptip_button_container.setSafeOnClickListener {
            it.performHapticFeedback(android.view.HapticFeedbackConstants.VIRTUAL_KEY)

            resolutionText = newResolutionText
            findViewById<TextView>(R.id.edittext_time).text = newResolutionText
            try{
                dialog.setOnTouchListener(null)
                dismissPopup(dialog)
            }catch (e: Exception){
                LogUtils.log(e.toString())
            }
        }


        val destWidth = displayMetrics.widthPixels
        val destHeight = displayMetrics.heightPixels

        var location = intArrayOf(0,0)
        // Fills location with the screen coordinates of sourceView's top-left corner.
        sourceView?.getLocationOnScreen(location)

        val startX = location[0]
        val startY = location[1]
        val sourceWidth = sourceView.width
        val sourceHeight = sourceView.height
        // The popup starts a third of the way into the source view. Example: a source at (40, 600)
        // sized 300x90 gives a start of (140, 630).
        var startX2 = startX + sourceWidth/3
        var startY2 = startY + sourceHeight/3
        // Fallback size if measuring throws, so the placement math below still has non-zero
        // values.
        var destDialogWidth = 400
        var destDialogHeight = 400
        try{
            // Passing the raw UNSPECIFIED constant as the spec means "no limit", so the measured
            // size is what the popup layout asks for.
            dialog.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            destDialogWidth = dialog.measuredWidth
            destDialogHeight = dialog.measuredHeight
        }catch (e: Exception){
            LogUtils.log("openDateHourPicker() : dialog.measure : Failed:")
        }

        val resources = context.resources
        val configuration = resources.configuration
        // In right-to-left layouts the start x is the horizontally centered position instead of a
        // point inside the source view.
        if (configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            startX2 = (destWidth - destDialogWidth) / 2
        }

        // Both ratios use integer division before conversion to Float. For a 300-wide source and a
        // 400-wide popup, 300/400 is 0, so valX is 0f. minScale, the smaller ratio, is where the
        // scale animation starts.
        val valX = (sourceWidth / destDialogWidth).toFloat()
        val valY = (sourceHeight / destDialogHeight).toFloat()
        val minScale = min(valX, valY)

        // In left-to-right layouts the target sits 30 px right of the start. If that is under 100
        // it moves to start + 100. If the popup plus a 100 px margin would pass the right edge, it
        // is pulled left. Example: width 1080, popup 900, start 140 gives 170, and 170+900+100 =
        // 1170 > 1080, so destX becomes 80.
        var destX = startX2 + 30
        if (configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            destX = (destWidth - destDialogWidth) / 2
        }
        else if (destX < 100) {
            destX = startX2 + 100
        }
        else if (destX + destDialogWidth + 100 > destWidth) {
            destX = destWidth - destDialogWidth - 100
        }

        // keep the popup away from the top edge and above the bottom area of the screen
        var destY = startY2 - 30
        if (destY < 100) {
            destY = 100
        }
        else if (destY + destDialogHeight > destHeight - 300) {
            destY = startY2 - destDialogHeight - 30
        }

        // Scale grows from minScale to full size. Each frame resets the pivot: pivotX is an
        // integer quotient in pixels (800/300 gives 2f) and pivotY is 1 px, so the popup grows
        // from near its top-left corner.
        val animX = ValueAnimator.ofFloat(minScale, 1f)
        val animY = ValueAnimator.ofFloat(minScale, 1f)
        animX.addUpdateListener { updatedAnimation ->
            val animatedValueX = updatedAnimation.animatedValue as Float
            dialog.scaleX = animatedValueX

            dialog.pivotX = (destDialogWidth / sourceWidth).toFloat()
        }
        animY.addUpdateListener { updatedAnimation ->
            val animatedValueY = updatedAnimation.animatedValue as Float
            dialog.scaleY = animatedValueY

            dialog.pivotY = 1f
        }


        // Translation moves the popup from the start point to the clamped target, both measured in
        // screen pixels from getLocationOnScreen and the display metrics.
        val animMoveX = ValueAnimator.ofFloat(startX2.toFloat(), destX.toFloat())
        val animMoveY = ValueAnimator.ofFloat(startY2.toFloat(), destY.toFloat())
        animMoveX.addUpdateListener { updatedAnimation ->
            // You can use the animated value in a property that uses the
            // same type as the animation. In this case, you can use the
            // float value in the translationX property.
            val animatedValueX = updatedAnimation.animatedValue as Float
            dialog.translationX = animatedValueX
        }
        animMoveY.addUpdateListener { updatedAnimation ->
            val animatedValueY = updatedAnimation.animatedValue as Float
            dialog.translationY = animatedValueY
        }

        // Fades the popup in while its elevation rises from 0 to 64, so the shadow grows with it.
        val anim2:ObjectAnimator = ObjectAnimator.ofFloat(dialog, "alpha", 0f, 1f)


        val anim4: ObjectAnimator = ObjectAnimator.ofFloat(dialog, "elevation", 0f, 64f)


        val animSet = AnimatorSet()
        // All six animators run together for 300 ms with ease-in-out, so movement, scale, fade and
        // elevation finish at the same moment.
        animSet.playTogether(animMoveX, animMoveY, anim2, animX, animY, anim4)

        animSet.interpolator = AccelerateDecelerateInterpolator()
        animSet.duration = 300
        animSet.start()


        // Hands the popup to PopupAnimator with the same start point and the raw valX/valY ratios.
        // Its cancel and swipe-dismiss listeners have empty bodies, so nothing in this activity
        // reacts to those events. Within this file the popup is closed by the OK button through
        // dismissPopup.
        var popupAnimator = context?.let { PopupAnimator(it).apply {
            setView(dialog)
            setStartPosition(
                startX2.toFloat(),
                startY2.toFloat(),
                valX,
                valY
            )
            setFlingVelocity(0.02f)
            setOnCancelListener(object : ViewClickListener {
                override fun onClick(view: View) {

                }
            })
            setOnSwipeDismissListener(object : ViewDirectionListener {
                override fun onSwipe(view: View, direction: SwipeDirection) {
                }
            })
        } }

        // setCancelable(false) is applied before show, so it is in effect when the popup appears.
        popupAnimator?.setCancelable(false)?.show(context)
    }

    /**
     * Detaches the popup's root view through the activity's WindowManager, then the popup view
     * through the WindowManager of its own context. removeViewImmediate removes a view
     * synchronously and throws if that view is not attached, which is why the OK handler wraps
     * this call in try/catch.
     */
    private fun dismissPopup(dialog: View) {
        val wm = getSystemService(WINDOW_SERVICE) as WindowManager
        wm.removeViewImmediate(dialog.rootView)

        dialog?.let {
            val wm = dialog.context.getSystemService(WINDOW_SERVICE) as WindowManager
            wm.removeViewImmediate(dialog)
        }
    }

    /**
     * Copies a setting into the controls. The radio buttons follow the separate CalendarViewMode
     * argument, while the spinners, switches and resolution follow setting. onCreate calls this
     * before any change listener is attached, so binding never writes back into `setting`.
     */
    private fun bindSettings(setting: CalendarSetting, CalendarViewMode: CalendarType) {
        if (CalendarViewMode == CalendarType.DAY_CALENDAR) {
            findViewById<RadioButton>(R.id.calendar_view_day_radio).isChecked = true
        }
        else {
            findViewById<RadioButton>(R.id.calendar_view_monthly_radio).isChecked = true
        }

        // A DAY_CALENDAR default shows the daily label at index 0; any other value shows the
        // monthly label at index 1.
        if (setting.common_default_calendarViewMode == CalendarType.DAY_CALENDAR) {
            findViewById<MaterialSpinner>(R.id.common_default_calendar_value).text =
                getString(R.string.title_Daily_calendar)
            spinner?.selectedIndex = 0
        }
        else {
            findViewById<MaterialSpinner>(R.id.common_default_calendar_value).text =
                getString(R.string.title_Monthly_calendar)
            spinner?.selectedIndex = 1
        }
        findViewById<Switch>(R.id.shake_setting_switch).isChecked = (setting.common_shake_change)

        findViewById<Switch>(R.id.monthly_hide_canceled_switch).isChecked = (setting.month_hide_canceled)
        findViewById<Switch>(R.id.monthly_hide_personal_switch).isChecked = (setting.month_hide_personal)
        findViewById<Switch>(R.id.monthly_hide_closed_switch).isChecked = (setting.month_hide_dayoff)

        // SELECTED_DAY maps to index 0; every other selection mode maps to index 1, the same
        // mapping the save handler reverses.
        if (setting.month_calendar_select_mode == SelectionType.SELECTED_DAY) {
            findViewById<MaterialSpinner>(R.id.month_view_selection_value).text =
                getString(R.string.setting_value_Day_schedule)
            findViewById<MaterialSpinner>(R.id.month_view_selection_value).selectedIndex = 0
        }
        else {
            findViewById<MaterialSpinner>(R.id.month_view_selection_value).text =
                getString(R.string.setting_value_Single_schedule)
            findViewById<MaterialSpinner>(R.id.month_view_selection_value).selectedIndex = 1
        }

        findViewById<Switch>(R.id.daily_hide_canceled_switch).isChecked = (setting.day_hide_canceled)
        findViewById<Switch>(R.id.daily_hide_personal_switch).isChecked = (setting.day_hide_personal)
        findViewById<Switch>(R.id.daily_hide_workhour_switch).isChecked = (setting.day_hide_workhour)
        findViewById<Switch>(R.id.daily_24h_switch).isChecked = (setting.day_show_24h)

        // The stored integer goes to both the visible text and resolutionText, keeping the two
        // equal until the picker's OK button changes them.
        findViewById<TextView>(R.id.edittext_time).text = setting.day_new_event_resolution.toString()
        resolutionText = setting.day_new_event_resolution.toString()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calendar_settings)

        //Pull Down
        val pullBackLayout = findViewById<PullBackLayout>(R.id.pull_back_layout)
        // Registers this activity to receive the pull callbacks implemented below.
        pullBackLayout.setCallback(this)

        setNavigationBarWhite(window)

        findViewById<ImageView>(R.id.backBtn).expandTouchArea(30)
        // Closes the screen without saving.
        findViewById<ImageView>(R.id.backBtn).setSafeOnClickListener {
            finish()
        }

        currentSalon = App.currentSalonPair.salon
        loggedEmployee = App.loggedEmployee.employee

        val toolbar: Toolbar = findViewById(R.id.toolbar_customer_event)
        setSupportActionBar(toolbar)

        val c_toolbar = findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar)
        c_toolbar.title = ""

        val appBarLayout = findViewById<AppBarLayout>(R.id.app_bar_layout)
        appBarLayout.isNestedScrollingEnabled = false

        val setting_text = findViewById<TextView>(R.id.settingTextBtn)
        setting_text.expandTouchArea(20)
        // Save handler: the views are the source of truth here, so every field is read again even
        // though the listeners already mirror most of them.
        setting_text.setSafeOnClickListener {

            // Applies the radio choice to SalonMainActivity's current view mode. If neither radio
            // is checked, the mode is left unchanged.
            if (findViewById<RadioButton>(R.id.calendar_view_monthly_radio).isChecked) {
                SalonMainActivity.setCurrentCalendarViewMode2(CalendarType.MONTH_CALENDAR)
            }
            else if (findViewById<RadioButton>(R.id.calendar_view_day_radio).isChecked) {
                SalonMainActivity.setCurrentCalendarViewMode2(CalendarType.DAY_CALENDAR)
            }

            // A null spinner, or any index other than 0, saves MONTH_CALENDAR.
            setting.common_default_calendarViewMode =
                if (spinner != null && spinner?.getSelectedIndex() == 0)
                    CalendarType.DAY_CALENDAR
                else
                    CalendarType.MONTH_CALENDAR
            setting.common_shake_change = findViewById<Switch>(R.id.shake_setting_switch).isChecked

            setting.month_hide_canceled = findViewById<Switch>(R.id.monthly_hide_canceled_switch).isChecked
            setting.month_hide_personal = findViewById<Switch>(R.id.monthly_hide_personal_switch).isChecked
            setting.month_hide_dayoff = findViewById<Switch>(R.id.monthly_hide_closed_switch).isChecked

            setting.day_hide_canceled = findViewById<Switch>(R.id.daily_hide_canceled_switch).isChecked
            setting.day_hide_personal = findViewById<Switch>(R.id.daily_hide_personal_switch).isChecked
            setting.day_hide_workhour = findViewById<Switch>(R.id.daily_hide_workhour_switch).isChecked
            setting.day_show_24h = findViewById<Switch>(R.id.daily_24h_switch).isChecked
            // toInt throws on non-numeric text. In this file edittext_time is set only from the
            // stored resolution and from picker item labels.
            setting.day_new_event_resolution = findViewById<TextView>(R.id.edittext_time).text.toString().toInt()

            setting.month_calendar_select_mode =
                if (findViewById<MaterialSpinner>(R.id.month_view_selection_value).getSelectedIndex() == 0)
                    SelectionType.SELECTED_DAY
                else
                    SelectionType.SELECTED_EVENT

            // Persists the edited setting and returns RESULT_OK with an empty intent, so the
            // caller learns that the settings changed.
            SalonMainActivity.saveCalendarSetting(this, setting)
            var resultIntent = Intent()
            setResult(RESULT_OK, resultIntent)
            finish()
        }

        // Runs after setSupportActionBar and the app bar setup above, so the toolbar and app bar
        // it looks up are already configured.
        setupToolbarScrolling()

        findViewById<ImageView>(R.id.common_default_calendar_help).setSafeOnClickListener {
            // Opens the help popup anchored on the tapped icon.
            showHelpPopup(
                sourceView = it,
                title = getString(R.string.setting_title_Default_calendar),
                body = getString(R.string.setting_title_Default_calendar),
                button = "",
                context = this,
                window = this.window,
                activity = this,
                lifecycle = this.lifecycle,
                videoId = ""
            )
        }

        // Items must be set before bindSettings sets selectedIndex, because an index refers to
        // this item order: 0 is daily and 1 is monthly.
        spinner = findViewById<View>(R.id.common_default_calendar_value) as MaterialSpinner
        spinner?.setItems(
            getString(R.string.title_Daily_calendar),
            getString(R.string.title_Monthly_calendar)
        )
        // Same rule for the month selection spinner: 0 is day schedule and 1 is single schedule.
        findViewById<MaterialSpinner>(R.id.month_view_selection_value).setItems(
            getString(R.string.setting_value_Day_schedule),
            getString(R.string.setting_value_Single_schedule)
        )

        // Loads the stored setting and fills the controls before any change listener exists.
        initialSetting = SalonMainActivity.loadCalendarSetting(this)
        bindSettings(initialSetting, SalonMainActivity.calendarViewMode)

        // The radio state is read only by the save handler, so these click handlers have empty
        // bodies.
        findViewById<RadioButton>(R.id.calendar_view_monthly_radio).setSafeOnClickListener {
        }
        findViewById<RadioButton>(R.id.calendar_view_day_radio).setSafeOnClickListener {
        }

        // Keeps the spinner label and the working setting in line with the chosen position;
        // positions other than 0 and 1 are ignored.
        spinner?.setOnItemSelectedListener { _, position, _, item ->
            when (position) {
                0 -> {
                    spinner?.let {
                        it.setText(getString(R.string.title_Daily_calendar))
                    }
                    setSpinnerIndex(0)
                    setting.common_default_calendarViewMode = CalendarType.DAY_CALENDAR
                }
                1 -> {
                    spinner?.let {
                        it.setText(getString(R.string.title_Monthly_calendar))
                    }
                    setSpinnerIndex(1)
                    setting.common_default_calendarViewMode = CalendarType.MONTH_CALENDAR
                }
                else -> {}
            }
        }

        // Each switch writes its state straight into the working setting. The save handler reads
        // the same switches again, so these listeners and the save path stay consistent.
        findViewById<Switch>(R.id.shake_setting_switch).setOnCheckedChangeListener { _, isChecked ->
            setting.common_shake_change = isChecked
        }

        findViewById<Switch>(R.id.monthly_hide_canceled_switch).setOnCheckedChangeListener { _, isChecked ->
            setting.month_hide_canceled = isChecked
        }
        findViewById<Switch>(R.id.monthly_hide_personal_switch).setOnCheckedChangeListener { _, isChecked ->
            setting.month_hide_personal = isChecked
        }
        findViewById<Switch>(R.id.monthly_hide_closed_switch).setOnCheckedChangeListener { _, isChecked ->
            setting.month_hide_dayoff = isChecked
        }

        // Mirrors the month selection choice into its label and the working setting, using the
        // same 0/1 mapping as bindSettings.
        findViewById<MaterialSpinner>(R.id.month_view_selection_value).setOnItemSelectedListener { _, position, _, item ->
            when (position) {
                0 -> {
                    findViewById<MaterialSpinner>(R.id.month_view_selection_value).let {
                        it.setText(getString(R.string.setting_value_Day_schedule))
                    }
                    setting.month_calendar_select_mode = SelectionType.SELECTED_DAY
                }
                1 -> {
                    findViewById<MaterialSpinner>(R.id.month_view_selection_value)?.let {
                        it.setText(getString(R.string.setting_value_Single_schedule))
                    }
                    setting.month_calendar_select_mode = SelectionType.SELECTED_EVENT
                }
                else -> {}
            }
        }

        findViewById<Switch>(R.id.daily_hide_canceled_switch).setOnCheckedChangeListener { _, isChecked ->
            setting.day_hide_canceled = isChecked
        }

        findViewById<Switch>(R.id.daily_hide_personal_switch).setOnCheckedChangeListener { _, isChecked ->
            setting.day_hide_personal = isChecked
        }

        findViewById<Switch>(R.id.daily_hide_workhour_switch).setOnCheckedChangeListener { _, isChecked ->
            setting.day_hide_workhour = isChecked
        }

        findViewById<Switch>(R.id.daily_24h_switch).setOnCheckedChangeListener { _, isChecked ->
            setting.day_show_24h = isChecked
        }

        // Opens the resolution picker anchored on the resolution text, so the popup animates out
        // of that value.
        findViewById<ConstraintLayout>(R.id.resolution_layout).setSafeOnClickListener {
            openDateHourPicker2(findViewById<TextView>(R.id.edittext_time), this, this.window)
        }


        // Where landscape is allowed, the content container is clipped and its corners animate
        // from 0 to 48.
        if (isLandscapeAllowed(resources)) {
            findViewById<CoordinatorLayout>(R.id.customer_event_fragment_container).clipToOutline = true
            animateCornerRadius(findViewById<CoordinatorLayout>(R.id.customer_event_fragment_container), 0f, 48f)
        }

        // Tapping the background closes the screen without saving, like the back button.
        findViewById<ConstraintLayout>(R.id.background_layout).setSafeOnClickListener {
            finish()
        }

        TextStyler(null, null, findViewById<TextView>(R.id.toolbarTitle))

        TextStyler(null, null, findViewById<TextView>(R.id.desc))

        TextStyler(null, null, findViewById<RadioButton>(R.id.calendar_view_day_radio))
        TextStyler(null, null, findViewById<RadioButton>(R.id.calendar_view_monthly_radio))

        TextStyler(null, null, findViewById<TextView>(R.id.common_default_calendar_title))
        TextStyler(null, null, findViewById<MaterialSpinner>(R.id.common_default_calendar_value))

        TextStyler(null, null, findViewById<TextView>(R.id.shake_setting_title_text))

        TextStyler(null, null, findViewById<TextView>(R.id.monthly_hide_canceled_text))
        TextStyler(null, null, findViewById<TextView>(R.id.monthly_hide_personal_text))
        TextStyler(null, null, findViewById<TextView>(R.id.monthly_hide_closed_text))

        TextStyler(null, null, findViewById<TextView>(R.id.month_view_selection_title))
        TextStyler(null, null, findViewById<MaterialSpinner>(R.id.month_view_selection_value))

        TextStyler(null, null, findViewById<TextView>(R.id.daily_hide_canceled_text))
        TextStyler(null, null, findViewById<TextView>(R.id.daily_hide_personal_text))
        TextStyler(null, null, findViewById<TextView>(R.id.daily_hide_workhour_text))
        TextStyler(null, null, findViewById<TextView>(R.id.daily_resolution_title))
    }

    override fun onDestroy() { super.onDestroy() }

    override fun onPause() { super.onPause() }

    override fun onResume() {
        super.onResume()

        LogUtils.log("CalendarSettingsActivity : onResume")
        // Logs a screen view on every resume, tagged with the current salon key.
        App.logScreenView(ScreenName.calendar_setting, this, App.currentSalonPair.key)
    }

    override fun onPull(pullDistance: Float) {
        // pull distance relative to the app bar height
        val d = (pullDistance / findViewById<AppBarLayout>(R.id.app_bar_layout).height) * 1000000
        LogUtils.log("CustomerEventsActivity : onPull $pullDistance / ${findViewById<AppBarLayout>(R.id.app_bar_layout).height} = $d%")
        // Both the pull animation and the progress circle are driven from the same value d: the
        // animation gets d/100 and the circle gets d truncated to an Int.
        animator?.setPercent(d / 100)
        findViewById<CircleProgressBar>(R.id.progressCircle)?.setProgress(d.toInt())
    }

    /**
     * Restores the container corners: rounded at 48 where landscape is allowed, matching onCreate,
     * otherwise animated back from 48 to flat. The progress circle resets over 300 ms.
     */
    override fun onPullCancel() {
        if(isLandscapeAllowed(resources)) {
            animateCornerRadius(findViewById<CoordinatorLayout>(R.id.customer_event_fragment_container), 0f, 48f)
        }
        else {
            animateCornerRadius(findViewById<CoordinatorLayout>(R.id.customer_event_fragment_container), 48f, 0f)
        }
        findViewById<CircleProgressBar>(R.id.progressCircle)?.reset(0, 300L)
    }

    override fun onPullComplete() {
        // Finishes through the activity transition path, so any exit transition runs before the
        // activity closes.
        supportFinishAfterTransition()
    }

    /**
     * Rounds and clips the container, then replaces animator with a new PleaseAnim for this pull.
     * Both branches rotate and shrink the back button and reveal the close icon; the
     * extreme-animation branch also shrinks the whole container to 0.9.
     */
    override fun onPullStart() {
        findViewById<CoordinatorLayout>(R.id.customer_event_fragment_container).clipToOutline = true
        animateCornerRadius(findViewById<CoordinatorLayout>(R.id.customer_event_fragment_container), 0f, 48f)

        if(SalonMainActivity.isExtremeAnimationOn(this)) {
            animator = please {
                findViewById<ImageView>(R.id.backBtn).let {
                    animate(it).toBe{
                        rotated(90f)
                        scale(0f, 0f)
                    }
                }
                findViewById<ImageView>(R.id.progressCircleClose).let {
                    animate(it).toBe{
                        scale(1f, 1f)
                        alpha(1f)
                    }
                }
                findViewById<CoordinatorLayout>(R.id.customer_event_fragment_container).let {
                    animate(it).toBe{
                        scale(0.9f, 0.9f)
                    }
                }
            }
        }
        else {
            animator = please {
                findViewById<ImageView>(R.id.backBtn).let {
                    animate(it).toBe{
                        rotated(90f)
                        scale(0f, 0f)
                    }
                }
                findViewById<ImageView>(R.id.progressCircleClose).let {
                    animate(it).toBe{
                        scale(1f, 1f)
                        alpha(1f)
                    }
                }
            }
        }
    }

    fun setSpinnerIndex(index: Int) {


    }
}
