/*
 * Shows a salon's employees, read from a Firebase Realtime Database query, and turns a tap on one
 * of them into a returned result, a follow-up screen or nothing, depending on the select type from
 * the launch arguments. onCreate reads the current salon and employee from App and builds the
 * adapter over the shared employees list. It also sets up either a full-screen layout or an
 * overlay with a tappable outside area. onResume starts a load after 300 ms; each load detaches
 * the previous listener, registers a new one and rebuilds employees in place before notifying the
 * adapter. Every close path goes through unRevealAndFinish, which fades the outside area and then
 * finishes.
 */
package com.lorbefen.android.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowInsets
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.github.florent37.kotlin.pleaseanimate.please
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.data.ScreenName
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.Salon
import com.lorbefen.android.ui.activity.CustomerEventsActivity
import com.lorbefen.android.ui.adapter.DesignerSelectAdapter
import com.lorbefen.android.ui.customerdetail.CustomerCreateActivity
import com.lorbefen.android.utils.ActivityTransitions
import com.lorbefen.android.utils.CustomerCreateArgs
import com.lorbefen.android.utils.DesignerEventsActivityArgs
import com.lorbefen.android.utils.DesignerSelectActivityArgs
import com.lorbefen.android.utils.FontWeight
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.animateCornerRadius
import com.lorbefen.android.utils.expandTouchArea
import com.lorbefen.android.utils.getStatusBarHeight
import com.lorbefen.android.utils.setLayoutNoLimits
import com.lorbefen.android.utils.setNavigationBarWhite
import com.lorbefen.android.utils.setSafeOnClickListener
import com.lorbefen.android.utils.setViewVisibilityAnimated
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.daasuu.ei.Ease
import com.daasuu.ei.EasingInterpolator

/**
 * The activity is its own adapter click listener, and the adapter is given this same employees
 * list instance, so each load changes that list in place and then notifies the adapter instead of
 * handing it a new list.
 */
class DesignerSelectActivity : BaseActivity(), DesignerSelectAdapter.ItemClickListener {

    /**
     * Parsed lazily from the launch intent; its first use is in onCreate, when the intent is
     * already set.
     */
    private val args by lazy {
        DesignerSelectActivityArgs.fromIntent(intent)
    }

    lateinit var adapter: DesignerSelectAdapter
    lateinit var mGlideRequestManager: RequestManager

    /**
     * Index in employees of the entry whose key equals currentEmployee's key; it is set on each
     * load and passed to the adapter. It keeps its previous value when no entry matches.
     */
    var selectedPosition = 0
    var selectedEmployeeKey = ""

    /**
     * Copied from App.currentEmployee in onCreate and compared by key on every load to pick the
     * selected row.
     */
    var currentEmployee = Employee()
        private set

    // Entry of the app's current employee as found in the loaded list
    var matchedEmployee = Employee()
    var matchedEmployeeKey = ""

    /**
     * Set from args.selectType. It decides whether removed employees are listed, whether the
     * salon-wide row is added, the title, full-screen or overlay layout, the closing transition
     * and what a tap does.
     */
    var designerSelectType = 0
        private set

    private var screenWidth = 0
    private var screenHeight = 0
    /**
     * Centre of the circular reveal, taken from args.touchPoint when the activity is first
     * created.
     */
    private var revealCenterX = 0
    private var revealCenterY = 0

    /**
     * Number of employees in the last load whose is_removed is false; the settings button compares
     * it with salon.max_employee_count before it allows creating one.
     */
    var employeeCount = 0
    /**
     * The reference, query and listener of the latest load are kept so that detachListeners can
     * remove the listener before the next load and in onDestroy.
     */
    private var salonRef: DatabaseReference? = null
    private var employeeQuery: Query? = null
    private var employeeListener: ValueEventListener? = null
    /**
     * Used when type 228 opens the designer events screen; onActivityResult only checks
     * createRequestCode, so a result for this code triggers no reload.
     */
    private val employeeRequestCode: Int = 333


    private var salon = Salon()
    var salonKey = ""
        private set
    val employees = ArrayList<Employee>()
    private val resultIntent = Intent()

    /**
     * Removes the listener only when both the listener and the query are set. The fields keep
     * their values afterwards, and loadEmployees overwrites them on its next run.
     */
    private fun detachListeners() {
        if (employeeListener != null) {
            if (employeeQuery != null) {
                employeeQuery!!.removeEventListener(employeeListener!!)
                LogUtils.log("DesignerSelectActivity : detachListeners() mEmployeeListener Detached")
            }
        }
        LogUtils.log("DesignerSelectActivity : detachListeners() ALL Detached")
    }

