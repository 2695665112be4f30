/*
 * Hosts a bottom sheet where the user names a service type, stored as an EmployeeMenuSection, in
 * one of two modes read from the intent arguments. In create mode the name is put into the section
 * and a service picker is started for result with request code 240, and this screen finishes with
 * RESULT_OK when that picker returns OK. In edit mode the name is written back to the database at
 * the section's index, and the screen finishes on success. BottomSheetBehavior callbacks, field
 * focus and keyboard events all route through setSheetState, which keeps the icon, corner radius,
 * toolbar background and keyboard in step with the sheet position. Both exit paths fade the dimmed
 * backdrop and finish after the transition.
 */
package com.lorbefen.android.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import com.bumptech.glide.Glide
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.EmployeeMenuSection
import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.ui.SalonMainActivity
import com.lorbefen.android.utils.ActivityTransitions
import com.lorbefen.android.utils.FontWeight
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.PanelState
import com.lorbefen.android.utils.ResultCallback
import com.lorbefen.android.utils.SelectServiceArgs
import com.lorbefen.android.utils.ServiceEditType
import com.lorbefen.android.utils.ServiceSelectMode
import com.lorbefen.android.utils.ServiceTypeCreateActivityArgs
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.setSafeOnClickListener
import com.lorbefen.android.utils.showToast
import com.github.zagum.expandicon.ExpandIconView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.database.DatabaseReference
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent

@SuppressLint("ClickableViewAccessibility")
class ServiceTypeCreateActivity: BaseActivity() {
    /**
     * Replaced in onCreate by args.editMode, which picks which save handler is attached to the
     * save button.
     */
    private var mode = ServiceEditType.CREATE_SERVICE_TYPE

    /**
     * Lazy, so the intent is parsed on first access in onCreate, after the activity has its
     * intent.
     */
    private val args: ServiceTypeCreateActivityArgs by lazy { ServiceTypeCreateActivityArgs.fromIntent(intent) }

    private var databaseRoot: DatabaseReference? = null
    private var sectionRef: DatabaseReference? = null
    /**
     * Set from App.currentSalonPair.key in onCreate; in this class it is only read for logging.
     */
    private var Salon: String = ""
    private var employeeMenuSection = EmployeeMenuSection()
    /**
     * Section position inside the employee's section_list; edit mode will not save while it is
     * null.
     */
    private var menuIndex: Int? = null

    private var touchX = 0
    private var touchY = 0


    /**
     * Closes the soft keyboard using the focused view's window token; when nothing has focus it
     * does nothing.
     */
    private fun hideKeyboard() {
        val view = currentFocus
        if (view != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }


    /**
     * Writes the whole section as one value and reports the outcome through onResult, showing the
     * Progress overlay while the write runs.
     */
    private fun saveMenuSection(
        employeeKey: String,
        employeeMenuSection: EmployeeMenuSection?,
        menuIndex: Int,
        onResult: ResultCallback) {

        val parent = findViewById<ConstraintLayout>(R.id.Progress)
        ViewUtils.setViewVisibilityAnimated(parent, true, false)

        // Builds employee_menu_boards/<employeeKey>/section_list/<menuIndex>, with the index as a
        // string key, so index 3 becomes child "3" and setValue replaces that entry.
        sectionRef = databaseRoot
            ?.child("employee_menu_boards")
            ?.child(employeeKey)
            ?.child("section_list")
            ?.child(menuIndex.toString())

        // Catches exceptions thrown synchronously by the conversion or by setValue and reports
        // them as a failure.
        try {
            sectionRef?.setValue(FireModelConverter.convert(employeeMenuSection))
                ?.addOnCompleteListener{
                    // Hides the overlay before calling back, so it is gone whether the write
                    // succeeded or failed.
                    val parent = findViewById<ConstraintLayout>(R.id.Progress)
                    ViewUtils.setViewVisibilityAnimated(parent, false, false)
                    onResult.onResult(it.isSuccessful, null)
                }

        } catch (e: Exception) {
            onResult.onResult(false, null)
        }

    }

    private fun setupListeners() {
        // Fades the touch_outside backdrop to full alpha over 1000 ms when the screen opens; both
        // exit methods reverse this over 100 ms.
        val backBackgroundAnimation = com.github.florent37.kotlin.pleaseanimate.please(
            1000, AccelerateDecelerateInterpolator()) {
            animate(findViewById<View>(R.id.touch_outside)).toBe{
                alpha(1f)
            }
        }
        backBackgroundAnimation.start()

        val etName = findViewById<TextInputEditText>(R.id.input_name)
        // Focusing the name field expands the sheet twice over: setSheetState applies the expanded
        // visuals, and the behavior state moves the sheet itself.
        etName.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    setSheetState(PanelState.EXPANDED)

                    val sheetBehavior = BottomSheetBehavior.from(findViewById<FrameLayout>(R.id.bottom_sheet))
                    sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                    focusAnimation?.start()
                } else {
                    findViewById<TextInputEditText>(R.id.input_name).clearFocus()
                }
            }

