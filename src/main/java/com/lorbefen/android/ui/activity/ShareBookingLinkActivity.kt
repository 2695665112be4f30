/*
 * Shows a bottom sheet for sending a booking link and its message by SMS, the system share
 * chooser, the clipboard or a QR screen. onCreate reads the link, message, optional phone and
 * optional customer from the launch arguments, and takes the salon and logged-in employee from
 * App. It then wires the click handlers, avatars and sheet callbacks. Whether the sharing panel or
 * the "booking disabled" panel shows depends on the employee setting read by loadEmployeeSetting.
 * That read runs again after the revisit-booking screen returns OK, and activate_btn writes the
 * flag through updateBookingEnabled. The back button, an outside touch, the back key and hiding
 * the sheet all close through animateOutAndFinish.
 */
package com.lorbefen.android.ui.activity

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Telephony
import android.view.KeyEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.Toast

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.model.Customer
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.EmployeeSetting
import com.lorbefen.android.model.Salon
import com.lorbefen.android.ui.fragment.ShowQRCode
import com.lorbefen.android.utils.ActivityTransitions
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.ShareBookingLinkArgs
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.setSafeOnClickListener
import com.lorbefen.android.utils.showToast
import com.fasterxml.jackson.databind.ObjectMapper
import com.github.florent37.kotlin.pleaseanimate.please
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

import kotlinx.android.synthetic.main.fragment_booking_share_sheet.*

class ShareBookingLinkActivity : BaseActivity() {
    // Bound to the application context in onCreate; lateinit, so it must not be touched before
    // onCreate assigns it.
    lateinit var mGlideRequestManager: RequestManager
    // Latest offset reported by onSlide; a delayed check compares it against the offset that
    // scheduled that check.
    private var slideOffset: Float = 0f
    // Stays null until the first existing snapshot arrives and is replaced on every reload.
    var employeeSetting: EmployeeSetting? = null
    private var employee: Employee = Employee()
    // Path key for the employee setting reads and writes; left empty, updateBookingEnabled stops
    // with a retry toast and writes nothing.
    private var employeeKey: String = ""
    private var salon: Salon = Salon()
    // Passed as URL_STRING to both the revisit-booking screen and the QR screen.
    private var bookingUrl: String = ""
    // Message body used by the SMS, copy and share actions.
    private var shareText: String = ""
    // Empty means no target number, which makes the SMS action use a generic ACTION_SEND instead
    // of an smsto: intent.
    private var phoneNumber: String = ""
    // Default empty Customer is kept when the arguments carry none.
    private var customer: Customer = Customer()

    // Request codes that onActivityResult uses to tell returning screens apart.
    companion object {
        private const val REQ_REVISIT_BOOKING = 119
        private const val REQ_SHARE_SMS = 122
    }

    // Lazy, so the intent is parsed once, on the first getArgs call.
    private val argsLazy by lazy {
        ShareBookingLinkArgs.fromIntent(intent)
    }

    private fun animateOutAndFinish() {
        // The same exit animation is passed for both the entering and the exiting window.
        super.overridePendingTransition(R.anim.slide_up_exit_designer, R.anim.slide_up_exit_designer)

        // Hides the keyboard from whichever view holds focus before the fade starts.
        currentFocus?.let {
            val inputMgr = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMgr.hideSoftInputFromWindow(it.windowToken, 0)
        }

        // Fade out the dimmed background, then finish the activity
        val anim = please(100L, AccelerateDecelerateInterpolator()) {
            animate(touch_outside) toBe {
                alpha(0f)
            }
        }
        anim.start()
        // Finishing waits for the 100 ms fade. exitTransition is cleared so
        // supportFinishAfterTransition runs no window exit transition, and the slide-down override
        // then sets the closing animation.
        anim.withEndAction {
            window.exitTransition = null
            supportFinishAfterTransition()
            ActivityTransitions.overrideSlideDownTransition(this)
        }
    }

    private fun getArgs() = argsLazy