    /**
     * Detaching first keeps a single listener writing into employees. Without it, every onResume
     * would add one more listener, and each database change would rebuild the list once per
     * listener.
     */
    private fun loadEmployees(salonKey: String) {
        detachListeners()
        var mEmployeeQueryCount = 0
        val progressBar = findViewById<ProgressBar>(R.id.Progress)
        setViewVisibilityAnimated(progressBar, true, false)
        // keepSynced(true) asks Firebase to keep this path cached locally. If employeeChildRef
        // gives null, nothing is registered and the progress bar just shown stays visible.
        salonRef = DataService().employeeChildRef(salonKey)?.apply { keepSynced(true) }
        employeeQuery = salonRef?.orderByKey()
        employeeListener = employeeQuery?.let { query ->
            val listener = object : ValueEventListener {
                override fun onCancelled(databaseError: DatabaseError) {
                    setViewVisibilityAnimated(progressBar, false, false)
                }

                // Fires once with the current data and again on every change under the path. The
                // list is cleared each time, so repeated callbacks do not duplicate rows.
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    setViewVisibilityAnimated(progressBar, false, false)
                    employees.clear()
                    employeeCount = 0
                    dataSnapshot.children.forEach {
                        var employee = Employee()
                        // A child that fails to convert leaves employee as a fresh Employee().
                        // That object goes through the same filter and is added like any other
                        // entry.
                        try {
                            employee = FireModelConverter.convert(it, Employee::class.java)!!
                            it!!.key!!
                        } catch (e: Exception) {
                        }

                        // For types 224 and 225, removed employees are dropped entirely. Other
                        // types keep them in the list but leave them out of employeeCount.
                        if (employee.is_removed && (designerSelectType == 224 || designerSelectType == 225)) {
                            return@forEach
                        }

                        employees.add(employee)
                        mEmployeeQueryCount++
                        if (!employee.is_removed == true) employeeCount++

                    }

                    if (employees != null && employees.count() > 1) {
                        // Sorting on a Boolean puts false before true, so active employees come
                        // first. sortBy is stable, so each group keeps the key order of
                        // orderByKey. For example, a(removed), b, c(removed), d becomes b, d, a,
                        // c.
                        employees.sortBy { it.is_removed }
                    }

                    // Both matches are checked on every entry; if two entries share a key, the
                    // later one wins.
                    employees.forEachIndexed { index, it ->
                        if (it.key == currentEmployee.key) {
                            selectedPosition = index
                            selectedEmployeeKey = it.key!!
                            LogUtils.log("DesignerSelectActivity : employee: ${it.name} --> selectedPosition: ${selectedPosition} : $selectedEmployeeKey")
                        }

                        if (it.key == App.currentEmployee.key) {

                            matchedEmployee = it
                            matchedEmployeeKey = it.key!!
                        }
                    }

                    // Added after sorting and matching, at index 0. In onItemClick its key is
                    // returned as SELECTED_KEY like any employee key.
                    if (designerSelectType == 226) {
                        // Salon-wide entry at the top of the list
                        val employee = Employee()
                        employee.name = App.currentSalonPair.salon.name
                        employee.key = "STAT_SALON_SELECTED"
                        employees.add(0, employee)
                    }

                    // The adapter takes the new selection before a full refresh, because the list
                    // may have changed in size and order.
                    adapter.selectedPosition = selectedPosition
                    adapter.notifyDataSetChanged()
                }
            }
            query.addValueEventListener(listener)
            listener
        }
    }

    /**
     * Opens the create screen in employee mode with the current status bar colour.
     * onActivityResult reloads the list when that screen returns RESULT_OK.
     */
    private fun openCustomerCreate() {
        val statusBarColor = window.statusBarColor
        CustomerCreateArgs(CustomerCreateActivity.employeeMode, null, null, statusBarColor, null, null)
                .startForResult(this, CustomerEventsActivity.createRequestCode)
    }


    /**
     * Runs from the first global layout of root_layout, when its width and height are known.
     * Example: for 1080 by 1920 the final radius is 1920 × 1.1 = 2112 px. The set plays the
     * elevation animator, lifting staff_list_layout from 0 to 64 over 300 ms while the 1000 ms
     * reveal runs.
     */
    protected fun playRevealAnimation(x: Int, y: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            super.overridePendingTransition(R.anim.slide_down_enter, R.anim.do_not_move)
            val rootLayout = findViewById<ConstraintLayout>(R.id.root_layout)
            val finalRadius = (Math.max(rootLayout.width, rootLayout.height) * 1.1).toFloat()
            val circularReveal = ViewAnimationUtils.createCircularReveal(findViewById<ConstraintLayout>(R.id.root_layout), x, y, 0f, finalRadius)
            circularReveal.duration = 1000
            circularReveal.interpolator = EasingInterpolator(Ease.QUAD_IN_OUT)
            rootLayout.visibility = View.VISIBLE
            circularReveal.start()

            ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(R.id.staff_list_layout), "scaleX", 0.9f, 1f)
            ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(R.id.staff_list_layout), "scaleY", 0.9f, 1f)
            ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(R.id.staff_list_layout), "pivotX", 0f, 0f)
            ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(R.id.staff_list_layout), "pivotY", 0f, 0f)
            val animator = ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(R.id.staff_list_layout), "elevation", 0f, 64f)

            AnimatorSet().apply {

                playTogether(animator)
                interpolator = EasingInterpolator(Ease.QUAD_IN_OUT)
                duration = 300
                start()

                addListener(object : AnimatorListenerAdapter() {

                    override fun onAnimationEnd(animation: Animator) {
                    }
                })

            }
        }
    }

    /**
     * Allowing five lines lets longer messages, such as the licence limit text, show in full.
     */
    fun showSnackbar(event: String) {
        val snackbar = Snackbar.make(findViewById<ConstraintLayout>(R.id.root_layout), event, Snackbar.LENGTH_SHORT)
        val snackbarView = snackbar.view
        val textView = snackbarView.findViewById<View>(R.id.snackbar_text) as TextView
        textView.maxLines = 5
        snackbar.show()
    }


    /**
     * The manager check comes first, so a non-manager only gets a snackbar whatever the type.
     * Types 224 and 225 also make the tapped employee App's current one. Type 228 opens the events
     * screen and keeps this screen open. Any type not handled below ignores the tap.
     */
    override fun onItemClick(v: View, profileImage: View, position: Int, employee: Employee, employeeKey: String) {

        if (!App.loggedEmployee.employee.is_manager) {
            showSnackbar(getString(R.string.msg_Needs_manager_authority))
            return
        }

        if (designerSelectType == 224 || designerSelectType == 225) {

            val intentShareEmployee = Intent()
            intentShareEmployee.putExtra("EMPLOYEE_MODEL", employee)
            intentShareEmployee.putExtra("EMPLOYEE_KEY", employeeKey)
            App.setCurrentEmployee(employee, employeeKey)
            // The result is set before unRevealAndFinish so it is delivered when the activity
            // finishes after the fade.
            setResult(Activity.RESULT_OK, intentShareEmployee)

        } else if (designerSelectType == 228) {

            val intent = DesignerEventsActivityArgs(employee)
            intent.startForResult(this, employeeRequestCode)
            return // without close
        } else if (designerSelectType == 226 || designerSelectType == 951) {

            val intentShareEmployee = Intent()

            intentShareEmployee.putExtra("SELECTED_KEY", employeeKey)
            intentShareEmployee.putExtra("EMPLOYEE_MODEL", employee)
            setResult(Activity.RESULT_OK, intentShareEmployee)
        } else {
            return
        }


        unRevealAndFinish(v, profileImage)


    }


    override fun finish() {
        super.finish()
        LogUtils.log("DesignerSelectActivity : finish() ")
    }

    /**
     * Only a successful return from the create screen reloads the list; the resume that follows
     * also schedules its own load.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CustomerEventsActivity.createRequestCode) {
                loadEmployees(salonKey)
            }
        }
    }
    /**
     * Default handling runs first; then touch_outside fades over 200 ms and the activity finishes
     * after the transition when the fade ends.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        LogUtils.log("DesignerSelectActivity : OnBackPressed() ")
        please(200L, AccelerateDecelerateInterpolator()) {
            animate(this@DesignerSelectActivity.findViewById<View>(R.id.touch_outside)).toBe { alpha(0f) }
        }.apply {
            start()
            withEndAction {
                LogUtils.log("onBackPressed() : Animation End")
                val window = window
                window.exitTransition = null
                supportFinishAfterTransition()
            }
        }

    }

    /**
     * Salon, keys and select type are read from App and args before the adapter is built, because
     * the adapter constructor takes designerSelectType.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        setContentView(R.layout.activity_designer_select)

        window.setNavigationBarWhite()

        mGlideRequestManager = Glide.with(applicationContext)

        salon = App.currentSalonPair.salon
        salonKey = App.currentSalonPair.key
        currentEmployee = App.currentEmployee.employee
        designerSelectType = args.selectType
        args.selectedKey

        // The reveal plays only on first creation with a touch point. A recreated activity shows
        // root_layout at once and fades touch_outside to alpha 1 over 300 ms; the end action sets
        // alpha 1 again so the end value holds.
        if (savedInstanceState == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && args.touchPoint != null) {
            revealCenterX = args.touchPoint?.first!!
            revealCenterY = args.touchPoint?.second!!


            // The listener removes itself on its first call, so the reveal plays once and not on
            // later layout passes.
            findViewById<ViewGroup>(R.id.root_layout)?.viewTreeObserver!!.takeIf { it.isAlive }?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    playRevealAnimation(revealCenterX, revealCenterY)
                    findViewById<ViewGroup>(R.id.root_layout)?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                }
            })
        } else {

            findViewById<ViewGroup>(R.id.root_layout)?.visibility = View.VISIBLE
            please(300L, AccelerateDecelerateInterpolator()) {
                animate(this@DesignerSelectActivity.findViewById<View>(R.id.touch_outside)).toBe { alpha(1f) }
            }.apply {
                start()
                withEndAction {
                    this@DesignerSelectActivity.findViewById<View>(R.id.touch_outside).alpha = 1f
                }
            }
        }

        LogUtils.log("DesignerSelectActivity : " + salon.max_employee_count + " -> mDesignerSelectType: $designerSelectType")
        adapter = DesignerSelectAdapter(this, employees, selectedPosition, this, designerSelectType, mGlideRequestManager)
        // setHasStableIds must be called before the adapter is attached, because RecyclerView
        // rejects the change once the adapter has observers.
        adapter.setHasStableIds(true)
        val designerList = findViewById<RecyclerView>(R.id.designerList)
        designerList.adapter = adapter

        val title = findViewById<TextView>(R.id.toolbarTitle)
        if (designerSelectType == 226) {
            title?.text = getString(R.string.title_Salon) + " / " + getString(R.string.title_setting_Designer)
        } else {
            title?.text = getString(R.string.title_setting_Designer)
        }
        TextStyler(null, FontWeight.TITLE, findViewById<TextView>(R.id.toolbarTitle))

        val settingImageView = findViewById<ImageView>(R.id.settingBtn)
        settingImageView.expandTouchArea(40)
        // A non-manager gets the authority message. Otherwise creating is allowed only while
        // employeeCount is below the limit. With max_employee_count 5: 4 active employees open the
        // create screen, and 5 show the licence message with 5. Removed employees do not count.
        settingImageView.setSafeOnClickListener {

            val message: String

            when {
                !App.loggedEmployee.employee.is_manager -> message = getString(R.string.msg_Needs_manager_authority)
                employeeCount < salon.max_employee_count -> {
                    openCustomerCreate()
                    return@setSafeOnClickListener
                }
                else -> message = getString(R.string.msg_License_support_d_employee_more, salon.max_employee_count)
            }

            showSnackbar(message)
        }

        // Full display size, used to size the bitmap that onTouchEvent draws.
        val display = (getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        screenWidth = display.width
        screenHeight = display.height


        // Types 228 and 951 fill the screen. A height of 0 in ConstraintLayout means match
        // constraints, margins are cleared and corners animate from 20 to 0. Top padding comes
        // from the system window inset, so content stays below the status bar.
        if (designerSelectType == 228 || designerSelectType == 951) {
            val tempCardViewParent = findViewById<ConstraintLayout>(R.id.staff_list_layout)
            val params = tempCardViewParent.layoutParams as ConstraintLayout.LayoutParams
            params.height = 0
            params.setMargins(0, 0, 0, 0)

            findViewById<ConstraintLayout>(R.id.staff_list_layout).layoutParams = params
            findViewById<ConstraintLayout>(R.id.staff_list_layout).animateCornerRadius(20f, 0f)
            LogUtils.log("DesignerSelectActivity : Full screen?")

            findViewById<ConstraintLayout>(R.id.staff_list_layout).setOnApplyWindowInsetsListener(object : View.OnApplyWindowInsetsListener {
                override fun onApplyWindowInsets(view: View, insets: WindowInsets): WindowInsets {
                    view.setPadding(0, insets.systemWindowInsetTop, 0, 0)
                    return insets
                }
            })
        } else {
            // Other types are an overlay. Tapping outside closes it, the window draws under the
            // system bars, and padding equal to the status bar height keeps the list below it.
            findViewById<View>(R.id.touch_outside).setSafeOnClickListener {
                unRevealAndFinish(null, null)
            }

            window.setLayoutNoLimits()
            getWindow().setStatusBarColor(Color.WHITE)
            findViewById<ConstraintLayout>(R.id.staff_list_layout).setPadding(0, getStatusBarHeight(this), 0, 0)
        }



        val backImageView = findViewById<ImageView>(R.id.backBtn)
        backImageView.expandTouchArea(40)

        backImageView.setSafeOnClickListener({
            LogUtils.log("DesignerSelectActivity : onCreate : backBtn.setSafeOnClickListener")
            unRevealAndFinish(null, null)
        })


    }

    /**
     * Detaching here stops Firebase callbacks from updating the views of a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()

        detachListeners()

    }

    /**
     * Only the first back key event (repeatCount 0) runs the animated close and consumes the
     * event; held repeats go to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (Build.VERSION.SDK.toInt() > 5
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.repeatCount == 0) {
            LogUtils.log("onKeyDown Called")
            unRevealAndFinish(null, null)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * A load runs on every resume, including after returning from the create or events screen. The
     * 300 ms delay lets the corner radius animate from 0 to 50 first; detaching inside
     * loadEmployees keeps resumes from stacking listeners.
     */
    override fun onResume() {
        super.onResume()


        App.logScreen(ScreenName.employee_list, this, salonKey)

        findViewById<ConstraintLayout>(R.id.staff_list_layout).animateCornerRadius(0f, 50f)
        Handler().postDelayed({
            loadEmployees(salonKey)
        }, 300)
    }

    /**
     * Both branches fade touch_outside for 100 ms, clear exitTransition and finish after the
     * transition. They differ only in the closing transition: type 228 slides up and every other
     * type zooms.
     */
    private fun unRevealAndFinish(view: View?, profileImage: View?) {

        LogUtils.log("unRevealActivity()")
        super.overridePendingTransition(R.anim.slide_up_exit_designer, R.anim.slide_up_exit_designer)

        if (designerSelectType == 228) {

            please(100L, AccelerateDecelerateInterpolator()) {
                animate(this@DesignerSelectActivity.findViewById<View>(R.id.touch_outside)).toBe { alpha(0f) }
            }.apply {
                start()
                withEndAction {
                    LogUtils.log("unRevealActivity() : Animation End")
                    val window = window
                    window.exitTransition = null
                    supportFinishAfterTransition()
                    ActivityTransitions.overrideSlideUpTransition(this@DesignerSelectActivity)
                }

            }

        } else {
            please(100L, AccelerateDecelerateInterpolator()) {
                animate(this@DesignerSelectActivity.findViewById<View>(R.id.touch_outside)).toBe { alpha(0f) }
            }.apply {
                start()
                withEndAction {
                    LogUtils.log("unRevealActivity() : Animation End")
                    val window = window
                    window.exitTransition = null
                    supportFinishAfterTransition()
                    ActivityTransitions.overrideZoomTransition(this@DesignerSelectActivity)
                }
            }
        }
    }

    /**
     * Gets only touches that no view consumed. A touch down is checked against the drawn screen: a
     * pixel alpha of exactly 10 closes the screen. Example: a tap on a card pixel with alpha 255
     * does nothing but still returns true, and a tap outside the screen bounds returns false.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {

        if (event.action == MotionEvent.ACTION_DOWN) {

            val x = event.x.toInt()
            val y = event.y.toInt()

            val bitmaps = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888)
            // The screen as drawn: only the see-through background outside the list has alpha 10.
            window.decorView.draw(android.graphics.Canvas(bitmaps))

            if (x >= 0 && y >= 0 && x <= screenWidth && y <= screenHeight) {
                val pixel = bitmaps.getPixel(x, y)
                if (Color.alpha(pixel) == 10) {
                    LogUtils.log("DesignerSelectActivity : onTouchEvent() : MotionEvent.ACTION_DOWN -> BACKGROUND : " + Color.alpha(pixel))
                    unRevealAndFinish(null, null)
                }
            } else
                return false
            return true

        }

        if (event.action == MotionEvent.BUTTON_BACK || event.action == KeyEvent.KEYCODE_BACK) {
            LogUtils.log("DesignerSelectActivity : onTouchEvent() :  MotionEvent.BUTTON_BACK")
            unRevealAndFinish(null, null)
        }
        return false
    }
}
