/*
 * Shows one coupon's discount in a bottom sheet for editing and hands the edited coupon back to
 * the calling screen as an activity result. onCreate reads the coupon from the CouponEditor
 * arguments, bindCoupon fills the views and wires their listeners, and setupBottomSheet ties the
 * sheet's drag and state changes to the expand icon and the dimmed overlay. The confirm button
 * writes a new Discount, period and expiry into the shared coupon field, returns it under
 * "COUPON_MODEL" and finishes. The back button, an outside tap, the back key and a hidden sheet
 * all close the screen through dismiss, which fades the overlay before finishing.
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
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.data.ScreenName
import com.lorbefen.android.model.Coupon
import com.lorbefen.android.model.Discount
import com.lorbefen.android.model.Salon
import com.lorbefen.android.picker.DayPicker
import com.lorbefen.android.picker.PercentPicker
import com.lorbefen.android.utils.ActivityTransitions
import com.lorbefen.android.utils.CouponEditor
import com.lorbefen.android.utils.DateFormatter2
import com.lorbefen.android.utils.FontWeight
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.setSafeOnClickListener
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.github.florent37.kotlin.pleaseanimate.please
import kotlinx.android.synthetic.main.activity_coupon_detail.*

class CouponDetailActivity : BaseActivity() {

    // Last offset reported by onSlide; each delayed runnable compares its own captured offset
    // against this newer value to get the drag direction.
    private var slideOffset=0f
    // Readable from outside but replaced only in onCreate, then changed in place when the user
    // confirms.
    var coupon= Coupon()
        private set
    private var salon= Salon()
    // Whole days, overwritten by bindCoupon before it is shown.
    private var periodDays= 14

    // Parsed from the launching intent on first access, which happens in onCreate.
    private val args: CouponEditor by lazy { CouponEditor.fromIntent(intent) }
    // Exactly one of the two input containers is visible at a time: the price field for fixed
    // amounts, the percent field for rates.
    private fun showDiscountMode(isPercent:Boolean) {
        if (isPercent) {
            price_container.visibility = View.GONE
            percent_container.visibility = View.VISIBLE
        } else {
            price_container.visibility = View.VISIBLE
            percent_container.visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupon_detail)
        args.isNew()
        // Falls back to an empty Coupon, so bindCoupon always gets a non-null value from here.
        coupon = args.getCoupon() ?: Coupon()
        salon = App.salonInfo().salon
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The toolbar is marked selected while the content can still scroll up, meaning it is
            // not at the top; the listener needs API 23.
            nested_scroll.setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
                toolbar_create_service.isSelected = nested_scroll.canScrollVertically(-1)
            }
        }

        backBtn.apply {
            ViewUtils.expandTouchArea(this, 400)
            setSafeOnClickListener {
                dismiss()
            }
        }

        settingBtn.visibility = View.GONE
        bindCoupon(coupon)

        setupBottomSheet()
    }

    private fun setupBottomSheet() {
        touch_outside.setSafeOnClickListener { dismiss() }

        icon_expand.setState(1, true)

        val behavior = BottomSheetBehavior.from(bottom_sheet)
        behavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                this@CouponDetailActivity.slideOffset = slideOffset
                // Delays the reading 150 ms so the difference shows how far the sheet moved in
                // that time.
                Handler().postDelayed({
                    // Example: the runnable captured 0.40 and the field now holds 0.45, so (0.45 -
                    // 0.40) * 10 = 0.5, clamped to [-1, 1], giving an icon fraction of 0.75.
                    var offset = (this@CouponDetailActivity.slideOffset - slideOffset) * 10
                    if (offset > 1) {
                        offset = 1f
                    } else if (offset < -1) {
                        offset = -1f
                    }

                    // The value 1 matches BottomSheetBehavior.STATE_DRAGGING, so the icon only
                    // follows the finger while the user is dragging.
                    if (BottomSheetBehavior.from(bottom_sheet).state == 1) {
                        icon_expand.setFraction(offset * 0.5f + 0.5f, false)
                    }
                }, 150)
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    dismiss()
                } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    // Hides the overlay 20 ms after collapse; the icon and sheet offset are
                    // updated right away.
                    Handler().postDelayed({
                        ViewUtils.setViewVisible(false, touch_outside)
                    }, 20)
                    icon_expand.setState(1, true)
                    ViewUtils.animateBetween(bottom_sheet, 0F, 50F)
                } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    icon_expand.setState(0, true)
                    ViewUtils.animateBetween(bottom_sheet, 50F, 0F)
                }
            }
        })

        // Fade the outside overlay in after a short delay
        val fadeIn = please(300L, AccelerateDecelerateInterpolator()) {
            animate(touch_outside).toBe{ alpha(1.0f) }
        }
        fadeIn.withStartDelay(500L)
        fadeIn.start()
    }

    private fun bindCoupon(coupon: Coupon?) {
        if (args.isNew()) {
            toolbarTitle.text = getString(R.string.title_Coupon)
        }
        // Checking price shows the fixed-amount field, and unchecking it shows the percent field;
        // the percent radio drives the same switch the other way.
        radio_price.setOnCheckedChangeListener { _, isChecked -> showDiscountMode(!isChecked) }
        radio_percent.setOnCheckedChangeListener { _, isChecked -> showDiscountMode(isChecked) }

        if(coupon != null) {
            description_text.setText(coupon.discount.name)


            showDiscountMode(coupon.discount.value_as_rate)
            if (coupon.discount.value_as_rate) {
                radio_price.isChecked = false
                radio_percent.isChecked = true
                // Rates are stored as fractions, so 0.15 is shown as "15%", rounded to whole
                // percent.
                percentEditText.setText(String.format("%.0f",coupon.discount.value * 100) +"%")
            } else {

                radio_price.isChecked = true
                radio_percent.isChecked = false
                priceEditText.setText(ViewUtils.roundValue(coupon.discount.value).toString())
            }
        }else{
            showDiscountMode(false)
        }

        priceEditText.apply {
            currencyCode = salon.currency_code
            addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
                override fun afterTextChanged(s: Editable?) {
                    // Values above 10,000,000 are reset to that cap; the setText runs this watcher
                    // again, but the capped value no longer exceeds the limit, so it does not
                    // loop.
                    val maxAmount = 10000000.0
                    if (priceEditText.rawValue > maxAmount) {
                        priceEditText.setText(ViewUtils.roundValue(maxAmount).toString())
                    }
                }
            })
        }

        // The period is stored in seconds: 1,209,600 / 86,400 gives 14 days, and toInt drops any
        // part of a day.
        periodDays = if (coupon == null) 7 else (coupon.period/60/60/24).toInt()
        LogUtils.log("CouponDetailActivity : updateUI() period : ${coupon?.period} -> $periodDays")
        // The text has the form "14 <day suffix>"; the click handler and the confirm handler get
        // the number back by removing spaces and the suffix, so all three must use the same
        // format.
        periodDaysText.text = "$periodDays ${getString(R.string.date_symbol_day_s)}"

        description_text.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                val behavior = BottomSheetBehavior.from(bottom_sheet)
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
            }
        }

        percent_container.setSafeOnClickListener {
            // Removes "%" and expects a whole number; text of any other form makes toInt throw.
            val _oldValue = percentEditText.text.toString().replace("%","").toInt()
            PercentPicker("").show(percentEditText,this,window,percentEditText,_oldValue)
        }

        periodDaysText.setSafeOnClickListener {
            val _oldValue = periodDaysText.text.toString().replace(" ","")
                .replace(getString(R.string.date_symbol_day_s),"").toInt()
            DayPicker("").show(it,this,window,_oldValue,periodDaysText)
        }

        // The confirm button is only dimmed, not disabled, while the name is blank; the click
        // handler checks the name again.
        if (description_text.text?.trim().isNullOrEmpty()) {
            completeLayout.animate().alpha(0.3f).start()
        } else {
            completeLayout.animate().alpha(1.0f).start()
        }

        description_text.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) { }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (description_text.text?.trim().isNullOrEmpty()) {
                    completeLayout.animate().alpha(0.3f).start()
                } else {
                    completeLayout.animate().alpha(1.0f).start()
                }
            }

        })

        completeLayout.setSafeOnClickListener {
            val discount = Discount()
            // A blank name shows a toast and returns without setting a result, so the screen stays
            // open.
            if (description_text.text?.trim().toString() == "") {
                val message = getString(R.string.msg_Name_is_required)
                ViewUtils.showToast(message, this)
                return@setSafeOnClickListener
            } else {
                discount.name = description_text.text?.trim().toString()
            }
            if (radio_price.isChecked) {
                discount.value = priceEditText.rawValue.toDouble()
                discount.value_as_rate = false
            } else {
                // Example: "15%" gives 15 / 100 = 0.15, the fraction form that bindCoupon reads
                // back.
                discount.value = percentEditText.text.toString().replace("%","").toInt().toDouble() / 100.toDouble()
                discount.value_as_rate = true
            }
            LogUtils.log("CouponDetailActivity : complete : ${discount.value} -> isPercent : ${discount.value_as_rate}")
            // The discount is tagged with the current salon's key from App.
            discount.salon_key = App.salonInfo().key

            this@CouponDetailActivity.coupon.discount = discount
            // Example: 14 days gives 14 * 24 * 60 * 60 = 1,209,600 seconds, stored as a Double.
            this@CouponDetailActivity.coupon.period = (periodDaysText.text.toString().replace(" ","")
                .replace(getString(R.string.date_symbol_day_s),"").toInt() * 24 * 60 * 60).toDouble()
            // The coupon expires the chosen period after it is saved, the date its card shows.
            this@CouponDetailActivity.coupon.expired_at = DateFormatter2().nowSeconds.toDouble() + this@CouponDetailActivity.coupon.period

            val resultIntent = Intent()
            // The caller reads the edited coupon back under this key.
            resultIntent.putExtra("COUPON_MODEL", this@CouponDetailActivity.coupon)
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        }

        TextStyler(null, FontWeight.TITLE, toolbarTitle)
        TextStyler(null, null, percent_title)
        TextStyler(null, null, duration_title)
        TextStyler(null, null, periodDaysText)
        TextStyler(null, null, price_title)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        super.onBackPressed()

        dismiss()
        ActivityTransitions.overrideSlideDownTransition(this)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Consumes only the first key-down of the back key (no repeats) and sends it to dismiss;
        // other keys go to the default handling.
        if (Build.VERSION.SDK.toInt() > 5 && keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0) {
            LogUtils.log("onKeyDown Called")
            dismiss()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        // Uses the salon set in onCreate, which runs before onResume.
        App.logScreenView(ScreenName.coupon_detail, this, salon.key)
    }

    // Every way of closing the screen ends here, so the overlay always fades before the activity
    // finishes with its slide-down transition.
    fun dismiss() {
        // Fade the outside overlay out, then close the screen
        val fadeOut = please(100L, AccelerateDecelerateInterpolator()) {
            animate(touch_outside).toBe{ alpha(0.0f) }
        }
        fadeOut.start()
        // The end action is attached after start but still runs when the 100 ms fade ends.
        fadeOut.withEndAction {
            // Clears the exit transition before finishing, so the slide-down override set
            // afterwards is the animation used.
            window.exitTransition = null
            supportFinishAfterTransition()
            ViewUtils.setViewVisible(false, touch_outside)
            finishAfterTransition()
            ActivityTransitions.overrideSlideDownTransition(this@CouponDetailActivity)
        }
    }
}