        // Keyboard listener: nothing happens unless SalonMainActivity.isSalonMainVisible returns
        // true; a shown keyboard then expands the sheet, and a hidden one is only logged.
        KeyboardVisibilityEvent.setEventListener(this) { isShown ->
            if (!SalonMainActivity.isSalonMainVisible(this)) {

            } else if (isShown) {
                LogUtils.logger.log("KeyboardVisibilityEvent : isShown : $isShown")

                setSheetState(PanelState.EXPANDED)

                val sheetBehavior = BottomSheetBehavior.from(findViewById<FrameLayout>(R.id.bottom_sheet))
                sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED

            } else {
                LogUtils.logger.log("KeyboardVisibilityEvent : isShown : $isShown")

            }
        }

        val iconExpand: ExpandIconView = findViewById(R.id.expandIcon)
        // Starts the icon in state 1, the same state the collapsed branch of setSheetState uses.
        iconExpand.setState(1,true)

        findViewById<View>(R.id.touch_outside).setSafeOnClickListener {
            exitWithAnimation()
        }

        // Drag callbacks drive the expand icon while the sheet moves and map settled states onto
        // setSheetState or an exit.
        BottomSheetBehavior.from(findViewById<FrameLayout>(R.id.bottom_sheet)).setBottomSheetCallback(object :
            BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, newState: Float) {
                // Stores the latest offset so the delayed block below can compare it with this
                // call's offset.
                sheetOffset = newState
                // After 150 ms, sheetOffset holds a newer offset, so the difference gives drag
                // direction and speed. Example: 0.40 now and 0.45 later gives 0.5, so the fraction
                // is 0.5 + 0.25 = 0.75.
                Handler().postDelayed({
                    var iconResetState = 0f;

                    iconResetState = (sheetOffset - newState) * 10

                    // Clamps to [-1, 1] so the fraction passed to setFraction stays in [0, 1].
                    if(iconResetState > 1) iconResetState = 1f else if(iconResetState < -1) iconResetState = -1f

                    // The icon only follows while the user is dragging; settled states set it
                    // through setSheetState.
                    if(BottomSheetBehavior.from(findViewById<FrameLayout>(R.id.bottom_sheet)).state == BottomSheetBehavior.STATE_DRAGGING) {
                        iconExpand.setFraction(0.5f + (iconResetState * 0.5f),false)
                    }

                }, 150)
                // Offset as a percentage for the log only, e.g. 0.25 gives 25 %.
                val offset = newState * 1 * 100

                LogUtils.logger.log("onSlide : " + newState + " -> " + offset + " %")
                slideAnimation?.setPercent(newState)
            }

