/*
 * Shows a full-screen activity laid out as a bottom sheet that offers two ways to add customers to
 * the current salon: importing phone contacts through a contact picker once READ_CONTACTS is
 * granted, or opening a manual creation form. On creation it reads the salon's existing customers
 * once so they can be handed to the picker, and it links the sheet's drag callbacks to an arrow
 * icon and a corner-radius animation. Both child screens report back through onActivityResult,
 * which passes the created customer on to this activity's caller and closes the sheet. Back
 * presses, outside taps, hiding the sheet and a successful result all close through dismissSheet,
 * which fades the dimmed backdrop out before finishing with a slide-down transition.
 */
package com.lorbefen.android.utils

import com.github.florent37.runtimepermission.kotlin.askPermission

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.core.widget.NestedScrollView
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.contactpicker.core.ContactPickerActivity
import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.contactpicker.picture.ContactPictureType
import com.lorbefen.android.contacts.options.ContactDescription
import com.lorbefen.android.contacts.options.ContactSortOrder
import com.lorbefen.android.model.Customer
import com.lorbefen.android.model.CustomerPair
import com.lorbefen.android.model.Salon
import com.lorbefen.android.services.ImportCustomerService
import com.lorbefen.android.ui.activity.CustomerEventsActivity
import com.lorbefen.android.ui.customerdetail.CustomerCreateActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kotlinx.android.synthetic.main.fragment_add_contact_sheet.*

class CustomerImportSheetActivity : BaseActivity() {
    
    // Handed to the manual creation form for its animation; read from the STATUS_BAR_COLOR extra,
    // which the caller must pass as an Int or the cast in onCreate fails.
    private var statusBarColor: Int=0
    // Most recent slideOffset; each delayed task in onSlide compares it with the offset it
    // captured to find the drag direction.
    private  var sheetOffset = 0f
    private var salon: Salon = Salon()
    private var salonKey: String=""
    // Keyed customers passed to the picker; stays empty if the salon key is empty, the read fails,
    // or the picker is opened before the read returns.
    private var customers: ArrayList<CustomerPair> = ArrayList()
    
    // Matched in onActivityResult to recognise the contact picker's result.
    private var contactPickerRequestCode = 112

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
       
        overridePendingTransition(R.anim.slide_up_enter, R.anim.slide_down_exit)
       
        setContentView(R.layout.fragment_add_contact_sheet)
        ViewUtils.setLayoutNoLimits(window)
        ViewUtils.getColorCompat(this, R.color.backgroundWhite)
        