    // Single read, not a lasting listener. An existing snapshot drives visibility from
    // is_enable_booking, while a missing node or a cancelled read shows the disabled panel. A null
    // ref does nothing, so the layout stays as onCreate left it.
    private fun loadEmployeeSetting(employeeKey: String?) {
        val ref = DataService().employeeSettingChildRef(employeeKey)
        ref?.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                if (dataSnapshot.exists()) {
                    employeeSetting = FireModelConverter.fromSnapshot(dataSnapshot, EmployeeSetting::class.java)

                    setBookingVisible(employeeSetting!!.is_enable_booking)
                } else {

                    setBookingVisible(false)
                }
            }

            override fun onCancelled(p0: DatabaseError) {
                setBookingVisible(false)
            }
        })
    }

    // Writes only the is_enable_booking child through updateChildren, so sibling fields of the
    // setting are left alone. Success shows a toast and the sharing panel; failure keeps the
    // disabled panel and asks the user to retry.
    private fun updateBookingEnabled(isOn: Boolean, employeeKey: String?) {

        if (employeeKey.isNullOrEmpty()) {
            showToast(this, getString(R.string.msg_Try_again_with_check_internet))
            return
        }

        ObjectMapper()
        val objSalon = FireModelConverter.toMap(hashMapOf("is_enable_booking" to isOn))
        val ref = DataService().employeeSettingChildRef(employeeKey)
        ref!!.updateChildren(objSalon)
                .addOnSuccessListener { showToast(this, getString(R.string.btn_Update_succeed)); setBookingVisible(true) }
                .addOnFailureListener { setBookingVisible(false); showToast(this, getString(R.string.msg_Try_again_with_check_internet)) }
    }

    // Does nothing when the synthetic lookup finds no disabledLayout. true hides the disabled
    // panel and shows toLayout, and false does the reverse.
    private fun setBookingVisible(isShow: Boolean) {
        if (null != disabledLayout) {
            if (isShow) {
                disabledLayout.visibility = View.GONE
                toLayout.visibility = View.VISIBLE
            } else {

                disabledLayout.visibility = View.VISIBLE
                toLayout.visibility = View.GONE
                // Styling is reapplied to the disabled panel's texts each time it is shown.
                TextStyler(null, null, no_item_title)
                TextStyler(null, null, no_item_desc)
                TextStyler(null, null, activate_btn)
                TextStyler(null, null, setting_booklink)

            }

        }

    }

    // An OK result from this screen triggers a fresh read of the employee setting in
    // onActivityResult.
    private fun startRevisitBooking() {
        val intent = Intent(this, RevisitBookingActivity::class.java)
        intent.putExtra("URL_STRING", bookingUrl)
        startActivityForResult(intent, REQ_REVISIT_BOOKING)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        LogUtils.logger.log("ShareBookingLinkActivity : onActivityResult : req:$requestCode" + "-result:" + resultCode)
        super.onActivityResult(requestCode, resultCode, data)
        // The export for REQ_SHARE_SMS is recorded before the result-code check, so it is recorded
        // even when the SMS app returns a non-OK result.
        if (requestCode == REQ_SHARE_SMS) {
            LogUtils.logger.log("ShareBookingLinkActivity :  onActivityResult : REQ_SHARE_SMS ")
            App.logBookLinkExported("preset_msg")
        }
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Reloads the setting so the panel reflects any change made on the revisit-booking
                // screen.
                REQ_REVISIT_BOOKING -> {
                    loadEmployeeSetting(employeeKey)

                }
                REQ_SHARE_SMS -> {
                    LogUtils.logger.log("ShareBookingLinkActivity :  onActivityResult : REQ_SHARE_SMS ")
                    App.logBookLinkExported("preset_msg")

                }
            }
        }


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The transition is overridden before super.onCreate, and setContentView must run before
        // any synthetic view is read below.
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_in_down)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_booking_share_sheet)
        ViewUtils.setLayoutNoLimits(window)

        val layout = findViewById<View>(R.id.share_booking_layout) as CoordinatorLayout
        mGlideRequestManager = Glide.with(applicationContext)
        salon = App.currentSalonPair.salon
        App.currentSalonPair.key
        employee = App.loggedEmployeePair.employee
        employeeKey = App.loggedEmployeePair.key

        bookingUrl = getArgs().linkText
        shareText = getArgs().contentText
        // Without a target phone, phoneNumber keeps its empty default.
        if (getArgs().targetPhone != null) {
            phoneNumber = getArgs().targetPhone!!
        }
        // A passed customer shows the "to" row with its name. customer.key!! requires that
        // customer to carry a key and throws otherwise.
        if (getArgs().customer != null) {
            customer = getArgs().customer!!
            customer.key!!
            toLayout.visibility = View.VISIBLE
            toCustomerName.text = customer.name
        } else {
            toLayout.visibility = View.GONE
        }
        // The read is asynchronous, so its result can later override the toLayout visibility set
        // just above.
        loadEmployeeSetting(employeeKey)
        val salonName = salon.name
        // The format receives the salon name first and the employee name second.
        sms_message.text = String.format(getString(R.string.sms_message), salon.name, employee.name)

        val copyUrlLayout = findViewById<View>(R.id.bottom_sheet_share) as FrameLayout
        val snackBar = Snackbar.make(copyUrlLayout, getString(R.string.msg_copy_succeded), Snackbar.LENGTH_SHORT)
        snackBar.setAction(getString(R.string.btn_Share_book_link)) {
            val shareString = resources.getString(R.string.btn_Share_book_link)
            val text = this@ShareBookingLinkActivity.shareText

            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareString)
            shareIntent.putExtra(Intent.EXTRA_TEXT, text)
            startActivity(Intent.createChooser(shareIntent, shareString))
        }
        backBtn.setSafeOnClickListener {
            animateOutAndFinish()
        }
        activate_btn.setSafeOnClickListener {
            updateBookingEnabled(true, employeeKey)
        }
        setting_booklink.setSafeOnClickListener {
            startRevisitBooking()
        }
        settingBtn.setSafeOnClickListener {
            startRevisitBooking()
        }
        sms_container.setSafeOnClickListener {
            // getDefaultSmsPackage can return null, and then no package is pinned and the system
            // picks the handler.
            val defaultSms = Telephony.Sms.getDefaultSmsPackage(this)
            var sendIntent = Intent()
            // With no phone number the text goes to any ACTION_SEND handler. With a number, an
            // smsto: intent carries the body in sms_body and asks the app to exit after sending
            // through exit_on_sent.
            if (phoneNumber.isEmpty()) {
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.type = "text/plain"
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, salonName)
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText)
            } else {
                sendIntent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber))
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, salonName)
                sendIntent.putExtra("sms_body", shareText)
                sendIntent.putExtra("exit_on_sent", true)
            }
            if (defaultSms != null) {
                sendIntent.setPackage(defaultSms)
            }

            // Started for a result so onActivityResult can record the export under REQ_SHARE_SMS.
            startActivityForResult(sendIntent, REQ_SHARE_SMS)
        }
        copy_container.setSafeOnClickListener {

            // Copies shareText to the clipboard and confirms with a toast, then also opens the
            // share chooser with the same text.
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            val clip = ClipData.newPlainText("Copied Text", shareText)
            clipboard!!.setPrimaryClip(clip)
            LogUtils.logger.log("copy_container clicked")
            Toast.makeText(this, getString(R.string.msg_copy_succeded), Toast.LENGTH_SHORT).show()

            val shareString = getString(R.string.btn_Share_book_link)
            val text = shareText
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareString)
            shareIntent.putExtra(Intent.EXTRA_TEXT, text)
            startActivity(Intent.createChooser(shareIntent, getString(R.string.btn_Share_book_link)))
            LogUtils.logger.log("copy_container clicked")

        }
        qr_container.setSafeOnClickListener {
            val intent = Intent(this, ShowQRCode::class.java)
            intent.putExtra("URL_STRING", bookingUrl)
            startActivity(intent)
        }

        // Starts the sheet with the same corner animation onStateChanged uses for the collapsed
        // state.
        ViewUtils.animateCornerRadius(bottom_sheet_share, 0.0f, 50f)
        // Fade in the dimmed background after the sheet has slid in
        val anim = please(500L, AccelerateDecelerateInterpolator()) {
            animate(touch_outside) toBe {
                alpha(1f)
            }
        }
        // The 500 ms delay plus the 500 ms duration means the background is fully dimmed about one
        // second after launch, once the sheet has slid in.
        anim.withStartDelay(500L)
        anim.start()
        touch_outside.setSafeOnClickListener {
            animateOutAndFinish()
        }
        // Loads only when a non-empty thumb URL exists. The load is posted so it runs after the
        // view is attached. Both listener callbacks return false, so Glide still puts the image,
        // placeholder or error drawable into the view itself.
        if (null != customer && null != customer.image_url) {
            if (!customer.image_url!!.thumb.isNullOrEmpty()) {
                var requestOptions = RequestOptions().dontAnimate().placeholder(R.drawable.ic_person_container).error(R.drawable.ic_person_container)

                iv_client_avatar.post {
                    mGlideRequestManager.load(customer.image_url!!.thumb).apply(requestOptions).listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                            return false
                        }

                        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            return false
                        }
                    }).into(iv_client_avatar)
                }
            }
        }
        // Same loading path as the customer avatar, with the designer placeholder instead.
        if (null != employee && null != employee.image_url) {
            if (!employee.image_url!!.thumb.isNullOrEmpty()) {
                var requestOptions = RequestOptions().dontAnimate().placeholder(R.drawable.ic_person_container_designer).error(R.drawable.ic_person_container_designer)

                iv_designer_avatar.post {
                    mGlideRequestManager.load(employee.image_url!!.thumb).apply(requestOptions).listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                            return false
                        }

                        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            return false
                        }
                    }).into(iv_designer_avatar)
                }
            }
        }

        // State 1 matches the collapsed handling in onStateChanged and state 0 matches expanded.
        animate_view.setState(1, true)
        BottomSheetBehavior.from(bottom_sheet_share).setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            // Stores the offset, then after 150 ms takes (latest offset − this offset) × 10,
            // clamps it to [−1, 1] and maps it to a fraction of 0.5 + 0.5 × value. For example,
            // 0.40 followed by 0.45 gives 0.5, so the fraction is 0.75. Going from 0.40 to 0.30
            // gives −1, so the fraction is 0, and no movement gives 0.5. The fraction is applied
            // only while the sheet is still being dragged.
            override fun onSlide(bottomSheet: View, offset: Float) {
                this@ShareBookingLinkActivity.slideOffset = offset
                Handler().postDelayed({
                    val value = (this@ShareBookingLinkActivity.slideOffset - offset) * 10
                    val clampValue = if (value > 1) 1f else if (value < -1) -1f else value
                    val bottomSheetBehaviour = BottomSheetBehavior.from(bottom_sheet_share)
                    if (bottomSheetBehaviour.state == BottomSheetBehavior.STATE_DRAGGING) {
                        animate_view.setFraction(0.5f + clampValue * 0.5f, false)
                    }
                }, 150)
            }

            // Hidden closes the activity. Collapsed restores state 1 and rounds the corners from 0
            // to 50, while expanded sets state 0 and squares them from 50 to 0; other states
            // change nothing.
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) animateOutAndFinish()
                else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    animate_view.setState(1, true)
                    ViewUtils.animateCornerRadius(bottom_sheet_share, 0.0f, 50f)
                } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    animate_view.setState(0, true)
                    ViewUtils.animateCornerRadius(bottom_sheet_share, 50f, 0f)
                }
            }
        })
        // Applies the shared text styling to each label on the sheet.
        TextStyler(null, null, sms_message)

        TextStyler(null, null, customer_message)

        TextStyler(null, null, toText)

        TextStyler(null, null, toCustomerName)

        TextStyler(null, null, action_share_copy)

        TextStyler(null, null, share_sms_title)

        TextStyler(null, null, customer_birthyear_title)

        TextStyler(null, null, action_share_qr)
    }

    // Build.VERSION.SDK is a string, so it is parsed before the level check. Only the first back
    // press, with a repeatCount of 0, closes through animateOutAndFinish and is consumed. Repeats
    // from a held key and all other keys go to the default handling.
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        var consumed = false
        if (Integer.parseInt(Build.VERSION.SDK) > 5 && keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0) {
            LogUtils.logger.log("onKeyDown Called")
            animateOutAndFinish()
            consumed = true
        } else {
            consumed = super.onKeyDown(keyCode, event)
        }
        return consumed
    }

}
