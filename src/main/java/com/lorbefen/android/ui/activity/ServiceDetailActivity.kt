/*
 * Shows a bottom-sheet form that creates or edits one salon service and writes it to the Firebase
 * database under the current salon's services node. onCreate reads the passed service and the
 * current salon, then fills the form from them. Pickers, text watchers and the service-type screen
 * update fields on the activity, and the save handler copies those fields and view values back
 * into the service before writing it. Employee names for the service's menu board are read one by
 * one in the background and appended to a single label. Closing runs through exitScreen, which
 * fades the dim background before finishing.
 */
package com.lorbefen.android.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.data.ScreenName
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.Salon
import com.lorbefen.android.model.Service
import com.lorbefen.android.utils.CurrencyEditText
import com.lorbefen.android.utils.FontWeight
import com.lorbefen.android.utils.PopupPickerHelper
import com.lorbefen.android.utils.ResultCallback
import com.lorbefen.android.utils.ServiceDetailArgs
import com.lorbefen.android.utils.ServiceEditType
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.ActivityTransitions
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.animateCornerRadius
import com.lorbefen.android.utils.expandTouchArea
import com.lorbefen.android.utils.formatCurrency
import com.lorbefen.android.utils.setNavigationBarWhite
import com.lorbefen.android.utils.setSafeOnClickListener
import com.lorbefen.android.utils.showHelpPopup
import com.lorbefen.android.utils.toast
import com.lorbefen.android.utils.toggleKeyboard
import com.github.zagum.expandicon.ExpandIconView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class ServiceDetailActivity : BaseActivity() {
    /**
     * Taken from the argument discountNew. When true, the delete section is hidden and save
     * creates a new key and a created_at stamp. When false, the existing serviceKey is reused and
     * delete is offered.
     */
    var editMode: Boolean = false
        private set
    /**
     * Starts from the stored service and is changed only by the pickers. A duration pick also sets
     * uniqueDuration to the same value. A unique pick is capped at duration: with a duration of
     * 30, picking 45 gives 30 and picking 20 gives 20.
     */
    var duration = 0
    var uniqueDuration = 0
    /**
     * Latest slideOffset seen by onSlide. It is read by the runnables posted 150 ms later, so they
     * compare the newest offset with the one current when they were posted.
     */
    private var sheetOffset: Float = 0.toFloat()
    /**
     * Number of names appended so far; zero means the label is replaced instead of extended with a
     * comma.
     */
    private var employeeCount: Int = 0
    /**
     * Shown capitalized in the type row; replaced by the string returned from the service-type
     * screen.
     */
    private var serviceTypeName = ""
    var service: Service = Service()
        private set
    /**
     * Child key of the service under the salon's services node. It is empty when the passed
     * service has no key, and save refuses to write while it is still empty.
     */
    var serviceKey = ""
    var salonKey = ""
        private set
    private var salon: Salon = Salon()

    /**
     * Parsed from the launching intent on first read, which happens in onCreate, and reused
     * afterwards.
     */
    private val intentData: ServiceDetailArgs by lazy {
        ServiceDetailArgs.fromIntent(intent)
    }

    private val employeeModelList = ArrayList<Employee>()
    private val serviceItemList = ArrayList<Any>()
    private val employeeAvailableHashMap = HashMap<Any, Int>()

    /**
     * Fields are assigned before setUpForm because the form reads service, salon and the
     * durations. Employee loads start after the form exists because their callbacks write into
     * online_service_value.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        overridePendingTransition(R.anim.slide_up_enter, R.anim.slide_down_exit)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_new_service)

        window.setNavigationBarWhite()

        editMode = intentData.discountNew
        // Without a passed service a blank Service is used, so serviceKey falls back to "".
        service = intentData.service ?: Service()
        serviceKey = service.key ?: ""
        serviceTypeName = intentData.serviceTypeString ?: getString(R.string.title_Select_service_type)
        // The salon's currency_code is used later to format the price field.
        salon = App.currentSalonPair.salon
        salonKey = App.currentSalonPair.key

        // View.setOnScrollChangeListener needs API 23. canScrollVertically(-1) is true once the
        // content has moved away from the top, so the toolbar is marked selected only while
        // scrolled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            findViewById<NestedScrollView>(R.id.scroll_view)
                .setOnScrollChangeListener { _, _, _, _, _ ->
                    findViewById<ConstraintLayout>(R.id.toolbar_create_service).isSelected =
                        findViewById<NestedScrollView>(R.id.scroll_view).canScrollVertically(-1)
                }
        }

        val close = findViewById<ImageView>(R.id.backBtn)
        close.expandTouchArea(400)
        close.setSafeOnClickListener {
            exitScreen()
        }

        findViewById<ImageView>(R.id.settingBtn).visibility = View.GONE

        setUpForm()

        val dh = service.on_employee_menu_board
        if (dh != null) {
            // Only map keys are used, each becomes its own single read, and names arrive in
            // callback order rather than map order.
            for ((key) in dh) {
                loadEmployee(key)
            }
        }

        setUpBottomSheet()
    }

    override fun onResume() {
        super.onResume()
        App.screenName(ScreenName.update_service, this, salonKey)
    }

    /**
     * Tapping the dim area closes the screen, and sheet states drive the expand icon and corner
     * radius. Hiding the sheet also closes the screen.
     */
    private fun setUpBottomSheet() {
        val container = findViewById<View>(R.id.touch_outside)

        container.setSafeOnClickListener {
            exitScreen()
        }

        findViewById<ExpandIconView>(R.id.expand_icon).setState(1, true)

        val mBottomSheetBehavior = BottomSheetBehavior.from(findViewById<FrameLayout>(R.id.bottom_sheet))
        mBottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // Each onSlide call posts its own runnable, so several may be pending at once
                // during a drag.
                sheetOffset = slideOffset
                Handler().postDelayed({
                    // Positive when the sheet moved further after posting. For example, 0.40 then
                    // 0.45 gives 0.5, clamped to the range -1 to 1.
                    var slideOff = (sheetOffset - slideOffset) * 10
                    if (slideOff > 1) {
                        slideOff = 1f
                    } else if (slideOff < -1) {
                        slideOff = -1f
                    }

                    // The icon is only moved if the user is still dragging when the runnable
                    // fires. 0.5 maps to 0.75, -1 to 0 and 1 to 1.
                    if (mBottomSheetBehavior.state == BottomSheetBehavior.STATE_DRAGGING) {
                        val offset = slideOff * 0.5f + 0.5f
                        findViewById<ExpandIconView>(R.id.expand_icon).setFraction(offset, false)
                    }
                }, 150)
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    exitScreen()
                } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    // The keyboard is hidden 20 ms after collapsing, using the outside view's
                    // window.
                    Handler().postDelayed({
                        val view = findViewById<View>(R.id.touch_outside)
                        toggleKeyboard(false, view)
                    }, 20)
                    findViewById<ExpandIconView>(R.id.expand_icon).setState(1, true)
                    // The collapsed case passes 0 and 50, and the expanded case passes them
                    // reversed.
                    animateCornerRadius(findViewById<FrameLayout>(R.id.bottom_sheet), 0F, 50f)
                } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    findViewById<ExpandIconView>(R.id.expand_icon).setState(0, true)
                    animateCornerRadius(findViewById<FrameLayout>(R.id.bottom_sheet), 50f, 0f)
                }
            }
        })

        // Fade the dimmed background in after a short delay
        val showAnimation = com.github.florent37.kotlin.pleaseanimate.please(300L, AccelerateDecelerateInterpolator()) {
            animate(findViewById<View>(R.id.touch_outside)).toBe{ alpha(1.0f) }
        }
        // The 300 ms fade of touch_outside to full opacity begins 500 ms after start.
        showAnimation.withStartDelay(500L)
        showAnimation.start()
    }

    /**
     * Binds every form view to the activity's fields and registers all click and text handlers.
     * Each handler reads the fields when it fires, not when it was registered.
     */
    private fun setUpForm() {
        if (!editMode) {
            findViewById<TextView>(R.id.delete_btn_title).text = getString(R.string.btn_Delete)
            findViewById<ConstraintLayout>(R.id.settingTextBtnContainer).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.edit_container).visibility = View.VISIBLE

            findViewById<ConstraintLayout>(R.id.delete_btn_container).setSafeOnClickListener {
                val builder = AlertDialog.Builder(this)
                builder.setTitle("")
                builder.setMessage(getString(R.string.msg_You_sure_delete_service))
                builder.setPositiveButton(getString(android.R.string.yes)) { _, _ ->
                    if (salonKey.isNullOrEmpty() || serviceKey.isNullOrEmpty())
                    {
                        showToast(getString(R.string.btn_Update_failed))
                        return@setPositiveButton
                    }
                    // If the reference is null the safe calls skip the removal, so the dialog just
                    // closes with no toast.
                    DataService().salonServiceNameRef(salonKey)
                        ?.child(serviceKey)
                        ?.removeValue()
                        ?.addOnCompleteListener { task ->
                            if (task.isSuccessful) {
                                // On success the caller receives RESULT_OK and this screen
                                // finishes directly, without the fade in exitScreen.
                                setResult(Activity.RESULT_OK)
                                finish()
                            } else {
                                showToast(getString(R.string.btn_Update_failed))
                            }
                        }
                }
                builder.setNegativeButton(getString(android.R.string.no)) { _, _ -> }
                val dialog = builder.create()
                dialog.show()
            }
        } else {
            findViewById<LinearLayout>(R.id.edit_container).visibility = View.GONE
        }

        // capitalize uppercases only the first character of the stored type name.
        findViewById<TextView>(R.id.service_type_value).text = serviceTypeName.capitalize()

        findViewById<TextView>(R.id.save_text_btn).text = getString(R.string.btn_Save)

        TextStyler(null, FontWeight.TITLE, findViewById<TextView>(R.id.toolbarTitle))
        TextStyler(null, null, findViewById<TextView>(R.id.service_type_value))

        val name = getString(R.string.title_Online) + " " + getString(R.string.title_Menuboard)
        // The joined "Online Menuboard" label is inserted where the format string has its
        // placeholder.
        findViewById<TextView>(R.id.online_subtitle_title).text = String.format(getString(R.string.desc_Used_in_s), name)

        findViewById<CurrencyEditText>(R.id.priceEditText).setCurrencyCode(salon.currency_code)

        findViewById<CurrencyEditText>(R.id.priceEditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                // Prices above the maximum are reset to the maximum
                if (findViewById<CurrencyEditText>(R.id.priceEditText).rawValue > 10000000) {
                    // An input whose raw value is 12,000,000 is rewritten to the formatted
                    // 10,000,000. That setText fires this watcher again, but the value is then
                    // equal to the limit, not above it, so it stops.
                    findViewById<CurrencyEditText>(R.id.priceEditText).setText(10000000.0.formatCurrency().toString())
                }
            }
        })

        duration = service.duration
        uniqueDuration = service.uniq_duration

        findViewById<TextInputEditText>(R.id.serviceName).setText(service.name)
        // The labels show the stored values before any picker is opened.
        findViewById<TextView>(R.id.serviceTime).text = PopupPickerHelper(this).formatDuration(duration)
        findViewById<TextView>(R.id.uniqueTime).text = PopupPickerHelper(this).formatDuration(uniqueDuration)

        // The bottom sheet is expanded whenever the name field gains focus.
        findViewById<TextInputEditText>(R.id.serviceName).onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    val mBottomSheetBehavior = BottomSheetBehavior.from(findViewById<FrameLayout>(R.id.bottom_sheet))
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
                }
            }

        // This picker and the one on the serviceTime text share the same mode, anchor and
        // callback, so either tap gives the same result.
        findViewById<ConstraintLayout>(R.id.duration_container).setSafeOnClickListener {
            PopupPickerHelper(this)
                .openDateHourPicker6(findViewById(R.id.serviceTime), window, PopupPickerHelper.PickerMode.DURATION.ordinal, duration, object : ResultCallback {
                    override fun onResult(
                        status: Boolean,
                        resultData: Any?
                    ) {
                        if (status) {
                            // With status false nothing changes. Otherwise the unique duration is
                            // reset to the new duration, for example from 15 to a newly picked 45.
                            duration = resultData as Int
                            uniqueDuration = duration
                            findViewById<TextView>(R.id.serviceTime).text =
                                PopupPickerHelper(this@ServiceDetailActivity).formatDuration(duration)
                            findViewById<TextView>(R.id.uniqueTime).text =
                                PopupPickerHelper(this@ServiceDetailActivity).formatDuration(uniqueDuration)
                        }
                    }
                })
        }

        findViewById<TextView>(R.id.serviceTime).setSafeOnClickListener {
            PopupPickerHelper(this)
                .openDateHourPicker6(findViewById(R.id.serviceTime), window, PopupPickerHelper.PickerMode.DURATION.ordinal, duration, object : ResultCallback {
                    override fun onResult(
                        status: Boolean,
                        resultData: Any?
                    ) {
                        if (status) {
                            duration = resultData as Int
                            uniqueDuration = duration
                            findViewById<TextView>(R.id.serviceTime).text =
                                PopupPickerHelper(this@ServiceDetailActivity).formatDuration(duration)
                            findViewById<TextView>(R.id.uniqueTime).text =
                                PopupPickerHelper(this@ServiceDetailActivity).formatDuration(uniqueDuration)
                        }
                    }
                })
        }

        // This picker opens anchored on serviceTime but in the unique-duration mode, preselecting
        // uniqueDuration.
        findViewById<ConstraintLayout>(R.id.next_appointment_container).setSafeOnClickListener {
            PopupPickerHelper(this)
                .openDateHourPicker6(findViewById(R.id.serviceTime), window, PopupPickerHelper.PickerMode.UNIQUE_DURATiON.ordinal, uniqueDuration, object : ResultCallback {
                    override fun onResult(
                        status: Boolean,
                        resultData: Any?
                    ) {
                        if (status) {
                            val us = resultData as Int
                            // The unique time never exceeds the service duration
                            uniqueDuration = if (us >= duration) {
                                duration
                            } else {
                                us
                            }
                            findViewById<TextView>(R.id.uniqueTime).text =
                                PopupPickerHelper(this@ServiceDetailActivity).formatDuration(uniqueDuration)
                        }
                    }
                })
        }

        findViewById<TextView>(R.id.uniqueTime).setSafeOnClickListener {
            PopupPickerHelper(this)
                .openDateHourPicker6(findViewById(R.id.serviceTime), window, PopupPickerHelper.PickerMode.UNIQUE_DURATiON.ordinal, uniqueDuration, object : ResultCallback {
                    override fun onResult(
                        status: Boolean,
                        resultData: Any?
                    ) {
                        if (status) {
                            val us = resultData as Int
                            // Same capping as the container picker above, so both entry points
                            // keep uniqueDuration no larger than duration.
                            uniqueDuration = if (us >= duration) {
                                duration
                            } else {
                                us
                            }
                            findViewById<TextView>(R.id.uniqueTime).text =
                                PopupPickerHelper(this@ServiceDetailActivity).formatDuration(uniqueDuration)
                        }
                    }
                })
        }

        // The price watcher is already attached, so a stored price above the limit is clamped as
        // soon as it is shown.
        findViewById<CurrencyEditText>(R.id.priceEditText).setText(service.price.formatCurrency().toString())

        // A name made only of spaces counts as empty. The dimmed alpha is visual only, and the
        // save handler checks the name again.
        val emptyName = findViewById<TextInputEditText>(R.id.serviceName).text?.trim().isNullOrEmpty()

        findViewById<RelativeLayout>(R.id.save_btn_layout).animate().alpha(
            if (emptyName) 0.3f else 1f
        ).start()

        findViewById<TextInputEditText>(R.id.serviceName).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The button alpha is recomputed on every keystroke from the trimmed field
                // content.
                val empty = findViewById<TextInputEditText>(R.id.serviceName).text?.trim().isNullOrEmpty()
                findViewById<RelativeLayout>(R.id.save_btn_layout).animate().alpha(
                    if (empty) 0.3f else 1f
                ).start()
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        // Checks run in order, and each failure shows its own toast and returns: name, then
        // service type key, then salon key. Only after that is the service filled and written.
        findViewById<TextView>(R.id.save_text_btn).setSafeOnClickListener {
            if (findViewById<TextInputEditText>(R.id.serviceName).text?.trim().isNullOrEmpty()) {
                showToast(getString(R.string.msg_Name_is_required))
                return@setSafeOnClickListener
            } else if (service.service_type_key.isNullOrEmpty()) {
                showToast(getString(R.string.msg_Select_service_fields))
                return@setSafeOnClickListener
            }

            if (salonKey.isNullOrEmpty()) {
                showToast("Not updated.")
                return@setSafeOnClickListener
            }

            val serviceRef = DataService().salonServiceNameRef(salonKey)

            // A new service gets a freshly generated key
            if (editMode) {
                // Because serviceKey is replaced on every tap in this branch, a retry after a
                // failed write goes to a new child key.
                serviceKey = serviceRef?.push()?.key!!
                // Whole seconds as a Double: 12,345,678 ms becomes 12,345 by integer division,
                // then 12345.0.
                service.created_at = (System.currentTimeMillis() / 1000).toDouble()
            }
            service.name = findViewById<TextInputEditText>(R.id.serviceName).text?.trim().toString()
            service.duration = duration
            service.uniq_duration = uniqueDuration
            service.service_type_key = service.service_type_key
            service.salon_key = salonKey
            // The numeric raw value is stored, not the formatted text shown in the field.
            service.price = findViewById<CurrencyEditText>(R.id.priceEditText).rawValue

            if (serviceKey.isNullOrEmpty()) {
                showToast("Not updated.")
                return@setSafeOnClickListener
            }
            // updateChildren writes only the keys in this map, leaving any other children of the
            // service node as they are.
            val serviceMap = FireModelConverter.toMap(service)
            // The finish callback closes the screen with RESULT_OK only when the write succeeds,
            // like delete; a failed write shows the update-failed toast and keeps the screen open.
            serviceRef?.child(serviceKey)
                ?.updateChildren(serviceMap)
                ?.addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        setResult(Activity.RESULT_OK)
                        finish()
                    } else {
                        showToast(getString(R.string.btn_Update_failed))
                    }
                }
        }

        findViewById<ImageView>(R.id.help_overlap).setSafeOnClickListener {
            val title = getString(R.string.help_title_Anti_duplacate_time)
            val desc = getString(R.string.help_desc_Anti_duplacate_time)

            showHelpPopup(it, title, desc, "", this, window, this, lifecycle, "")
        }

        // The current service goes to the type screen, and its reply is handled in
        // onActivityResult under request code 240.
        findViewById<ConstraintLayout>(R.id.service_type_container).setSafeOnClickListener {
            val intent = Intent(this, AddNewServiceTypeActivity::class.java)
            intent.putExtra("SERVICE_TYPE_MODE", ServiceEditType.EDIT_SERVICE_TYPE)
            intent.putExtra("SERVICE_MODEL", service)
            startActivityForResult(intent, 240)
        }

        TextStyler(null, null, findViewById<TextView>(R.id.subtitle_detail))
        TextStyler(null, null, findViewById<TextView>(R.id.push_daily_title))
        TextStyler(null, null, findViewById<TextView>(R.id.service_type_value))
        TextStyler(null, null, findViewById<TextView>(R.id.subtitle_service_menu_title))
        TextStyler(null, null, findViewById<TextView>(R.id.name_title))
        TextStyler(null, null, findViewById<TextInputEditText>(R.id.serviceName))
        TextStyler(null, null, findViewById<TextView>(R.id.duration_title))
        TextStyler(null, null, findViewById<TextView>(R.id.serviceTime))
        TextStyler(null, null, findViewById<TextView>(R.id.txt_overlap))
        TextStyler(null, null, findViewById<TextView>(R.id.uniqueTime))
        TextStyler(null, null, findViewById<TextView>(R.id.price_title))
        TextStyler(null, null, findViewById<TextView>(R.id.online_subtitle_title))
        TextStyler(null, null, findViewById<TextView>(R.id.online_service_title))
        TextStyler(null, null, findViewById<TextView>(R.id.online_service_value))
        TextStyler(null, null, findViewById<TextView>(R.id.delete_subtitle_title))
        TextStyler(null, null, findViewById<TextView>(R.id.delete_btn_title))
    }

    /**
     * Public wrapper so callbacks can show a toast through this activity.
     */
    fun showToast(event: String) {
        toast(event)
    }

    /**
     * Builds a comma-separated label: a first name "A" gives "A", and a second name "B" gives "A,
     * B".
     */
    fun addEmployeeName(employee: Employee) {
        if (employeeCount == 0) {
            findViewById<TextView>(R.id.online_service_value).text = employee.name
        } else {
            findViewById<TextView>(R.id.online_service_value).text =
                findViewById<TextView>(R.id.online_service_value).text.toString() + ", " + employee.name
        }
        employeeCount++
    }

    /**
     * Only a RESULT_OK reply to request 240 with data is used. Replacing service does not clear
     * the form, because save reads name and price from the views and durations from the activity
     * fields.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 240) {
                if (data != null) {
                    if (data.hasExtra("SERVICE_MODEL")) {
                        service = data.getSerializableExtra("SERVICE_MODEL") as Service
                    }

                    if (data.hasExtra("SERVICE_TYPE_STRING")) {
                        // The type name is read with getSerializableExtra and cast to String.
                        serviceTypeName = data.getSerializableExtra("SERVICE_TYPE_STRING") as String
                    }

                    findViewById<TextView>(R.id.service_type_value).text = serviceTypeName.capitalize()
                    TextStyler(null, null, findViewById<TextView>(R.id.service_type_value))
                }
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        exitScreen()
        ActivityTransitions.overrideSlideDownTransition(this)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Build.VERSION.SDK holds the API level as a string and is parsed to compare it with 5.
        val onKeyDown = Integer.parseInt(Build.VERSION.SDK) > 5
        // Only the first back-key event is taken and consumed here, with repeats passed to super.
        // The screen then closes through the fade in exitScreen.
        if (keyCode == KeyEvent.KEYCODE_BACK && onKeyDown && event.repeatCount == 0) {
            LogUtils.log("onKeyDown Called")
            exitScreen()
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    /**
     * Fades touch_outside to transparent over 100 ms. The end action then hides the keyboard and
     * finishes with the slide-down transition.
     */
    fun exitScreen() {
        val hideAnimation = com.github.florent37.kotlin.pleaseanimate.please(100L, AccelerateDecelerateInterpolator()) {
            animate(findViewById<View>(R.id.touch_outside)).toBe{ alpha(0.0f) }
        }
        hideAnimation.start()
        hideAnimation.withEndAction {
            window.exitTransition = null
            supportFinishAfterTransition()
            toggleKeyboard(false, findViewById<View>(R.id.touch_outside))
            finishAfterTransition()
            ActivityTransitions.overrideSlideDownTransition(this)
        }
    }

    /**
     * Runs one single-value read of one employee and appends that employee's name. A cancelled
     * read appends nothing and leaves employeeCount unchanged.
     */
    fun loadEmployee(managerKey: String) {
        val snapshot = DataService().employeeChildValueRef(salonKey, managerKey)
        snapshot?.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(databaseError: DatabaseError) {}

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                var employee: Employee
                // A failed conversion, including a null result from the !! check, still passes a
                // default Employee on, so the count rises.
                try {
                    employee = FireModelConverter.fromSnapshot(dataSnapshot, Employee::class.java)!!
                } catch (e: Exception) {
                    employee = Employee()
                }

                addEmployeeName(employee)
            }
        })
    }
}