        // Salon and key come from the app-wide current salon pair; an empty key skips the customer
        // read below.
        salon=(App.currentSalonPair).salon
        salonKey=(App.currentSalonPair).key
        statusBarColor=intent.getSerializableExtra("STATUS_BAR_COLOR") as Int
        if (salonKey.isNullOrEmpty()){
            LogUtils.log("CustomerImportBottomSheetDialog : Salon Key is absent")
        }else{
            LogUtils.log("CustomerImportBottomSheetDialog : Salon Key : $salonKey")
            // CUSTOMER_LIST: the picker marks the contacts that are already customers of the salon
            DataService().salonCustomersRef(salonKey)?.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    customers.clear()
                    // Children whose conversion returns null are skipped; the database key of each
                    // child is kept alongside its customer.
                    dataSnapshot.children.forEach { child -> FireModelConverter.fromSnapshot(child, Customer::class.java)?.let { customers.add(CustomerPair(child.key!!, it)) } }
                }
                // A cancelled read is ignored, so the picker receives whatever the list holds.
                override fun onCancelled(databaseError: DatabaseError) {}
            })
        }

        contact_action_import_container.setSafeOnClickListener {
            // The picker opens only after READ_CONTACTS is granted.
            this.askPermission(*arrayOf(Manifest.permission.READ_CONTACTS)) {
                startContactPicker(contact_action_import_container)
            }.onDeclined { result ->
                if (result.hasDenied()) return@onDeclined
                // Plain denials return early, so this dialog appears only for a permanent denial
                // and offers the system settings or a cancel that shows the explanation as a
                // message.
                if (result.hasForeverDenied()) {

                    MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT))
                        .show {
                            setTheme(R.style.AppTheme_Custom)
                            cornerRadius(res = R.dimen.bottom_sheet_corner_radius)
                            title(R.string.permission_req)
                            message(R.string.permission_deny_desc_contact)
                            positiveButton(R.string.btn_Open_setting, click = {
                                result.goToSettings()
                            })
                            negativeButton(R.string.btn_Cancel, click = { dialog ->
                                ViewUtils.showMessage(
                                    getString(R.string.permission_deny_desc_contact),
                                    this@CustomerImportSheetActivity
                                )
                                dialog.dismiss()
                            })
                            // Binds the dialog to this activity's lifecycle.
                            lifecycleOwner(this@CustomerImportSheetActivity)
                        }
                        .show()
                }
            }
        }
        contact_action_manually_container.setSafeOnClickListener {
            openManualCustomerForm(getSalon())
        }
        // Starts in the collapsed look (rounded top corners, arrow state 1), matching the
        // STATE_COLLAPSED branch below.
        ViewUtils.animateCornerRadius(bottom_sheet_contact,0f,48f)
            bottomSheetArrowIcon.setState(1, true)
        touch_outside_contact.setSafeOnClickListener {
            dismissSheet()
        }

        BottomSheetBehavior.from(bottom_sheet_contact).setBottomSheetCallback(object :
            BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                sheetOffset = slideOffset
                // Tilt the arrow icon towards the drag direction while the sheet is dragged
                Handler().postDelayed({
                    // The difference between the latest offset and the one captured 150 ms earlier
                    // gives direction, scaled by 10 and clamped to [-1, 1], so the fraction stays
                    // within 0..1; e.g. 0.40 captured, 0.45 latest gives 0.5 and fraction 0.75.
                    val finalOffset = ((sheetOffset - slideOffset) * 10)
                    val snapOffset =
                        if (finalOffset > 1) 1f else if (finalOffset < -1) -1f else finalOffset
                    // Applied only while still dragging, so a task that fires after the sheet
                    // settles does not override the arrow state set in onStateChanged.
                    if (BottomSheetBehavior.from(bottom_sheet_contact).state == BottomSheetBehavior.STATE_DRAGGING)
                        bottomSheetArrowIcon.setFraction(0.5f + snapOffset * 0.5f, false)
                },150)
               
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    // Dragging the sheet fully down closes the activity by the same path as a back
                    // press.
                    BottomSheetBehavior.STATE_HIDDEN -> dismissSheet()
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        bottomSheetArrowIcon.setState(1, true)
                        ViewUtils.animateCornerRadius(bottom_sheet_contact,0f,48f)
                    }
                    // Expanded sheet gets square corners (48 to 0) and arrow state 0, the reverse
                    // of the collapsed branch.
                    BottomSheetBehavior.STATE_EXPANDED->{
                        bottomSheetArrowIcon.setState(0, true)
                        ViewUtils.animateCornerRadius(bottom_sheet_contact,48f,0f)
                    }
                }
            }

        })

        // The scroll listener only logs direction and reaching the top or bottom; it changes no
        // state.
        nsvContent?.apply {
           setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            
                val deltaX = v.y
                LogUtils.log("NestedScrollView.y : ${bottom_sheet_contact.y}")
                val deltaY = bottom_sheet_contact.y

               if(scrollY>oldScrollY) {
                    LogUtils.log("Scroll DOWN")
                }

                if(scrollY<oldScrollY) {
                    LogUtils.log("Scroll UP")
                }

                if(scrollY==0){
                    LogUtils.log("TOP SCROLL")
                }

                val child = v.getChildAt(0)
                // Bottom is reached when scrollY equals content height minus viewport height, e.g.
                // 1500 px of content in a 600 px view at scrollY 900.
                if (scrollY == (child.measuredHeight - v.measuredHeight)) {
                    LogUtils.log("BOTTOM SCROLL")
                }
            })
        }

        // Fade the dimmed outside area in
        val showAnimation = com.github.florent37.kotlin.pleaseanimate.please(800L, AccelerateDecelerateInterpolator()) { val anim = this;
            anim.animate(touch_outside_contact).toBe{ alpha(1f) }
        }
        // The backdrop fades to full opacity over 800 ms after a 500 ms delay, so it is fully
        // shown about 1.3 s after creation.
        showAnimation.withStartDelay(500L)
        showAnimation.start()
        
       
        // Import status is checked once here; the wait overlay is not updated later by this
        // activity.
        if (ImportCustomerService.getStatus()==ImportCustomerService.Companion.ImportStatus.IMPORTING) {
            wait_container.visibility = View.VISIBLE
        }
        else {
            wait_container.visibility = View.GONE
        }
        TextViewStyler(null, null, action_share_text)
        TextViewStyler(null, null, action_share_body_1)
        TextViewStyler(null, null, contact_action_import)
        TextViewStyler(null, null, contact_action_manually)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the exit transition and applies the slide-down override as dismissSheet does.
        window.exitTransition=null
        supportFinishAfterTransition()
        ActivityTransitions.overrideSlideDownTransition(this)
    }
    // The picker is set to round pictures, a check-all option, phone numbers as description,
    // automatic sort order and contacts without phone numbers included, plus the salon's existing
    // customers; its result returns under contactPickerRequestCode.
    private fun startContactPicker(view: View) {
        val contactPickerIntent = Intent(this, ContactPickerActivity::class.java)
        contactPickerIntent.putExtra(ContactPickerActivity.EXTRA_THEME, R.style.ContactPicker_Lorbefen)
                .putExtra(ContactPickerActivity.EXTRA_PICTURE_TYPE, ContactPictureType.ROUND.name)
                .putExtra(ContactPickerActivity.EXTRA_SHOW_CHECK_ALL, true)
                .putExtra(ContactPickerActivity.EXTRA_CONTACT_DESCRIPTION, ContactDescription.PHONE.name)
                .putExtra(ContactPickerActivity.EXTRA_CONTACT_DESCRIPTION_TYPE, 2)
                .putExtra(ContactPickerActivity.EXTRA_CONTACT_SORT_ORDER, ContactSortOrder.AUTOMATIC.name)
                .putExtra(ContactPickerActivity.EXTRA_ONLY_CONTACTS_WITH_PHONE, false)
                .putExtra("CUSTOMER_LIST",customers)
        startActivityForResult(contactPickerIntent, contactPickerRequestCode)
    }
    // Opens the creation form in CREATE_MODE with only the status bar color supplied; its result
    // returns under CREATE_CUSTOMER_REQUEST_CODE, handled in onActivityResult like the picker's.
    private fun openManualCustomerForm(salon: Salon) {
        var animationStatusBarColor=statusBarColor
        CustomerCreateArgs(
            CustomerCreateActivity.constants.CREATE_MODE,
            null,
            null,
            animationStatusBarColor,
            null,
            null
        ).startForResult(
            this@CustomerImportSheetActivity,
            CustomerEventsActivity.CREATE_CUSTOMER_REQUEST_CODE
        )
    }

    // Supplies the salon read in onCreate to the manual-entry button.
    public fun getSalon(): Salon = salon
    override fun onBackPressed() {
        super.onBackPressed()
        dismissSheet()
    }

    
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results from both child screens are handled alike; any result other than RESULT_OK
        // leaves the sheet open.
        if((requestCode == contactPickerRequestCode || requestCode == CustomerEventsActivity.CREATE_CUSTOMER_REQUEST_CODE) && resultCode == Activity.RESULT_OK){
            if (data != null) {
                // When data is present both extras are expected, since the casts fail if either is
                // missing; they are copied into a new intent under the same names for this
                // activity's caller.
                val customerKey = data.getSerializableExtra("RESULT_CUSTOMER_KEY_EDIT_OK") as String
                val customer = data.getSerializableExtra("RESULT_CUSTOMER_EDIT_OK") as Customer
                val returnIntent: Intent=Intent()
                      
                        returnIntent.putExtra("RESULT_CUSTOMER_EDIT_OK",customer)
                        returnIntent.putExtra("RESULT_CUSTOMER_KEY_EDIT_OK",customerKey)
                            setResult(Activity.RESULT_OK, returnIntent)

            } else {
                // Without data the caller still gets RESULT_OK, but no customer.
                setResult(Activity.RESULT_OK)

            }
            dismissSheet()

        }
    }
    
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {

        // The SDK string is parsed to an integer; above 5, only the first back press (repeatCount
        // 0) is consumed and triggers the animated dismissal, while repeats and other keys get
        // default handling.
        return if (Integer.parseInt(Build.VERSION.SDK) > 5 && keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0) {
            LogUtils.log("onKeyDown Called")
            dismissSheet()

            true
        } else super.onKeyDown(keyCode, event)

    }

    override fun onResume() {
        super.onResume()

       
    }
    // Runs a 200 ms backdrop fade whose end action clears the window exit transition, finishes the
    // activity and applies the slide-down override.
    fun dismissSheet(){
      
        // Fade the dimmed outside area out, then close the activity
        val hideAnimation = com.github.florent37.kotlin.pleaseanimate.please(200L, AccelerateDecelerateInterpolator()) { val anim = this;
            anim.animate(touch_outside_contact).toBe{ alpha(0f) }
        }
        hideAnimation.start()
        hideAnimation.withEndAction {
                window.exitTransition=null
                    supportFinishAfterTransition()
               
                ActivityTransitions.overrideSlideDownTransition(this)

            }
    }
}
