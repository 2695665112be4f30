/*
 * Screen for creating or editing an employee's break time. Every edit is made in place on the one
 * breaktime model. onCreate reads the edit type and Breaktime from the intent: a new record (229)
 * takes the logged-in employee and populates at once, while an edit (230) first loads the stored
 * record and its employee. populateViews fills the form and wires the handlers; time rows open
 * showDateTimePicker, whose done button writes the pick and calls validateTimeRange to clamp it.
 * Save runs validateTimeRange, then saveBreaktime writes the record and finishes with RESULT_OK.
 */
package com.lorbefen.android.ui.activity

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.format.DateFormat
import android.util.DisplayMetrics
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.EmployeePairCallback
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.data.FirebaseInterface
import com.lorbefen.android.data.ScreenName
import com.lorbefen.android.model.Breaktime
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.EmployeePair
import com.lorbefen.android.picker.DateTimePickerView
import com.lorbefen.android.utils.BreakTimeActivityArgs
import com.lorbefen.android.utils.CheckoutHelper
import com.lorbefen.android.utils.DateFormatUtils
import com.lorbefen.android.utils.DateFormatter
import com.lorbefen.android.utils.DateFormatter2
import com.lorbefen.android.utils.FontWeight
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.ResultCallback
import com.lorbefen.android.utils.ScheduleField
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.setSafeOnClickListener
import com.lorbefen.android.utils.showToast
import com.lorbefen.android.widget.popup.PopupAnimator
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.jaredrummler.materialspinner.MaterialSpinner
import com.robinhood.ticker.TickerView
import de.hdodenhof.circleimageview.CircleImageView
import org.joda.time.DateTime
import org.joda.time.LocalDate
import java.util.Calendar

class BreakTimeActivity : BaseActivity() {

    /**
     * Parsed from the launching intent on first access, which happens in onCreate; it supplies the
     * edit type and the Breaktime to show.
     */
    private val intentArgs : BreakTimeActivityArgs by lazy { BreakTimeActivityArgs.fromIntent(intent) }

    /**
     * Bound in onCreate and used by populateViews to load the employee thumbnail; being lateinit,
     * any read before onCreate throws.
     */
    private lateinit var glideRequestManager: RequestManager

    /**
     * Date chosen in the open picker. showDateTimePicker sets it to a copy of the initial
     * selection, and every wheel change replaces it. The done button reads it with !!.
     */
    private var pickerCalendar: Calendar?=null
    /**
     * Start and end in seconds outside all-day mode. Turning the all-day switch off copies these
     * back into breaktime, so populateViews, validateTimeRange and the picker's done button
     * refresh them whenever the real times change.
     */
    private var beginTime: Double=0.0
    private var endTime: Double=0.0

    /**
     * Item order is 0 none, 1 daily, 2 weekly; applyRecurrence, validateTimeRange and
     * saveBreaktime all switch on these indexes.
     */
    private var recurrenceSpinner: MaterialSpinner?=null

    /**
     * Owner shown on the form. employeeKey is the node saveBreaktime is given and the value it
     * writes into the record's employee_key.
     */
    private var employee: Employee = Employee()
     private var employeeKey: String = ""

    /**
     * 229 for a new record and 230 for an edit, as the when branches mark; other values match no
     * branch.
     */
    private var editType: Int = 0

    /**
     * Current salon key, written into the saved record and passed to screen tracking.
     */
    private var salonKey: String = ""

    /**
     * The one model every handler edits in place. breaktimeKey is its key from the intent, or
     * empty when it has none, and names the child written on an edit.
     */
    private var breaktime : Breaktime = Breaktime()
    private var breaktimeKey : String = ""
    /**
     * Upper bound for begin_at in validateTimeRange. onCreate resets it to begin_at + 31556916,
     * and showDateTimePicker recomputes it each time a picker opens, so the bound depends on which
     * ran last.
     */
    private var maximumLimitTimestamp =  1640962800.0
    /**
     * Reset in onCreate and read only by a log line in populateViews.
     */
    private var today = LocalDate()