            override fun onStateChanged(bottomSheet: View, state: Int) {
                when (state) {
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        setSheetState(PanelState.COLLAPSED)
                    }
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        setSheetState(PanelState.EXPANDED)
                    }
                    BottomSheetBehavior.STATE_HIDDEN -> {
                        // Swiping the sheet fully away closes the screen the same way a tap
                        // outside does.
                        exitWithAnimation()
                    }
                }
            }
        })

        // Applies the collapsed visuals at start, before any behavior callback has fired.
        setSheetState(PanelState.COLLAPSED)

    }

    var slideAnimation: com.github.florent37.kotlin.pleaseanimate.PleaseAnim? = null
        private set
    var focusAnimation: com.github.florent37.kotlin.pleaseanimate.PleaseAnim? = null
        private set

    private var sheetOffset = 0f

    /**
     * Only changes visuals, focus and keyboard; it does not move the sheet, so callers that need
     * it moved also set BottomSheetBehavior.state. Other PanelState values are ignored.
     */
    fun setSheetState(state: PanelState) {
        val iconExpand: ExpandIconView = findViewById(R.id.expandIcon)
        when (state) {
            PanelState.COLLAPSED -> {
                LogUtils.logger.log("BottomSheetBehavior.STATE_COLLAPSED")
                iconExpand.setState(1,true)

                findViewById<TextInputEditText>(R.id.input_name).clearFocus()
                window.decorView.clearFocus()

                val sheet: FrameLayout = findViewById(R.id.bottom_sheet)
                // Collapsed rounds the sheet corners from 0 to 50; the expanded branch animates
                // back to square corners.
                ViewUtils.animateCornerRadius(sheet,0f, 50f)

                // Hides the keyboard after focus is cleared so a collapsed sheet never leaves it
                // open.
                hideKeyboard()
                findViewById<ConstraintLayout>(R.id.toolbar_create_service).setBackgroundResource(R.color.transparent)

            }
            PanelState.EXPANDED -> {
                LogUtils.logger.log("BottomSheetBehavior.STATE_EXPANDED")

                iconExpand.setState(0,true)

                val sheet: FrameLayout = findViewById(R.id.bottom_sheet)
                ViewUtils.animateCornerRadius(sheet, 50f,0f)

                findViewById<ConstraintLayout>(R.id.toolbar_create_service).setBackgroundResource(R.color.popupBG)

            }
            else -> {}
        }
    }

    fun showMessage(event: String) {
        showToast(event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Expands the sheet on every returned result, including a cancelled picker, so the user
        // can keep editing.
        setSheetState(PanelState.EXPANDED)

        LogUtils.logger.log("ServiceTypeCreateActivity : " + requestCode + " \t " + resultCode + "\t")
        // Services were selected for the new type; close with success.
        if(resultCode == RESULT_OK && requestCode == 240){
            setResult(RESULT_OK)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the slide-up enter animation is used for this activity.
        overridePendingTransition(R.anim.slide_up_enter, R.anim.slide_down_exit)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_service_type_create)

        ViewUtils.setLayoutNoLimits(window)
        ViewUtils.setNavigationBarWhite(window)

        // Needs the content view set above, because every listener looks up views by id.
        setupListeners()

        ViewUtils.expandTouchArea(findViewById<ImageView>(R.id.backBtn), 120)
        findViewById<ImageView>(R.id.backBtn).setSafeOnClickListener{
            exitActivity()
        }

        supportPostponeEnterTransition()

        Glide.with(this)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // On API 23 and up, the toolbar is selected whenever the scroll view can still scroll
            // up, meaning it is not at the top.
            findViewById<NestedScrollView>(R.id.nsv_main).setOnScrollChangeListener(View.OnScrollChangeListener { _, _, _, _, _ ->
                findViewById<ConstraintLayout>(R.id.toolbar_create_service).isSelected =
                    findViewById<NestedScrollView>(R.id.nsv_main).canScrollVertically(-1)
            })
        }

        // Throws at once if no database root is returned, since saving in edit mode depends on it.
        databaseRoot = DataService().rootRefGetter()!!
        val salon = App.currentSalonPair.salon
        this.Salon = App.currentSalonPair.key

        // A missing section argument becomes an empty section, which create mode then fills in.
        employeeMenuSection = args.employeeMenuSection ?: EmployeeMenuSection()

        mode = args.editMode
        menuIndex = args.sectionIndex

        LogUtils.logger.log("ServiceTypeCreateActivity : " + employeeMenuSection.name + " : menuIndex : #" + menuIndex + " -> menus : " + employeeMenuSection.service_key_list)


        if (mode == ServiceEditType.CREATE_SERVICE_TYPE) {
            findViewById<TextView>(R.id.save_text_btn).setSafeOnClickListener {

                // A name that is blank after trimming shows the enter-name message instead of
                // continuing.
                if (findViewById<TextInputEditText>(R.id.input_name)
                        .text.toString().trim() != ""
                ) {
                    findViewById<TextInputEditText>(R.id.input_name)
                        .text?.toString()?.trim()?.let {
                            // Stores the trimmed name, so the picker receives the section with its
                            // name already set.
                            employeeMenuSection.name = it
                        }

                    val currentEmployee = App.currentEmployee.employee ?: Employee()
                    // Request code 240 must match the check in onActivityResult, or the picker's
                    // OK result will not close this screen.
                    SelectServiceArgs(
                        ServiceSelectMode.SELECT_SERVICE_FOR_ONLINE,
                        null,
                        currentEmployee,
                        null,
                        null,
                        employeeMenuSection,
                        null,
                    ).startForResult(
                        activity = this@ServiceTypeCreateActivity,
                        requestCode = 240,
                    )

                } else {
                    showMessage(getString(R.string.msg_Enter_name))
                }
            }
        } else if (mode == ServiceEditType.EDIT_SERVICE_TYPE) {
            findViewById<TextView>(R.id.save_text_btn).text = getString(R.string.btn_Done)
            // Prefills the field with the current name so the user edits it rather than retyping.
            findViewById<TextInputEditText>(R.id.input_name).setText(employeeMenuSection.name)
            findViewById<TextView>(R.id.save_text_btn).setSafeOnClickListener {

                // A blank name and a null menuIndex both lead to the same enter-name message.
                if (findViewById<TextInputEditText>(R.id.input_name)
                        .text.toString().trim() != ""
                    && menuIndex != null
                ) {
                    findViewById<TextInputEditText>(R.id.input_name)
                        .text?.let {
                            // Unlike create mode, the text is stored as typed, so leading and
                            // trailing spaces are kept.
                            employeeMenuSection.name = it.toString()
                        }
                    saveMenuSection(
                        employeeKey = App.currentEmployee.key,
                        employeeMenuSection = employeeMenuSection,
                        menuIndex = menuIndex!!,
                        onResult = object : ResultCallback {
                            override fun onResult(success: Boolean, result: Any?) {
                                if (success) {
                                    ViewUtils.showToast(getString(R.string.btn_Update_succeed), this@ServiceTypeCreateActivity)
                                    setResult(RESULT_OK)
                                    // Success returns RESULT_OK to the caller and closes; on
                                    // failure the screen stays open so the user can retry.
                                    finish()
                                } else {
                                    ViewUtils.showToast(
                                        getString(R.string.btn_Update_failed),
                                        this@ServiceTypeCreateActivity
                                    )
                                }
                            }
                        })
                } else {
                    showMessage(getString(R.string.msg_Enter_name))
                }
            }
        }


        LogUtils.logger.log("ServiceTypeCreateActivity : " + mode + " , Salon : " + Salon)

        // Gives the toolbar and extended titles the TITLE weight; the two lower labels get no
        // weight.
        TextStyler(null, FontWeight.TITLE, findViewById<TextView>(R.id.toolbarTitle))
        TextStyler(null, FontWeight.TITLE, findViewById<TextView>(R.id.title_extended_desc))
        TextStyler(null, null, findViewById<TextView>(R.id.subtitle_detail))
        TextStyler(null, null, findViewById<TextView>(R.id.name_title))

        findViewById<ImageView>(R.id.backBtn).setSafeOnClickListener {
            exitWithAnimation()
        }


    }

    override fun onDestroy() {
        super.onDestroy()

        // Skipped during configuration changes so a rotation does not run the finish transition.
        if (!isChangingConfigurations) {
            window.exitTransition = null
            supportFinishAfterTransition()

            ActivityTransitions.overrideSlideDownTransition(this)
        }
    }

    /**
     * Code of processing Back key.
     */
    override fun onKeyDown(
        keyCode: Int,
        event: KeyEvent
    ): Boolean {
        // Parses the SDK string as an int; ECLAIR is API level 5, so the check holds on any device
        // newer than that.
        val sdkVersion = Integer.parseInt(Build.VERSION.SDK)
        // Only the first Back press (repeatCount 0) exits; returning true consumes the event so
        // the default Back handling does not also run.
        if (sdkVersion > Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0) {
            LogUtils.logger.log("onKeyDown Called")

            exitActivity()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()

        // An expanded sheet keeps its square corners; a collapsed one has its rounding replayed,
        // and any other state is left as it is.
        if (BottomSheetBehavior.from(findViewById<FrameLayout>(R.id.bottom_sheet)).state
            == BottomSheetBehavior.STATE_EXPANDED
        )
            return
        if (BottomSheetBehavior.from(findViewById<FrameLayout>(R.id.bottom_sheet)).state
            == BottomSheetBehavior.STATE_COLLAPSED
        ) {
            ViewUtils.animateCornerRadius(
                findViewById<FrameLayout>(R.id.bottom_sheet),
                0f,
                50f
            )
        }
    }

    /**
     * Receives only touches that no child view consumed; it records the ACTION_DOWN position for
     * logging and returns false for every other action.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action != MotionEvent.ACTION_DOWN) return false
        touchX = event.x.toInt()
        touchY = event.y.toInt()
        LogUtils.logger.log("onTouchEvent : ($touchX, $touchY)")
        return true
    }

    /**
     * Sets the pending transition, fades the backdrop out over 100 ms, and then finishes. Unlike
     * exitWithAnimation, it does not hide the keyboard first.
     */
    fun exitActivity() {
        overridePendingTransition(
            R.anim.slide_up_exit_designer,
            R.anim.slide_up_exit_designer
        )

        val exitAnimation = com.github.florent37.kotlin.pleaseanimate.please(
            100, AccelerateDecelerateInterpolator()) {
            animate(findViewById<View>(R.id.touch_outside)).toBe{
                alpha(0f)
            }
        }
        exitAnimation.start()

        @Suppress("DEPRECATION")
        exitAnimation.withEndAction {
            window.exitTransition = null
            supportFinishAfterTransition()

            ActivityTransitions.overrideSlideDownTransition(this)
        }

    }

    /**
     * Used for outside taps, a hidden sheet and the back button; it hides the keyboard before the
     * same fade-and-finish sequence as exitActivity.
     */
    private fun exitWithAnimation() {
        hideKeyboard()
        val exitAnimation = com.github.florent37.kotlin.pleaseanimate.please(
            100, AccelerateDecelerateInterpolator()) {
            animate(findViewById<View>(R.id.touch_outside)).toBe{
                alpha(0f)
            }
        }
        exitAnimation.start()

        @Suppress("DEPRECATION")
        exitAnimation.withEndAction {
            window.exitTransition = null
            supportFinishAfterTransition()

            ActivityTransitions.overrideSlideDownTransition(this)
        }
    }
}
