/*
 * Shows a bottom-sheet screen where the user types a phone number and checks it against the
 * Firebase Realtime Database before handing it back to the caller. In the three employee edit
 * modes the lookup searches "salon_employees" under the passed salon key; in every other mode it
 * searches "salon_customers" of the current salon. A match shows an inline message naming the
 * person. No match either returns the number as the activity result or, in the delete-key mode,
 * first runs SMS verification (request code 233) and forwards what that screen returns. phoneLocal
 * and phoneIntl are written during the lookup and read when the result is built.
 * saveButtonLayoutParams is captured in onCreate and restores the save button after each morph
 * animation.
 */
package com.lorbefen.android.ui.customerdetail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.model.Customer
import com.lorbefen.android.model.Employee
import com.lorbefen.android.ui.login.SMSVerificationActivity
import com.lorbefen.android.utils.ActivityTransitions
import com.lorbefen.android.utils.FontWeight
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.PanelState
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.setSafeOnClickListener
import com.lorbefen.android.utils.toast
import com.github.florent37.kotlin.pleaseanimate.please
import com.github.zagum.expandicon.ExpandIconView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener

import net.rimoto.intlphoneinput.IntlPhoneInput
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent

/**
 * Screen that checks a phone number for duplicates. Its edit mode comes from the launching intent
 * and decides both the search path and what happens after a unique number is found.
 */
@Suppress("NAME_SHADOWING")
class PhoneVerificationActivity: BaseActivity() {
    /**
     * Pointer position of the last ACTION_DOWN, stored by onTouchEvent and only logged there.
     */
    private var touchDownX = 0
    private var touchDownY = 0
    /**
     * Latest slide offset written by onSlide. The delayed runnable in onSlide compares it with the
     * offset it captured to size the drag-handle wobble.
     */
    private var sheetOffset = 0f
    /**
     * Layout params of the save button, captured once in onCreate. They are reassigned to the
     * button after every morph so it returns to its layout size.
     */
    var saveButtonLayoutParams: ViewGroup.LayoutParams? = null
        private set
    /**
     * Original button width, copied from saveButtonLayoutParams in onCreate and written back
     * before each lookup.
     */
    var savedButtonWidth = 0
        private set
    /**
     * Original button height, copied and restored together with savedButtonWidth.
     */
    var savedButtonHeight = 0
        private set
    /**
     * Holds the Employee extra only in the delete-key mode and a plain Any otherwise. It is cast
     * to Employee only on the delete-key path, where onCreate has already stored one.
     */
    private var employee: Any = Any()
    /**
     * Key of the current salon, set in onCreate and passed to checkPhoneNumber as salon_key for
     * the employee search.
     */
    private var mSalonKey: String = ""
    /**
     * Phone text exactly as typed, returned to the caller as INTENT_PHONE_LOCAL.
     */
    private var phoneLocal: String = ""
    /**
     * Number used for the database match and returned as INTENT_PHONE_INTL. It holds the formatted
     * number when the input is valid and the raw text otherwise.
     */
    private var phoneIntl: String = ""
    /**
     * Value of the EDIT_PERSON_TYPE extra. It stays empty when that extra is absent, which sends
     * every mode switch in this class to its customer branch.
     */
    var mEditmode: String = ""
        private set