        /**
         * Only logs; the activity's own fields are not restored here, so they keep what onCreate
         * built from the intent.
         */
        override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        LogUtils.log("BreakTimeActivity : onRestoreInstanceState : START ")
    }

    fun showToast(event: String) {
        // resolves to the Context extension, not to this method
        (this as Activity).showToast(event)
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_breaktime)

        ViewUtils.setLightStatusBar(findViewById(R.id.toolbarTitle))

        findViewById<TextView>(R.id.toolbarTitle).text = getString(R.string.title_Break_time)
        TextStyler(null, FontWeight.TITLE, findViewById(R.id.toolbarTitle))

        // The icon button is hidden and the text button shown in its place; populateViews makes
        // that text button the Save action.
        findViewById<ImageView>(R.id.settingBtn).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.settingTextBtnContainer).visibility = View.VISIBLE

        // Tied to the application context, so image loads follow the application's lifecycle
        // rather than this activity's.
        glideRequestManager = Glide.with(applicationContext)

        pickerCalendar =Calendar.getInstance()

        findViewById<TextView>(R.id.settingTextBtn).also {
            it.text = getText(R.string.btn_Save)
        }

        recurrenceSpinner = findViewById(R.id.breatime_recurrence_title)
        recurrenceSpinner?.setItems(
            getString(R.string.desc_Recurse_no), getString(R.string.desc_Recurse_day), getString(R.string.desc_Recurse_week)
        )

        // The back arrow gets a larger touch area and finishes without setting a result.
        findViewById<ImageView>(R.id.backBtn).also { item ->
            ViewUtils.expandTouchArea(item, 400)
            item.setSafeOnClickListener {
                finish()
            }
        }

        App.currentSalonPair.salon

        salonKey=App.currentSalonPair.key

        editType = intentArgs.mEditType
        // Stores the intent's Breaktime as breaktime and keeps its key, or an empty string when
        // the key is null.
        breaktimeKey = intentArgs.mBreaktime.apply {
            breaktime = this}.key ?: ""

        LogUtils.log("SaloninfoEditActivity : mEditType : $editType : ${ViewUtils.formatDateTimeDashed(breaktime.begin_at)}")
        today = LocalDate.now()
        // Only 229 and 230 populate the form; any other edit type leaves it unwired.
        when (editType){
            229 ->{ // new breaktime
                // Baseline times are copied before the labels refresh; populateViews copies them
                // again later.
                beginTime = breaktime.begin_at
                endTime = breaktime.end_at
                refreshTimeLabels()


                // Falls back to an empty Employee and an empty key when no employee is logged in.
                employee = App.loggedEmployee.employee?:Employee()
                employeeKey = App.loggedEmployee.key?:""

                // Marks the record as the logged-in employee's, so that when a logged-in key
                // exists, the owner check on Save passes for a new record.
                breaktime.employee_key  = employeeKey
                populateViews()
            }
            230 ->{ // edit breaktime
                // Reads the stored record once by the intent's employee_key and key. The loaded
                // copy only supplies the salon and employee keys for the employee lookup; the form
                // is still built from the intent's Breaktime.
                DataService(). breaktimeRef(breaktime.employee_key,breaktimeKey )?.addListenerForSingleValueEvent( object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        // A snapshot that converts to null ends here, so the form stays
                        // unpopulated.
                        FireModelConverter.fromSnapshot(dataSnapshot,Breaktime::class.java  )?.let { loadedBreaktime ->
                            FirebaseInterface(this@BreakTimeActivity).getEmployee(object:EmployeePairCallback{
                                override fun onResult(success: Boolean, pair:EmployeePair?)  {

                                    var employee = Employee()
                                    // If pair or its employee is null, the !! throws, the catch
                                    // logs it and the empty Employee is kept; the form is still
                                    // populated.
                                    if (success){
                                        try {
                                            employee = pair?.employee!!
                                        }catch (e: Exception){
                                            LogUtils.log("BreakTimeActiviity : getEmpoyeeData() Employee: Exception :"+e.localizedMessage)
                                        }
                                        LogUtils.log("BreakTimeActiviity : getEmployeeData : ${employee.name}")
                                        setEmployee(employee)
                                        // The key comes from the loaded record and becomes the
                                        // node saveBreaktime writes under.
                                        setEmployeeKey(loadedBreaktime.employee_key)
                                        populateViews()
                                    }else{
                                        LogUtils.log("BreakTimeActiviity : getEmployeeData : Fail : ${employee.name}")
                                    }
                                }
                            },this@BreakTimeActivity,null,loadedBreaktime.salon_key, loadedBreaktime.employee_key )
                        }
                    }

                    // A cancelled read does nothing, leaving the form unpopulated.
                    override fun onCancelled(p0: DatabaseError) {

                    }
                })

            }
        }

        // Runs right after the load is started, so it uses the intent's begin_at; a begin_at of
        // 1000000 gives a bound of 32556916.
        maximumLimitTimestamp = breaktime.begin_at+31556916.0
    }



    override fun onResume() {
        super.onResume()
        // Tracking repeats on every resume with the current salon key.
        App.trackScreen(ScreenName.breaktime_detail,this,salonKey   )
    }

    /**
     * Fills every field from breaktime and attaches all handlers. It runs once per path in
     * onCreate; for an edit it runs only after the employee lookup succeeds.
     */
    private fun populateViews() {
        /***
         * Employee
         */

        if (!employee.name.isNullOrEmpty()) {
            findViewById<TextView>( R.id.employee_name).text = employee.name
        }
        // A null image_url, a null thumb or an empty thumb shows the placeholder. Otherwise the
        // load is posted to the view's message queue, so it runs after the current pass.
        if (employee.image_url == null || employee.image_url?.thumb == null || employee.image_url?.thumb == "" ){
            findViewById<CircleImageView>( R.id.employee_image).setImageResource(R.drawable.ic_person_container)
        }else{
            findViewById<CircleImageView>( R.id.employee_image).post {
                glideRequestManager.load(employee.image_url!!.thumb).into(findViewById<CircleImageView>(  R.id.employee_image))
            }
        }


        findViewById<TextInputEditText>(  R.id.breaktime_title).also {item->
            item.setText(breaktime.title)
        }

        LogUtils.log("BreakTimeActivity : mBreaktime.recurse_interval : ${breaktime.recurse_interval}")
        // recurse_end_at is in seconds and is scaled to milliseconds for the formatter; when there
        // is no end date the text is null.
        val recurseEndAtText= if (breaktime.recurse_end_at==null){
            null
        }else{
            DateFormatter().format(breaktime.recurse_end_at!!.toLong() * 1000, "y.MMM.d")
        }
        // null maps to none, 86400 to daily (index 1) and 604800 to weekly (index 2). Any other
        // interval only shows its raw number and leaves the selection as it was.
        when (breaktime.recurse_interval) {
            null -> {
                findViewById<MaterialSpinner>(  R.id.breatime_recurrence_title).also { spinner ->
                    spinner.setText(getString(R.string.desc_Recurse_no))
                }
                findViewById<TextView>(    R.id.breaktime_recurrence_date).also { item ->
                    item.text = ""
                }
            }
            86400.0 -> { // one day
                 recurrenceSpinner?.setText(getString(R.string.desc_Recurse_day))
                 recurrenceSpinner?.selectedIndex=1

                findViewById<TextView>(    R.id.breaktime_recurrence_date).also { item ->
                    item.text = String.format(getString(R.string.desc_Till_s) , recurseEndAtText)
                }

            }
            604800.0 -> { // one week
                 recurrenceSpinner?.setText(getString(R.string.desc_Recurse_week))
                 recurrenceSpinner?.selectedIndex=2

                findViewById<TextView>(    R.id.breaktime_recurrence_date).also { item ->
                    item.text = String.format(getString(R.string.desc_Till_s) , recurseEndAtText)
                }

            }
            else -> {
                recurrenceSpinner?.setText("${breaktime.recurse_interval}")
            }
        }


        // With a stored end date, applyRecurrence runs for the current selection with that date.
        // This also validates the times and rewrites the recurrence label.
        breaktime.recurse_end_at?.let { recurseEndAt ->
            applyRecurrence(recurrenceSpinner?.selectedIndex?:0, recurseEndAt)

        }

        // Hour and minute come back as two-character strings, which the all-day test below
        // compares.
        val ( beginTimeH:String ,  beginTimeM:String ) = DateFormatter2().splitHourMinute(breaktime.begin_at)
        val ( endTimeH:String ,  endTimeM:String ) = DateFormatter2().splitHourMinute(breaktime.end_at)

        // All-day is shown only for a same-day span from 00:00 to 23:59. It is set before the
        // listener below is attached, so it does not rewrite the times.
        findViewById<Switch>( R.id.breaktime_allday_Switch).also { item ->
            item.setChecked(DateFormatter2().isSameDay(breaktime.begin_at,breaktime.end_at)&&(beginTimeH=="00")&&(beginTimeM=="00")&&(endTimeH=="23")&&(endTimeM=="59"))
        }

        LogUtils.log("BreakTimeActivity() : REQ_BREAKTIME_EDIT : ${breaktime.begin_at} --> ${DateFormatter2().formatDateWithPattern(today.toDate(), "yyyy-MM-dd")}" )

        // The cancel action is offered only to the owner of an existing record; it goes through
        // updateBreaktime.
        findViewById<ConstraintLayout>( R.id.breaktime_cancel_button_layout).also { item ->
            if ( App.loggedEmployee.key == breaktime.employee_key && editType != 229){
                item.visibility = View.VISIBLE
                findViewById<View>(  R.id.breaktime_cancel_button_layout_line).visibility = View.VISIBLE
                item.setSafeOnClickListener{

                    breaktime?.let { brt->
                        updateBreaktime(   brt, brt.key!!, brt.employee_key   )
                    }

                }
            }else{
                // When hidden, the click handler is also replaced with a no-op.
                item.visibility = View.GONE
                findViewById<View>(  R.id.breaktime_cancel_button_layout_line).visibility = View.GONE
                item.setSafeOnClickListener(NoOpViewAction)
            }
        }

        // Baseline copies for the all-day switch, taken before its listener is attached.
        beginTime=breaktime.begin_at
        endTime=breaktime.end_at

        refreshTimeLabels()

        // Save handler: owner check first, then a required title, then validate and write.
        findViewById<TextView>( R.id.settingTextBtn).also { item ->
            item.setSafeOnClickListener{

                // Only the employee whose key is on the record may save; anyone else gets a toast
                // and nothing changes.
                if (App.loggedEmployee.key != breaktime.employee_key ) {
                    showToast(getString(R.string.msg_Personal_schedule_can_be_modified_by_owner))
                    return@setSafeOnClickListener
                }

                // An empty title sets an error on the field, and nothing is saved.
                if (findViewById<AppCompatEditText>(R.id.breaktime_title).text.toString() == ""){
                    findViewById<TextInputEditText>(R.id.breaktime_title).also {item->
                        item.error=getString(R.string.msg_Name_is_required)
                    }
                    findViewById<TextInputEditText>(R.id.breaktime_title).also {item->
                        item.isFocusable=true
                    }
                }else{

                    // Changing an existing recurring record first asks for confirmation in a
                    // bottom sheet; lifecycleOwner ties the dialog to this activity.
                    if(breaktime.recurse_interval!=null && editType== 230) {
                        MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT)).show {
                            setTheme(R.style.AppTheme_Custom)
                            cornerRadius(res = R.dimen.bottom_sheet_corner_radius)
                            title(R.string.title_Notice)
                            message(R.string.msg_Recurse_break_time_want_modifiy)
                            // Validation runs before saving, so the clamped values are the ones
                            // written.
                            positiveButton(R.string.btn_Confirm) { dialog ->

                                validateTimeRange()
                                saveBreaktime(breaktime,employeeKey)

                            }
                            negativeButton(R.string.btn_Cancel, null, NoOpDialogAction)

                            lifecycleOwner(this@BreakTimeActivity)
                        }.show()
                    }else{

                        validateTimeRange()
                        saveBreaktime(breaktime,employeeKey)
                    }

                }
            }
        }

        // Tapping the whole row flips the switch, which fires the listener below.
        findViewById<RelativeLayout>( R.id.breaktime_allday_layout).also { item ->
            item.setOnClickListener {
                LogUtils.log("BreakTimeActivity : ${findViewById<Switch>(  R.id.breaktime_allday_Switch).isChecked}")

                findViewById<Switch>(  R.id.breaktime_allday_Switch).also { switchView->
                    switchView.setChecked(!switchView.isChecked)
                }

            }
        }

        // On: begin moves to the start of beginTime's day and end to 23:59 of that day, so a day
        // starting at S gives the span S to S + 86340. Off: the saved beginTime and endTime come
        // back.
        findViewById<Switch>( R.id.breaktime_allday_Switch).also { item ->

            item.setOnCheckedChangeListener(){ _, b ->

                if (b) {

                    breaktime.begin_at = DateFormatter2().startOfDay(beginTime)
                    breaktime.end_at = breaktime.begin_at + 86400.0-60

                } else {
                    breaktime.begin_at = beginTime
                    breaktime.end_at = endTime
                }

                refreshTimeLabels()
            }
        }

        // Hides the keyboard when the spinner opens; the popup's soft input mode keeps it hidden
        // while the list shows.
        recurrenceSpinner?.setSafeOnClickListener {
            ViewUtils.hideKeyboard(this@BreakTimeActivity)
        }

        recurrenceSpinner?.popupWindow?.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN

        // A new choice re-applies recurrence with the current end date; a null end gets the
        // default inside applyRecurrence.
        recurrenceSpinner?.setOnItemSelectedListener {    _, position, _, _ ->
            applyRecurrence(position, breaktime.recurse_end_at)
        }

        // Start and end rows open the picker anchored on the tapped row.
        findViewById<LinearLayout>( R.id.breaktime_time_start_layout).also { item ->
            item.setSafeOnClickListener {
                showDateTimePicker(findViewById<LinearLayout>( R.id.breaktime_time_start_layout), this@BreakTimeActivity, window, ScheduleField.start)
            }
        }

        findViewById<LinearLayout>( R.id.breaktime_time_end_layout).also { item ->
            item.setSafeOnClickListener {
                showDateTimePicker(findViewById<LinearLayout>( R.id.breaktime_time_end_layout), this@BreakTimeActivity, window, ScheduleField.end)

            }
        }

        // The end-date label opens a picker only when a recurrence is selected.
        findViewById<TextView>( R.id.breaktime_recurrence_date).also { item ->
            item.setSafeOnClickListener {
                if (recurrenceSpinner?.selectedIndex!=0){
                    showDateTimePicker(findViewById<TextView>( R.id.breaktime_recurrence_date), this@BreakTimeActivity, window, ScheduleField.recurrence)
                }



            }
        }


    }

    /**
     * Clamps breaktime in place and vibrates through the title field on each change. It then
     * copies the result into beginTime and endTime and refreshes the labels.
     */
    private fun validateTimeRange() {
        // A reversed span, or one shorter than 5 minutes, is stretched to exactly 5 minutes: begin
        // 1000 and end 1100 give end 1300. Begin is checked against its bounds only when the span
        // was already long enough.
        if (breaktime.begin_at >= breaktime.end_at || breaktime.end_at <breaktime.begin_at + 5 * 60){ // 5 minutes diff
            breaktime.end_at = breaktime.begin_at + 5 * 60
            findViewById<TextInputEditText>( R.id.breaktime_title)?.also { item->
                item.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
            }
        }else{

            if (breaktime.begin_at < 1483196400.0) { // earliest allowed start
                breaktime.begin_at = 1483196400.0
                findViewById<TextInputEditText>( R.id.breaktime_title)?.also { item->
                    item.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                }
            }else if (breaktime.begin_at > maximumLimitTimestamp) {
                // A begin above maximumLimitTimestamp is pulled down to it; end is not moved with
                // it in this step.
                breaktime.begin_at = maximumLimitTimestamp
                findViewById<TextInputEditText>( R.id.breaktime_title)?.also { item->
                    item.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                }
            }
        }
        if ( breaktime.end_at > breaktime.begin_at + 31556916.0 // at most one year
        ) {
            // Example: begin 0 and end 40000000 give end 31556916.
            breaktime.end_at = breaktime.begin_at + 31556916.0
            findViewById<TextInputEditText>( R.id.breaktime_title)?.also { item->
                item.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
            }
        }else if(breaktime.begin_at < breaktime.begin_at - 31556916.0){
            breaktime.begin_at = breaktime.begin_at - 31556916.0
            findViewById<TextInputEditText>( R.id.breaktime_title)?.also { item->
                item.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
            }
        }

        // A recurring span may not reach its interval: daily caps end at begin + 86400, weekly at
        // begin + 604800. The choice is read from the spinner, so it applies even before
        // applyRecurrence stores the interval.
        recurrenceSpinner?.also { spinner ->
            when (spinner.selectedIndex) {
                1 -> {// every day
                    if (breaktime.end_at >= breaktime.begin_at + 86400.0) {
                        breaktime.end_at = breaktime.begin_at + 86400.0
                        findViewById<TextInputEditText>(R.id.breaktime_title)?.also { item ->
                            item.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                        }
                    }
                }
                2 -> { // every week
                    if (breaktime.end_at >= breaktime.begin_at + 604800.0) {
                        breaktime.end_at = breaktime.begin_at + 604800.0
                        findViewById<TextInputEditText>(R.id.breaktime_title)?.also { item ->
                            item.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                        }
                    }
                }
            }
        }


        // A recurrence end earlier than the span's end is raised to it and re-applied to refresh
        // the label. applyRecurrence calls back into this method, but the second pass finds
        // recurse_end_at no longer earlier and stops.
        breaktime.recurse_end_at?.also { recurse_end_at ->
            if (recurse_end_at < breaktime.end_at) {
                breaktime.recurse_end_at = breaktime.end_at
                recurrenceSpinner?.also {spinner->
                    applyRecurrence(spinner.selectedIndex,breaktime.recurse_end_at)
                }
                findViewById<TextInputEditText>(R.id.breaktime_title)?.also { item ->
                    item.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                }
            }
        }
        // These copies stop the all-day switch from restoring pre-validation times.
        beginTime=breaktime.begin_at
        endTime=breaktime.end_at
        refreshTimeLabels()


    }

    /**
     * Applies spinner position 0, 1 or 2 to the model and the label; other positions do nothing.
     * validateTimeRange runs before the interval is written. A given end date is kept, and a null
     * one defaults to end_at + 15778458 seconds.
     */
    private fun applyRecurrence(position: Int, recurseEndAtValue: Double?) {
        when (position) {
            // Clearing both fields makes saveBreaktime treat the record as a one-off.
            0 -> { // none
                recurrenceSpinner?.setText(R.string.desc_Recurse_no)
                validateTimeRange()
                breaktime.recurse_interval = null
                breaktime.recurse_end_at = null

                findViewById<TextView>(    R.id.breaktime_recurrence_date).also { item ->
                    item.text = ""
                }
            }
            1 -> { // every day
                recurrenceSpinner?.setText(R.string.desc_Recurse_day)
                validateTimeRange()
                breaktime.recurse_interval = 86400.0
                breaktime.recurse_end_at = recurseEndAtValue?:(breaktime.end_at + 15778458.0)

                // recurse_end_at was just assigned, so the !! holds; seconds are scaled to
                // milliseconds for the formatter.
                val dateText=DateFormatter().format((breaktime.recurse_end_at!! * 1000).toLong(), "yyyy.MMM.d.")
                findViewById<TextView>(    R.id.breaktime_recurrence_date).also { item ->
                    item.text = String.format(getString(R.string.desc_Till_s) , dateText)
                }
            }
            2 -> {// weekly
                recurrenceSpinner?.setText(R.string.desc_Recurse_week)
                validateTimeRange()
                breaktime.recurse_interval = 604800.0
                breaktime.recurse_end_at = recurseEndAtValue?:(breaktime.end_at + 15778458.0)

                val dateText=DateFormatter().format((breaktime.recurse_end_at!! * 1000).toLong(), "yyyy.MMM.d.")
                findViewById<TextView>(    R.id.breaktime_recurrence_date).also { item ->
                    item.text = String.format(getString(R.string.desc_Till_s) , dateText)
                }
            }
        }
    }


    /**
     * A missing key gives a failure toast. Otherwise the record key and employee key go to
     * CheckoutHelper.fetchBreaktime. Only a successful result sets RESULT_OK, without data, and
     * closes the screen; a failure leaves the screen open with no message.
     */
    private fun updateBreaktime(breaktime:Breaktime, breaktimeKey: String?, employeeKey: String?) {

        if (breaktimeKey.isNullOrEmpty() || employeeKey.isNullOrEmpty() ){
            showToast(getString(R.string.btn_Update_failed))

            return
        }

        breaktime.key?.also {

            CheckoutHelper().fetchBreaktime(it,employeeKey,this,object : ResultCallback{
                override fun onResult(success: Boolean, `object`: Any?) {
                    if (success){
                        setResult(Activity.RESULT_OK)
                        finish()
                    }

                }
            })

        }

    }

    /**
     * Opens the date-time popup for the start, the end or the recurrence end, placed near
     * sourceView and animated out from its centre. The pick is held in pickerCalendar and is
     * written to breaktime only by the popup's done button, which then validates and refreshes.
     */
    fun showDateTimePicker(sourceView: View, context: Context, window: Window, sourceViewType: ScheduleField) {

        // The window comes from the source view's context when that is an Activity, or a
        // Fragment's activity; otherwise the window argument is used. Its metrics drive the
        // placement below.
        val contextWindow = if (sourceView.context is Activity) {
            (sourceView.context as Activity).window
        }else if (sourceView.context is Fragment) {
            (sourceView.context as Fragment).activity.window
        }else{
            window
        }

        val dm = DisplayMetrics()
        contextWindow.windowManager.defaultDisplay.getMetrics(dm)
        // While the popup is open, the window background changes and the source view shrinks to
        // 0.95; the press and swipe listeners reverse the shrink.
        contextWindow.setBackgroundDrawableResource(R.drawable.color_gradient)
        ViewUtils.animateAlphaAndScale(sourceView, 1f, 0.95f, false)

        val layoutInflater = LayoutInflater.from(context)
        val dateTimePickerView = layoutInflater.inflate(R.layout.popup_date_hour_picker, null)

        val dateTimePicker =dateTimePickerView.findViewById<DateTimePickerView>( R.id.date_time_picker)
        // One-minute steps on a curved wheel.
        dateTimePicker.minutesInterval=1
        dateTimePicker.setCurved(true)

        // The selectable range starts at the same fixed timestamp that validateTimeRange uses as
        // the earliest begin_at.
        val startDate = DateFormatter2().toCalendar( 1483196400.0 )
        val lastDay = DateFormatter2().toCalendar(breaktime.begin_at)
        val todayCalendar = Calendar.getInstance()


        // For example, if begin_at falls in 2023, this yields 1 Jan 2025 stepped back one day,
        // which is 31 Dec 2024 00:00: Jan 1 of (year + 2), stepped back one day.
        todayCalendar.set(lastDay.get(Calendar.YEAR) + 2, Calendar.JANUARY, 1, 0, 0)
        todayCalendar.add(Calendar.DAY_OF_YEAR, -1)
        // This overwrites the bound validateTimeRange uses for begin_at, replacing the begin_at +
        // 31556916 set in onCreate.
        maximumLimitTimestamp = DateFormatter2().toTimestamp(todayCalendar)
        LogUtils.log("BreakTimeActivity : openDateHourPicker() : maximumLimitTimestamp : ${ViewUtils.formatDateWithPattern(maximumLimitTimestamp, ViewUtils.getDateTimePattern(this))}" )

        val lastDateOfSelection: Calendar =DateFormatter2().toCalendar( maximumLimitTimestamp )

        // The wheel holds one item per day between the two bounds.
        dateTimePicker.numberOfItems=DateFormatter2().daysBetween(DateTime(startDate), DateTime(lastDateOfSelection))

        dateTimePicker.setStartDate(startDate)
        dateTimePicker.setSelectedDate(DateFormatter2().toCalendar(breaktime.begin_at))

        /**
         * DateTimePickerViewListener
         */
        var timeString :String?
        when(sourceViewType){
            // Each field preselects its current value; the recurrence end preselects nothing when
            // recurse_end_at is null.
            ScheduleField.start ->{
                dateTimePicker.setSelectedDate(DateFormatter2().toCalendar(breaktime.begin_at))
                timeString  =DateFormatter2().formatTimestamp((dateTimePicker.getSelectedDate().timeInMillis/1000).toDouble(),"yyyy-MM-dd HH:mm")
                LogUtils.log("BreakTimeActivity : StartTime : dateTimePickerView.selectedDate = ${dateTimePicker.getSelectedDate().time} -> $timeString")
            }
            ScheduleField.end ->{
                dateTimePicker.setSelectedDate(DateFormatter2().toCalendar(breaktime.end_at))
                timeString  =DateFormatter2().formatTimestamp((dateTimePicker.getSelectedDate().timeInMillis/1000).toDouble(),"yyyy-MM-dd HH:mm")
                LogUtils.log("BreakTimeActivity : EndTime : dateTimePickerView.selectedDate = ${dateTimePicker.getSelectedDate().time} -> $timeString")
            }
            else ->{
                val initial : Calendar? = if (breaktime.recurse_end_at==null){
                    null
                }else{
                    DateFormatter2().toCalendar(breaktime.recurse_end_at!!)
                }
                 dateTimePicker.setSelectedDate(initial)
                timeString  =DateFormatter2().formatTimestamp((dateTimePicker.getSelectedDate().timeInMillis/1000).toDouble(),"yyyy-MM-dd HH:mm")
                LogUtils.log("BreakTimeActivity : Recurrence : dateTimePickerView.selectedDate = ${dateTimePicker.getSelectedDate().time} -> $timeString")
            }
        }
        // clone gives pickerCalendar its own Calendar, so it changes only when the change listener
        // replaces it.
        pickerCalendar = dateTimePicker.getSelectedDate().clone() as Calendar


        dateTimePicker.setOnSelectedDateChangedListener(object :
            DateTimePickerView.DateChangedListener {
            override fun onDateChanged(selectedDate: Calendar) {
                val timestamp = DateFormatter2().toTimestamp(selectedDate)
                // pickerCalendar starts at the date shown when the picker opens and follows the
                // wheel from there.
                pickerCalendar = DateFormatter2().toCalendar(timestamp)
                val timeString  =DateFormatter2().formatTimestamp(timestamp,"yyyy-MM-dd HH:mm")
                LogUtils.log("BreakTimeActivity : SelectedDateChange : $timeString")
            }
        })

        dateTimePickerView.findViewById<RelativeLayout>(R.id.poptip_button_container).also { container->
            container.setSafeOnClickListener {
                it.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                // The last picked calendar as a timestamp, in the same units as begin_at.
                val selectedDate = DateFormatter2().toTimestamp(pickerCalendar!!)

                timeString  =DateFormatter2().formatTimestamp(selectedDate,"yyyy-MM-dd HH:mm")
                LogUtils.log("BreakTimeActivity: doneButtonLayout() : $timeString")
                // Start and end are written directly; a recurrence end re-applies the spinner's
                // current recurrence with the new date.
                when(sourceViewType){
                        ScheduleField.start ->{
                            breaktime.begin_at= selectedDate
                        }
                        ScheduleField.end ->{
                            breaktime.end_at= selectedDate
                        }
                        else ->{
                            breaktime.recurse_end_at= selectedDate
                            recurrenceSpinner?.also { spinner ->
                                applyRecurrence(spinner.selectedIndex ,breaktime.recurse_end_at)

                            }
                        }
                    }

                // If all-day is on, the current times are copied first, so the uncheck that
                // follows restores them rather than older ones: a start picked at T becomes
                // beginTime T and stays T.
                findViewById<Switch>(R.id.breaktime_allday_Switch).also { switchView ->
                    if (switchView.isChecked) {
                        beginTime = breaktime.begin_at
                        endTime = breaktime.end_at
                        switchView.isChecked = false
                    }
                }


                // Validation follows the write, so clamping applies to the picked value.
                validateTimeRange()
                // Removal failures are only logged, so the labels still refresh.
                try {
                    LogUtils.log("onEventClick() : windowManager.remove")
                    dateTimePickerView.setOnTouchListener(null)
                    (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).removeViewImmediate(dateTimePickerView.rootView)

                    LogUtils.log("onEventClick() : windowManager.remove")

                    (dateTimePickerView.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).removeViewImmediate(dateTimePickerView)
                } catch (e: Exception) {
                    LogUtils.log(e.toString())
                }

                refreshTimeLabels()

            }
        }


        val width = dm.widthPixels
        val height = dm.heightPixels
        val location = IntArray(2)
        sourceView.getLocationOnScreen(location)
        val config=context.resources.configuration
        val w1 = sourceView.width
        val h1 = sourceView.height
        dateTimePickerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)

        val w2 = ViewUtils.dpToPx(300, this)
        val h2 = dateTimePickerView.measuredHeight
        // maxX and maxY would centre the popup on the display.
        val maxX = (width - w2) / 2
        val maxY = (height - h2) / 2
        val scaleX = w1 / w2
        val scaleY = h1 / h2
        val marginHorizontal = ViewUtils.dpToPx(16, this)
        val safeArea = ViewUtils.dpToPx(16, this)

        // Centre of the source view on screen; the animations start from here.
        val x1 = location[0] + w1 / 2
        val y1 = location[1] + h1 / 2

        // First guess: 16 dp right of and below that centre.
        var x2 = x1 + marginHorizontal
        var y2 = y1 + marginHorizontal


        if (config.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            // In right-to-left layouts the popup is always centred.
            x2 = (width - w2) / 2
        } else {
            // In left-to-right layouts, a left edge inside the margin snaps to it and a popup that
            // fits is centred. Otherwise it is right-aligned inside the margin, or centred if even
            // that spills left. Example: width 1080, w2 900, safeArea 48 and x2 588; 1488 exceeds
            // 1032, so x2 becomes 132.
            if (x2 < safeArea) {
                x2 = safeArea
            } else if (x2 + w2 <= (width - safeArea)) {
                x2 = maxX
            } else {
                x2 = width - safeArea - w2
                if (x2 < safeArea) {
                    x2 = maxX
                }
            }
        }

        // A top inside the margin snaps to it. A popup running past the bottom margin is placed
        // twice its height up from that margin: height 2000, h2 600, safeArea 48 and y2 1700 give
        // 752.
        if (y2 < safeArea) {
            y2 = safeArea
        } else if (y2 + h2 > (height - safeArea)) {
            y2 = height - safeArea - h2 * 2
        }

        LogUtils.log("onEventClick: width: $width, height : $height \t w1: $w1, h1 : $h1")
        LogUtils.log("onEventClick: x1: $x1, y1 : $y1 \t w1: $w1, h1 : $h1")
        LogUtils.log("onEventClick: x2: $x2, y2 : $y2 \t w2: $w2, h2 : $h2")

        // Scale, translation and alpha run together for 300 ms with a light overshoot. They grow
        // the popup from 0.1 at the source centre to full size at (x2, y2), and the scale pivots
        // follow the direction of travel.
        val scaleXAnimator = ValueAnimator.ofFloat(0.1f, 1.0f)
        val scaleYAnimator = ValueAnimator.ofFloat(0.1f, 1.0f)

        scaleXAnimator.addUpdateListener(DialogScaleXListener(dateTimePickerView, x2, x1))
        scaleYAnimator.addUpdateListener(DialogScaleYListener(dateTimePickerView, y2, y1))

        val translationXAnimator = ValueAnimator.ofFloat(x1.toFloat(),x2.toFloat())
        val translationYAnimator = ValueAnimator.ofFloat(y1.toFloat(),y2.toFloat())

        translationXAnimator.addUpdateListener(DialogTranslationXListener(dateTimePickerView))
        translationYAnimator.addUpdateListener(DialogTranslationYListener(dateTimePickerView))

        val alphaAnimator = ObjectAnimator.ofFloat(dateTimePickerView, "alpha", 0.0f, 1.0f)

        val animatorSet = AnimatorSet()
        animatorSet.playTogether(
            translationXAnimator,
            translationYAnimator,
            alphaAnimator,
            scaleXAnimator,
            scaleYAnimator
        )
        animatorSet.interpolator = OvershootInterpolator(0.5f)
        animatorSet.duration = 300
        animatorSet.start()

        // PopupAnimator gets the same start point and 0.1 scale. Cancel and swipe-dismiss both
        // undo the source view's shrink, and the popup is set not cancelable.
        val popupAnimator = PopupAnimator(context)
        popupAnimator.setView(dateTimePickerView)
        popupAnimator.setStartPosition(
            x1.toFloat(),
            y1.toFloat(),
            0.1f,
            0.1f
        )
        popupAnimator.setFlingVelocity(0.02f)
        popupAnimator.setOnCancelListener(PopupPressListener(sourceView))
        popupAnimator.setOnSwipeDismissListener(PopupReleaseListener(sourceView))
        popupAnimator.setCancelable(false).show(context)


    }

    /**
     * Completes the model from the form and the screen state, then writes it: a new record goes
     * under a freshly pushed key, an edit under breaktimeKey. Success toasts, returns RESULT_OK
     * with the record in the RESULT_NEW_BREAKTIME_OK extra and finishes; failure toasts the error
     * and stays open.
     */
    fun saveBreaktime(breaktime:Breaktime, employeeKey: String){
        findViewById<ProgressBar>( R.id.progressBarTotal).apply {
            ViewUtils.setViewVisibilityAnimated(this, true, false)
        }
        // Node for the given employee; the record's employee_key below comes from the field, not
        // from this parameter.
        val breaktimeRoot = DataService().employeeBreaktimeRef(employeeKey)
        breaktime.title =findViewById<AppCompatEditText>( R.id.breaktime_title).text.toString()

        // Both timestamps are set to now, in seconds, on every save, including an edit.
        breaktime.created_at = (System.currentTimeMillis() / 1000).toDouble()
        breaktime.updated_at= (System.currentTimeMillis() / 1000).toDouble()
        // A reversed or zero-length span falls back to one hour.
        if (breaktime.end_at <= breaktime.begin_at){
            breaktime.end_at=breaktime.begin_at +60*60 // one hour
        }
        breaktime.begin_at=breaktime.begin_at
        breaktime.end_at=breaktime.end_at
        breaktime.salon_key=salonKey
        breaktime.employee_key=this.employeeKey
        // The recurrence end defaults to end_at + 15778458, then is cleared when no recurrence is
        // selected.
        if (this.breaktime.recurse_end_at==null){
            breaktime.recurse_end_at=this.breaktime.end_at+ 15778458.0
        }
        if (recurrenceSpinner?.selectedIndex==0){
            breaktime.recurse_end_at=null
        }
        breaktime.recurse_interval=breaktime.recurse_interval

        // expired_at is the last moment the record covers: its own end for a one-off, the
        // recurrence end otherwise.
        breaktime.expired_at = if (breaktime.recurse_interval == null){
            breaktime.end_at
        } else {
            breaktime.recurse_end_at!!
        }

        val intent = Intent().putExtra("RESULT_NEW_BREAKTIME_OK", breaktime)
        when (editType){
            229 -> { // new breaktime
                // push() generates a unique child key on the client; the values are then written
                // under it as a map.
                breaktimeRoot?.push()?.key!!.let { saloninfoKey ->
                    val breaktimeValues = FireModelConverter.toMap(breaktime)
                    breaktimeRoot?.child(saloninfoKey)
                        ?.updateChildren(breaktimeValues)
                        ?.addOnSuccessListener {

                            showToast(getString(R.string.btn_Update_succeed))
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }?.addOnFailureListener {
                            showToast(getString(R.string.btn_Update_failed)+ " " + it.localizedMessage)
                        }
                }
            }
            230 -> { // edit breaktime

                // An edit writes the model object under breaktimeKey in one updateChildren call on
                // the employee node.
                val breaktimeValues = mapOf(breaktimeKey to breaktime)
                breaktimeRoot?.updateChildren(breaktimeValues)
                    ?.addOnSuccessListener {

                        showToast(getString(R.string.btn_Update_succeed))
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }?.addOnFailureListener {
                        showToast(getString(R.string.btn_Update_failed) + " " + it.localizedMessage)
                    }
            }
        }



    }


    /**
     * Writes begin_at and end_at to the four labels. Times follow the device's 24-hour setting;
     * dates are formatted from the seconds scaled to milliseconds.
     */
    fun refreshTimeLabels(){
        if (DateFormat.is24HourFormat(this)) {
            findViewById<TickerView>( R.id.breaktime_time_start_time_text).setText(DateFormatUtils.formatTime(breaktime.begin_at.toLong(), "HH:mm"))
            findViewById<TickerView>( R.id.breaktime_time_end_time_text).setText(DateFormatUtils.formatTime(breaktime.end_at.toLong(), "HH:mm"))
        }else{
            findViewById<TickerView>( R.id.breaktime_time_start_time_text).setText(DateFormatUtils.formatTime(breaktime.begin_at.toLong(), "a h:mm"))
            findViewById<TickerView>( R.id.breaktime_time_end_time_text).setText(DateFormatUtils.formatTime(breaktime.end_at.toLong(), "a h:mm"))
        }


        findViewById<TextView>(R.id.breaktime_time_start_date_text).also {  item->
            item.text= DateFormatter().format((breaktime.begin_at*1000).toLong(),"y.MMM.d")
        }
        findViewById<TextView>(  R.id.breaktime_time_end_date_text).also { item->
            item.text= DateFormatter().format((breaktime.end_at*1000).toLong(),"y.MMM.d")
        }
    }


    fun getRecurrenceSpinner(): MaterialSpinner?{
        return  recurrenceSpinner
    }




    /**
     * Set by the edit path after the employee lookup; populateViews reads the value.
     */
    fun setEmployee(employee: Employee){
        this.employee = employee
    }

    fun setEmployeeKey(employeeKey: String){
        this.employeeKey = employeeKey
    }

    fun getPickerCalendar(): Calendar? {
        return this.pickerCalendar
    }

    /**
     * Replaces the pick that the done button reads; that button requires it to be non-null.
     */
    fun setPickerCalendar(pickerCalendar: Calendar?) {
        this.pickerCalendar = pickerCalendar

    }

    fun getEmployee(): Employee {
        return this.employee
    }

    fun getEmployeeKey(): String {
        return this.employeeKey
    }

    fun getEndTime(): Double {
        return this.endTime
    }

    fun getBeginTime(): Double {
        return this.beginTime
    }

    fun getEditType(): Int {
        return this.editType
    }
    fun getGlideRequestManager(): RequestManager {
        return glideRequestManager
    }

    fun getBreaktime(): Breaktime {
        return breaktime
    }





}