    /**
     * Hides the keyboard, fades the overlay out over 100 ms, and only then finishes after the
     * transition. Any result must be set before calling, because finishing happens in the end
     * action.
     */
    private fun exitWithTransition(){
        overridePendingTransition(R.anim.slide_up_exit_designer,R.anim.slide_up_exit_designer)
        hideKeyboard()
        val exitAnimator = please(100L, AccelerateDecelerateInterpolator()) {
            animate(findViewById<View>(R.id.touch_outside)).toBe { alpha(0f) }
        }
        exitAnimator.start()
        exitAnimator.withEndAction {
            window.exitTransition = null
            supportFinishAfterTransition()
            ActivityTransitions.overrideSlideDownTransition(this)
        }
    }
    /**
     * Hides the soft keyboard through the focused view's window token. It does nothing when no
     * view has focus.
     */
    private fun hideKeyboard() {
        val view = this.currentFocus
        if (view != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
    /**
     * Shows the info line with the given text and styles it through TextStyler with no font or
     * weight arguments.
     */
    private fun showInfoText(text: String) {
        findViewById<TextView>(R.id.infoText).text = text
        findViewById<TextView>(R.id.infoText).visibility = View.VISIBLE
        TextStyler(null, null, findViewById<TextView>(R.id.infoText))
    }
    /**
     * Runs the animations for one panel state. The integers passed to setState are
     * BottomSheetBehavior's STATE_COLLAPSED (4) and STATE_EXPANDED (3). COLLAPSED rounds the
     * corners from 0 to 48 and shows the overlay; EXPANDED squares them from 48 to 0.
     */
    private fun applySheetState(state: PanelState) {
        when(state) {
            PanelState.COLLAPSED -> {
                // Set Drag Handle button rotate
                findViewById<ExpandIconView>(R.id.expand_icon).setState(1, true)
                // Set corner to round
                ViewUtils.animateCornerRadius(findViewById(R.id.bottom_sheet), 0f, 48f)
                // Springs the sheet back to its original position and scale over 1000 ms with an
                // overshoot.
                please(1000L, OvershootInterpolator()) {
                    animate(findViewById<FrameLayout>(R.id.bottom_sheet)).toBe {
                        originalPosition()
                        originalScale()
                    }
                }.apply { start() }
                // Show touch outside overlay
                please(800L, AccelerateDecelerateInterpolator()) {
                    animate(findViewById<FrameLayout>(R.id.bottom_sheet)).toBe {
                        originalPosition()
                    }
                    animate(findViewById<View>(R.id.touch_outside)).toBe { alpha(1f) }
                }.apply { start() }
                // Set sheet state collapsed
                BottomSheetBehavior.from(findViewById<FrameLayout>(R.id.bottom_sheet)).setState(4)
            }
            PanelState.EXPANDED -> {
                // Set Drag Handle button rotate
                findViewById<ExpandIconView>(R.id.expand_icon).setState(0, true)
                // Set corner to round
                ViewUtils.animateCornerRadius(findViewById(R.id.bottom_sheet), 48f, 0f)
                // Set sheet state expanded
                BottomSheetBehavior.from(findViewById<FrameLayout>(R.id.bottom_sheet)).setState(3)
                // On expand, brings breaktime_layout back to its original position and keeps the
                // overlay fully visible.
                please(1000L, AccelerateDecelerateInterpolator()) {
                    animate(findViewById<ConstraintLayout>(R.id.breaktime_layout)).toBe {
                        originalPosition()
                    }
                    animate(findViewById<View>(R.id.touch_outside)).toBe { alpha(1f) }
                }.apply { start() }
            }
            // Moves breaktime_layout to a -100 offset from the bottom of its parent. The handle
            // icon and rounded corners are reset only once that move has finished.
            PanelState.SHRINKED -> {
                please(1000L, AccelerateDecelerateInterpolator()) {
                    animate(findViewById<ConstraintLayout>(R.id.breaktime_layout)).toBe {
                        bottomOfItsParent(-100f)
                    }
                }.apply {
                    start()
                    withEndAction {
                        findViewById<ExpandIconView>(R.id.expand_icon).setState(1, true)
                        ViewUtils.animateCornerRadius(findViewById(R.id.bottom_sheet), 0f, 48f)
                    }
                }
            }
        }
    }
    /**
     * Reads the typed number, builds an exact-match query on the "phone" child, and fetches it
     * once. A match shows who already owns the number; no match returns the number or starts SMS
     * verification. Mode checks inside use the mEditmode field, which is also what the caller
     * passes as editMode.
     */
    private fun checkPhoneNumber(salon_key: String, employee: Any, editMode: String) {
        // Example: a valid entry stores the library's formatted number, while an incomplete entry
        // such as "0101" is stored exactly as typed. Matching uses equalTo, so it finds only
        // records whose "phone" equals this string exactly.
        val intlNumber = if(findViewById<IntlPhoneInput>(R.id.input_phone).isValid)
            findViewById<IntlPhoneInput>(R.id.input_phone).number.toString()
        else
            findViewById<IntlPhoneInput>(R.id.input_phone).text
        phoneIntl = intlNumber

        // The local form is always the raw input text, whatever the validity.
        val localNumber = findViewById<IntlPhoneInput>(R.id.input_phone).text
        phoneLocal = localNumber

        LogUtils.log("PhoneVerficationActivity : 01. checkField : mEditmode : $mEditmode intlNumber: $phoneIntl")

        with(DataService()) {
            this.REF_ROOT!!
                .child("salon_customers")
                .child(App.getCurrentSalonPair().key)
                .orderByChild("phone")
                .equalTo(phoneIntl)
        }
        // Delete, crop and cancel keys search employees under salon_key. Every other mode,
        // including an empty one, searches customers of the current salon pair.
        val query: Query = when(mEditmode) {
            CustomerCreateActivity.constants.deleteKey(),
            CustomerCreateActivity.constants.cropKey(),
            CustomerCreateActivity.constants.cancelKey()
            -> {
                with(DataService()) {
                    this.REF_ROOT!!
                        .child("salon_employees")
                        .child(salon_key)
                        .orderByChild("phone")
                        .equalTo(phoneIntl)
                }.apply {
                    LogUtils.log("PhoneVerficationActivity : 02. mEditMode : $mEditmode  -> Employee : salonKey : $salon_key intlNumber : $phoneIntl")
                }
            }
            else
            -> {
                with(DataService()) {
                    this.REF_ROOT!!
                        .child("salon_customers")
                        .child(App.getCurrentSalonPair().key)
                        .orderByChild("phone")
                        .equalTo(phoneIntl)
                }.apply {
                    LogUtils.log("PhoneVerficationActivity : 02. mEditMode : $mEditmode  -> Customer")
                }
            }
        }
        // Filled inside the listener. name ends up in the duplicate message; employeeModel and
        // customerModel hold the flags read from the match.
        var employeeModel = Employee()
        var customerModel = Customer()
        var name = ""
        // A single-value listener fires once with the full result of the query and is then
        // removed, so each button press runs exactly one lookup.
        query.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // exists() is true when at least one record has this phone value.
                    if(dataSnapshot.exists()) {
                        when(mEditmode) {
                            CustomerCreateActivity.constants.deleteKey(),
                            CustomerCreateActivity.constants.cropKey(),
                            CustomerCreateActivity.constants.cancelKey()
                            -> {
                                // The first matching employee is converted. The !! throws if the
                                // conversion returns null.
                                employeeModel = FireModelConverter.convert(dataSnapshot.children.first(), Employee::class.java)!! as Employee
                                // Only the first matching employee supplies the name, even when
                                // several employees share the number.
                                name = employeeModel.name
                                LogUtils.log("CheckField : mEditmode : $mEditmode  -> Person : ${employeeModel.name}")
                            }
                            else -> {
                                // Every matching customer is visited. name keeps the last match
                                // that has a "name" child, and the removed flag turns on if any
                                // match is marked removed. Example: matches A (removed) and B give
                                // "B" followed by the removed-customer suffix.
                                dataSnapshot.children.forEach { thisCustomer ->
                                    if (thisCustomer.hasChild("name")) {
                                        name =
                                            thisCustomer.child("name").value as String
                                    }
                                    if (thisCustomer.child("is_removed").value == true) customerModel.is_removed = true
                                }
                                if (customerModel.is_removed) name += "(${getString(R.string.title_Removed_customer)})"
                                LogUtils.log("CheckField : mEditmode : $mEditmode  -> Person : ${customerModel.name}")
                            }
                        }
                        // Restores the captured params before the reverse morph, so the button
                        // grows back from its original size.
                        val targetView = findViewById<RelativeLayout>(R.id.save_btn_layout)
                        targetView.layoutParams = saveButtonLayoutParams
                        // Reverse of the click morph: the progress bar (100) morphs back into the
                        // save button (10).
                        ViewUtils.animateMorph(
                            findViewById(R.id.progressBarTotal),
                            findViewById(R.id.save_btn_layout),
                            false, 100f, 10f
                        ) { success, value ->
                            if(success) {
                                findViewById<RelativeLayout>(R.id.progressBarTotal).visibility = View.GONE
                                LogUtils.log("updateCheckoutButton : Success")
                                // Employee modes use the registered-members message; all other
                                // modes use the same-customer message.
                                val msgId =
                                    when(mEditmode) {
                                        CustomerCreateActivity.constants.deleteKey(),
                                        CustomerCreateActivity.constants.cropKey(),
                                        CustomerCreateActivity.constants.cancelKey()
                                        -> R.string.msg_There_are_members_registered_with_the_same_phone_number
                                        else -> R.string.msg_Has_customer_with_same_phone
                                    }
                                // The message reads as message text, then the matched name, then
                                // phoneIntl, separated by spaces.
                                showInfoText("${getString(msgId)} $name ${getPhoneIntl()}")
                                // Set Focus to input phone number text
                                findViewById<IntlPhoneInput>(R.id.input_phone).requestFocus()
                                // Hides the check icon after a duplicate. The validity callback
                                // shows it again on the next valid edit.
                                findViewById<ImageView>(R.id.phone_checked).visibility = View.GONE
                            }else{
                                findViewById<RelativeLayout>(R.id.progressBarTotal).visibility = View.GONE
                                LogUtils.log("updateCheckoutButton : Failed")
                            }
                        }
                    }else {
                        // No record holds this number, so it can be used.
                        LogUtils.log("checkField: $editMode : phone number is VALID : ${getPhoneIntl()}")
                        when(mEditmode) {
                            // The delete-key mode needs SMS confirmation first. It sends the
                            // parsed number and the stored employee, and request code 233 is
                            // matched in onActivityResult.
                            CustomerCreateActivity.constants.deleteKey() -> {
                                val intent = Intent(this@PhoneVerificationActivity, SMSVerificationActivity::class.java)
                                intent.putExtra("FOR_REQUEST_PHONE_NUMBER", findViewById<IntlPhoneInput>(R.id.input_phone).number)
                                intent.putExtra("FOR_REQUEST_EMPLOYEE", this@PhoneVerificationActivity.employee as Employee)
                                startActivityForResult(intent, 233)
                            }
                            else -> {
                                // Every other mode returns the number straight to the caller.
                                finishWithResult()
                            }
                        }
                    }
                }
                // On a cancelled read, restores the button and hides the progress bar, then shows
                // the database error text as a toast.
                override fun onCancelled(databaseError: DatabaseError) {
                    LogUtils.log("checkField: $editMode : lookup cancelled : ${databaseError.message}")
                    findViewById<RelativeLayout>(R.id.save_btn_layout).layoutParams = saveButtonLayoutParams
                    findViewById<RelativeLayout>(R.id.progressBarTotal).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.save_btn_layout).alpha = 1f
                    showToast(databaseError.message)
                }
            })
    }
    /**
     * Read when building the duplicate message and the log lines.
     */
    fun getPhoneIntl():String{
        return phoneIntl
    }
    /**
     * Shows the text through the toast extension.
     */
    fun showToast(event: String) {
        toast(event)
    }
    /**
     * Sets RESULT_OK with both number forms before the animated exit. It comes before the exit
     * because finishing runs in the exit animation's end action.
     */
    private fun finishWithResult() {
        val intent = Intent()
        intent.putExtra("INTENT_PHONE_LOCAL", phoneLocal)
        intent.putExtra("INTENT_PHONE_INTL", phoneIntl)
        setResult(Activity.RESULT_OK, intent)
        showToast(getString(R.string.btn_Update_succeed))
        exitWithTransition()
    }
    /**
     * Resets the progress bar and save button on every return, before checking the result. A
     * result is forwarded only for RESULT_OK, request 233, and data holding an employee; any other
     * return leaves the screen open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        findViewById<RelativeLayout>(R.id.progressBarTotal).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.save_btn_layout).layoutParams = saveButtonLayoutParams
        findViewById<RelativeLayout>(R.id.save_btn_layout).alpha = 1f
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 233) {
                if (data != null) {
                    if(data.hasExtra("FOR_REQUEST_EMPLOYEE")){
                        // Forwards the employee returned by the SMS screen, not the one this
                        // screen received, together with both phone forms.
                        val employee = data.getSerializableExtra("FOR_REQUEST_EMPLOYEE") as Employee
                        val intent = Intent()
                        intent.putExtra("FOR_REQUEST_EMPLOYEE", employee)
                        intent.putExtra("INTENT_PHONE_LOCAL", phoneLocal)
                        intent.putExtra("INTENT_PHONE_INTL", phoneIntl)
                        setResult(Activity.RESULT_OK, intent)
                        exitWithTransition()
                    }

                }
            }
        }
    }
    /**
     * Sets up the screen in order: mode, toolbar, mode-specific extras, salon key, button size,
     * listeners, sheet sizing, and animations.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate so the slide-up enter animation applies to this launch.
        overridePendingTransition(R.anim.slide_up_enter,R.anim.slide_down_exit)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.phone_verification)
        // Glide init
        Glide.with(this)

        // mEditmode must be read here, before the mode switch below, or the delete-key setup never
        // runs.
        intent.apply {
            if(this.hasExtra("EDIT_PERSON_TYPE")){
                mEditmode = getStringExtra("EDIT_PERSON_TYPE")
            }
        }

        // Highlight toolbar when content is scrolled
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and newer, the toolbar is selected while the content can still scroll up,
            // that is, whenever it is not at the top.
            findViewById<LinearLayout>(R.id.content_layout).setOnScrollChangeListener { _, _, _, _, _ ->
                findViewById<ConstraintLayout>(R.id.toolbar_customer_edit_layout).isSelected = findViewById<LinearLayout>(R.id.content_layout).canScrollVertically(-1) }
        }
        // Initialize for edit mode
        when(mEditmode) {
            // The delete-key mode expects a serialized Employee under FOR_REQUEST_EMPLOYEE and a
            // string under FOR_REQUEST_EMPLOYEE_KEY. A missing or wrongly typed extra throws here.
            CustomerCreateActivity.constants.deleteKey() -> {
                employee = intent.getSerializableExtra("FOR_REQUEST_EMPLOYEE") as Employee
                val employeeKey: String = intent.getStringExtra("FOR_REQUEST_EMPLOYEE_KEY")
                //-------------------------------------------------------
                // Change save button text to verify sms
                //-------------------------------------------------------
                findViewById<TextView>(R.id.save_text_btn)
                    .text = getString(R.string.title_Validate_sms)
            }
        }
//------------------------------------------------
// Find Salon Key to search phone number
//------------------------------------------------
        mSalonKey = App.getCurrentSalonPair().key
        // This key is the salon_key passed to checkPhoneNumber for the employee search.
        LogUtils.log("PhoneVerificationActivity : mSalonKey : $mSalonKey")
//------------------------------------------------
// Save button layout params
//------------------------------------------------
        saveButtonLayoutParams = findViewById<RelativeLayout>(R.id.save_btn_layout).layoutParams!!
        // Width and height are copied once from the params captured just above, so every later
        // reset returns the button to its layout size.
        savedButtonWidth = saveButtonLayoutParams!!.width
        savedButtonHeight = saveButtonLayoutParams!!.height
//------------------------------------------------
// Allocate save button onclick listener for verify
//------------------------------------------------
        findViewById<RelativeLayout>(R.id.save_btn_layout).setSafeOnClickListener {
            // An empty field only shows a toast; no animation or lookup runs.
            if (findViewById<IntlPhoneInput>(R.id.input_phone).text.isNullOrEmpty())
                showToast(getString(R.string.msg_Enter_phone_first))
            else {
                // Shows the progress bar and morphs the button into it. The lookup starts only
                // when the morph reports success.
                findViewById<RelativeLayout>(R.id.progressBarTotal).visibility = View.VISIBLE
                ViewUtils.animateMorph(
                    findViewById(R.id.save_btn_layout),
                    findViewById(R.id.progressBarTotal),
                    true, 10f, 100f
                ) { success, value ->
                    if(success){
                        LogUtils.log("updateCheckoutButton : Success")
                        // Hide save button
                        findViewById<RelativeLayout>(R.id.save_btn_layout).alpha = 0f

                        // Reset default button size
                        saveButtonLayoutParams!!.width = savedButtonWidth
                        saveButtonLayoutParams!!.height = savedButtonHeight

                        // Runs the lookup with the salon key, employee and mode set up in
                        // onCreate.
                        checkPhoneNumber(mSalonKey, employee, mEditmode)
                    }else{
                        LogUtils.log("updateCheckoutButton : Failed")
                        // A failed morph returns the button to visible and opaque and hides the
                        // progress bar, so the user can try again.
                        findViewById<RelativeLayout>(R.id.save_btn_layout).visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.save_btn_layout).alpha = 1f
                        findViewById<RelativeLayout>(R.id.progressBarTotal).visibility = View.GONE
                    }
                }
            }

        }
//------------------------------------------------
// Allocate close button onclick listener
//------------------------------------------------
        findViewById<ImageView>(R.id.backBtn).setSafeOnClickListener {

            // The close button uses the same animated exit as back and outside taps.
            exitWithTransition()
        }

        // Set initial country code to this locaiton
        findViewById<IntlPhoneInput>(R.id.input_phone)
            .setEmptyDefault(ViewUtils.getCurrentLocationCountryCode(this))

        // Hide phone checked icon
        findViewById<ImageView>(R.id.phone_checked).visibility = View.GONE
        // Disable Check button clickable
        findViewById<RelativeLayout>(R.id.save_btn_layout).isClickable = false
        // Set opacity 0.3
        findViewById<RelativeLayout>(R.id.save_btn_layout).alpha = 0.3f
        // Phone number validate check callback
        findViewById<IntlPhoneInput>(R.id.input_phone).setOnValidityChange { _, isValid ->
            if(isValid) {
                // Show phone checked icon
                findViewById<ImageView>(R.id.phone_checked).visibility = View.VISIBLE
                // Enable Check button clickable
                findViewById<RelativeLayout>(R.id.save_btn_layout).isClickable = true
                // Set opacity 1
                findViewById<RelativeLayout>(R.id.save_btn_layout).alpha = 1f
            }else {
                // Hide phone checked icon
                findViewById<ImageView>(R.id.phone_checked).visibility = View.GONE
                // Disable Check button clickable
                findViewById<RelativeLayout>(R.id.save_btn_layout).isClickable = false
                // Set opacity 0.3
                findViewById<RelativeLayout>(R.id.save_btn_layout).alpha = 0.3f
            }
        }

        // Tapping the clear area of the phone input only writes a log line.
        findViewById<ConstraintLayout>(R.id.input_phone_del).setSafeOnClickListener {
            LogUtils.log("input_phone -> del clicked")
        }
        // Both branches pad the buttons by 16 dp. The peek height is 250 dp without soft
        // navigation keys and 320 dp with them.
        if(!ViewUtils.hasSoftKeys(this)){
            val padding = ViewUtils.dpToPx(16f, this).toInt()
            val paddingBottom = ViewUtils.dpToPx(52f, this)
            findViewById<RelativeLayout>(R.id.btns).setPadding(padding, 0, padding, padding)
            BottomSheetBehavior.from(findViewById<FrameLayout>(R.id.bottom_sheet))
                .setPeekHeight(
                ViewUtils.dpToPx(250f, this).toInt())
        }else{
            val padding = ViewUtils.dpToPx(16f, this).toInt()
            val paddingBottom = ViewUtils.dpToPx(52f, this)
            findViewById<RelativeLayout>(R.id.btns).setPadding(padding, 0, padding, padding)
            BottomSheetBehavior.from(findViewById<FrameLayout>(R.id.bottom_sheet))
                .setPeekHeight(
                ViewUtils.dpToPx(
                    320f,
                    this
                ).toInt())
        }
        // Show touch outside overlay
        please(100L, AccelerateDecelerateInterpolator()) {
            // Fades the outside overlay in over 100 ms when the screen opens.
            animate(findViewById<View>(R.id.touch_outside)).toBe { alpha(1f) }
        }.start()
//------------------------------------------------
// Allocate touch outside onclick listener
//------------------------------------------------
        findViewById<View>(R.id.touch_outside).setSafeOnClickListener {
            // Tapping outside the sheet closes the screen with the animated exit.
            exitWithTransition()
        }
        // Set toolbar title font
        TextStyler(null, FontWeight.SEMI_BOLD, findViewById<TextView>(R.id.toolbarTitle))

        // Set corner to round
        ViewUtils.animateCornerRadius(findViewById<FrameLayout>(R.id.bottom_sheet), 0f, 48f)

//------------------------------------------------
// Add keyboard listener
//------------------------------------------------
        KeyboardVisibilityEvent.registerEventListener(this) { isShown ->
            if(isShown){
                // Keyboard visibility changes are only logged, in both branches.
                LogUtils.log("KeyboardVisibilityEvent : isShown : $isShown")
            }else{
                LogUtils.log("KeyboardVisibilityEvent : isShown : $isShown")
            }
        }

//------------------------------------------------
// Custom BottomSheet behavior
//------------------------------------------------
        BottomSheetBehavior.from(findViewById<FrameLayout>(R.id.bottom_sheet)).setBottomSheetCallback(
            object: BottomSheetBehavior.BottomSheetCallback() {
                /*
                 * This method will be invoked when the BottomSheet is moved,
                 * closed or expanded.
                 */
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    // Expanded and collapsed states run their animations, and hiding the sheet
                    // closes the screen. Dragging, settling and any other state are ignored here.
                    when(newState){
                        BottomSheetBehavior.STATE_EXPANDED -> applySheetState(PanelState.EXPANDED)
                        BottomSheetBehavior.STATE_COLLAPSED -> applySheetState(PanelState.COLLAPSED)
                        BottomSheetBehavior.STATE_HIDDEN -> {
                            exitWithTransition()
                        }
                    }
                }
                /*
                 * This method will be invoked when a change in the
                 * BottomSheet position occurs.
                 *
                 * @param slideOffset : The new offset of this bottom sheet
                 * within [-1,1] range.
                 * Offset increases as this bottomsheet is moving upwards.
                 * From 0 to 1 the sheet is between collapsed and expanded states
                 * and from -1 to 0 it is between hidden and collapsed states.
                 */
                override fun onSlide(bottomSheet: View, slideOffset: Float) {

                    // Percent-driven animator that fades the overlay out; setPercent below
                    // positions it from the slide offset.
                    val rlAnimator =
                        please {
                            animate(findViewById<View>(R.id.touch_outside)).toBe { alpha(0f) }
                        }
                    // Stores the newest offset. After 150 ms the runnable subtracts this call's
                    // offset from the newest one, multiplies by 10, and clamps to ±1. Example:
                    // 0.20 at call time and 0.26 later give 0.6, so the icon fraction is 0.5 + 0.3
                    // = 0.8. The icon changes only while the sheet is still being dragged.
                    sheetOffset = slideOffset
                    Handler().postDelayed({
                        val giggle = (sheetOffset - slideOffset) * 10
                        val offset = if(giggle > 1) 1f else if(giggle < -1) -1f else giggle
                        if(BottomSheetBehavior.from(findViewById<FrameLayout>(R.id.bottom_sheet)).state == BottomSheetBehavior.STATE_DRAGGING) {
                            findViewById<ExpandIconView>(R.id.expand_icon).setFraction(0.5f + offset * 0.5f, false)
                        }
                    }, 150)

                    // Example: slideOffset -0.5 gives -1 × -0.5 × 100 / 620 ≈ 0.081 percent of the
                    // overlay fade.
                    rlAnimator.setPercent(-1.0f * slideOffset * 100 / 620)
                    // Example: slideOffset 1 gives 100 × 1 / 400 = 0.25 percent toward zero
                    // translation.
                    please {
                        animate(findViewById<FrameLayout>(R.id.bottom_sheet)).toBe {
                            translationY(0f)
                            translationX(0f)
                            translationZ(0f)
                        }
                    }.setPercent(100f * (slideOffset / 400))

                }
            })
    }

    /**
     * Only defers to the base class.
     */
    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The first back press (repeatCount 0) runs the animated exit and consumes the event.
        // Held-key repeats and other keys go to the base handler. Build.VERSION.SDK is the API
        // level as a string.
        if (Integer.parseInt(Build.VERSION.SDK) > 5 && keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0) {
            LogUtils.log("onKeyDown Called")
            exitWithTransition()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
    // Detect Action down
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // ACTION_DOWN is recorded and consumed. Every other action returns false, so the activity
        // does not handle it.
        if (event.action == MotionEvent.ACTION_DOWN) {
            touchDownX = event.x.toInt()
            touchDownY = event.y.toInt()

            LogUtils.log("onTouchEvent : (${touchDownX}, ${touchDownY})" )

            return true
        }

        return false
    }
}
