/*
 * Lets the user view and edit a salon's reserve-fund and tip settings, which are stored in
 * Firebase Realtime Database. onCreate takes the current salon and its key from App, points
 * salonRef at that salon's settings node and reads it once. The read callback fills the three
 * switches and the credit-card and cash rate labels, and falls back to 3% and 5% when no rates are
 * stored. Tapping a rate row opens an animated 0–100 percent picker; its result goes through
 * PercentSelectListener into updateRate, which keeps the rate fields and
 * salon.setting.reserve_fund_rates in step. Save copies the switch states into salon.setting,
 * writes it with updateChildren and, on success, hands the salon back to App and finishes with
 * RESULT_OK.
 */
package com.lorbefen.android.ui.activity

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.model.Salon
import com.lorbefen.android.model.SalonPair
import com.lorbefen.android.model.SalonSetting
import com.lorbefen.android.picker.PickerView
import com.lorbefen.android.utils.FontWeight
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.setSafeOnClickListener
import com.lorbefen.android.utils.SwipeDirection
import com.lorbefen.android.widget.ViewClickListener
import com.lorbefen.android.widget.ViewDirectionListener
import com.lorbefen.android.widget.popup.PopupAnimator
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener

class FundTipActivity : BaseActivity() {

    /**
     * Rates are kept as fractions, so 0.05 means 5%; the labels show them times 100, cut to an
     * Int.
     */
    var cashRate = 0.0
    var creditCardRate = 0.0
    /**
     * Keyed "cash" and "credit_card", like the stored reserve_fund_rates; updateRate and the
     * default branch of the load callback replace it as a whole rather than editing it.
     */
    var reserveFundRates: Map<String, Double> = hashMapOf()

    /**
     * Set in onCreate before attachSalonListener; both that read and the Save handler dereference
     * it with !!, so it must be assigned first.
     */
    var salonRef: DatabaseReference? = null
    private var salonListener: ValueEventListener? = null
    /**
     * Replaced in onCreate by App's current salon; its setting object is what Save turns into the
     * database update.
     */
    var salon: Salon = Salon()
    var key: String = ""

    /**
     * Takes down a popup added through a WindowManager: first the view's root through this
     * activity's WindowManager, then the view itself through its own context's WindowManager.
     * Exceptions are not caught here; the OK handler in showPercentPopup wraps the call and logs
     * them.
     */
    private fun removePopupView(dialog: View) {
        val mWindowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        mWindowManager.removeViewImmediate(dialog.rootView)

        if (dialog != null) {
            val mWindowManagerA =
                dialog.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            mWindowManagerA.removeViewImmediate(dialog)
        }
    }

    /**
     * Called from onDestroy; removes salonListener from salonRef only when one has been stored in
     * that field.
     */
    private fun detachListeners() {
        if (salonRef!! != null)
            if (salonListener != null) {
                salonRef?.removeEventListener(salonListener!!)
                LogUtils.log("SettingFragment : detachListeners() salonListener Detached")
            }
        LogUtils.log("FunTipActivity : detachListeners() ALL Detached")
    }

    private fun attachSalonListener() {
        // One-shot read: the callback runs once with the current settings node and keeps no
        // ongoing subscription.
        salonRef!!.addListenerForSingleValueEvent(object : ValueEventListener {
            // A cancelled read changes nothing, so the switches and rates keep their initial
            // values.
            override fun onCancelled(p0: DatabaseError) {
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // The whole setting object is replaced by the loaded one; the !! throws if the
                // conversion gives null.
                val data = FireModelConverter.fromSnapshot(dataSnapshot, SalonSetting::class.java)
                salon.setting = data!!
                LogUtils.log("FundTipActivity : is_enable_use_fund : " + salon.setting.is_enable_use_fund + "  is_enable_use_tip : " + salon.setting.is_enable_use_tip + "  is_reserve_fund_with_paid " + salon.setting.is_reserve_fund_with_paid)

                // Once onCreate has installed the change listeners, setting isChecked to a new
                // state runs them too, and they write the same values back into salon.setting.
                findViewById<Switch>(R.id.switch_use_system).isChecked = salon.setting.is_enable_use_fund
                findViewById<Switch>(R.id.switch_use_tip).isChecked = salon.setting.is_enable_use_tip
                findViewById<Switch>(R.id.switch_fund_with_paid).isChecked = salon.setting.is_reserve_fund_with_paid
                // Visibility is set directly as well, because the switch listener that animates
                // this layout only runs when the checked state actually changes.
                if (salon.setting.is_enable_use_fund) findViewById<LinearLayout>(R.id.layout_flexible).visibility =
                    View.VISIBLE else findViewById<LinearLayout>(R.id.layout_flexible).visibility =
                    View.GONE
                // In this branch both "credit_card" and "cash" must be present, since the !! reads
                // throw on a missing key.
                if (salon.setting.reserve_fund_rates.isNotEmpty() && salon.setting.reserve_fund_rates != null) {
                    creditCardRate = salon.setting.reserve_fund_rates["credit_card"]!!.toDouble()
                    cashRate = salon.setting.reserve_fund_rates["cash"]!!.toDouble()
                    // Example: a stored 0.035 gives 3.5, which toInt cuts to 3, so the label is
                    // formatted with "3%".
                    findViewById<TextView>(R.id.text_credit_card).text = String.format(
                        getString(R.string.desc_Resrve_s),
                        "${(creditCardRate * 100).toInt()}%"
                    )
                    findViewById<TextView>(R.id.text_cash).text = String.format(
                        getString(R.string.desc_Resrve_s),
                        "${(cashRate * 100).toInt()}%"
                    )
                } else {
                    // Defaults when nothing is stored: 0.03 and 0.05, shown as "3%" and "5%".
                    creditCardRate = 3.0 / 100
                    cashRate = 5.0 / 100
                    findViewById<TextView>(R.id.text_credit_card).text = String.format(
                        getString(R.string.desc_Resrve_s),
                        "${(creditCardRate * 100).toInt()}%"
                    )
                    findViewById<TextView>(R.id.text_cash).text = String.format(
                        getString(R.string.desc_Resrve_s),
                        "${(cashRate * 100).toInt()}%"
                    )
                    // The defaults are also put into salon.setting, so a Save without any rate
                    // edit writes them to the database.
                    reserveFundRates = hashMapOf(("cash" to cashRate), ("credit_card" to creditCardRate))
                    salon.setting.reserve_fund_rates = reserveFundRates
                }
            }
        })
    }

    /**
     * Turns a whole percent into a fraction for the chosen rate and relabels that row. Example:
     * CASH with 7 sets cashRate to 0.07 and the cash label to "7%", while creditCardRate is left
     * as it was.
     */
    fun updateRate(type: RateType, percentValue: Int) {
        val fsnalonkey = DataService().salonSettingRef(key)!!
        val rateA: Double
        val rateB: Double
        val nReserveFundRates: Map<String, Double>
        val descRate: String
        if (type == RateType.CREDIT_CARD) {
            creditCardRate = (percentValue.toDouble() / 100)
            rateA = creditCardRate
            rateB = cashRate
            // The new map holds both rates; the one not being edited is copied from its current
            // field.
            nReserveFundRates = hashMapOf(("cash" to rateB), ("credit_card" to rateA))
            descRate = percentValue.toString() + "%"
            findViewById<TextView>(R.id.text_credit_card).text =
                String.format(getString(R.string.desc_Resrve_s), descRate)
        } else {
            cashRate = (percentValue.toDouble() / 100)
            rateA = creditCardRate
            rateB = cashRate
            nReserveFundRates = hashMapOf(("cash" to rateB), ("credit_card" to rateA))
            descRate = percentValue.toString() + "%"
            findViewById<TextView>(R.id.text_cash).text =
                String.format(getString(R.string.desc_Resrve_s), descRate)
        }
        // The same map goes into salon.setting, which is what Save serializes.
        this.reserveFundRates = nReserveFundRates
        salon.setting.reserve_fund_rates = reserveFundRates
    }

    /**
     * Picks which rate field and label updateRate changes.
     */
    enum class RateType {
        CREDIT_CARD,
        CASH
    }

    /**
     * Shows a percent picker that starts at the source view and moves to a spot clamped inside the
     * screen. When OK is pressed, it puts the picked text on target and reports it to listener.
     */
    private fun showPercentPopup(
        sourceView: View,
        context: Context,
        window: Window,
        value: Double,
        target: TextView?,
        listener: PercentSelectListener
    ) {
        // Uses the window of the source view's context when that context is an Activity (or a
        // Fragment), otherwise the window passed in; its display gives the screen size used below.
        val window1 =
            if (sourceView.context is Activity) (sourceView.context as Activity).window else if (sourceView.context is Fragment) ((sourceView.context as Fragment).activity as Activity).window else window

        val displayMetrics = DisplayMetrics()
        val windowManager: WindowManager = window1.windowManager
        windowManager.defaultDisplay.getMetrics(displayMetrics)

        val layoutInflater = LayoutInflater.from(context)
        val popupView = layoutInflater.inflate(R.layout.popup_picker, null)
        // Holds the text of the last picked item; only the picker's change callback updates it.
        var popupValue = ""
        // 팝업윈도우기타 옵션 지정
        val rateText = popupView.findViewById<TextView>(R.id.durationText)
        rateText.text = "%"
        val titleText = popupView.findViewById<TextView>(R.id.titleText_picker)
        titleText.text = this@FundTipActivity.getString(R.string.title_Percentage)
        val pickerView = popupView.findViewById<PickerView>(R.id.pickerView)
        pickerView.setItems(PercentItem.createItems(), object : PickerView.OnValueChangedListener<PercentItem> {
            override fun onValueChanged(newItem: PercentItem) {
                popupValue = newItem.getText()
            }
        })
        // Item index equals the percent, so a rate of 0.05 selects index 5, item "5".
        pickerView.setSelectedItemPosition((value * 100).toInt())

        val okButtonContainer = popupView.findViewById<ConstraintLayout>(R.id.poptip_button_container)
        // The target text is set and the listener is told before the popup is removed, so a
        // failure during removal still leaves the value applied; that failure is only logged.
        okButtonContainer.setSafeOnClickListener {
            it.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
            target?.text = popupValue
            listener.onValueSelected(popupValue, target)
            try {
                popupView.setOnTouchListener(null)
                removePopupView(popupView)
            } catch (e: Exception) {
                LogUtils.log(e.toString())
            }
        }

        val width = displayMetrics.widthPixels
        val height = displayMetrics.heightPixels
        val orientation = context.getResources().getConfiguration()
        val location = IntArray(2)
        sourceView.getLocationOnScreen(location)
        // The animation starts a third of the way into the source view. Example: a view at (200,
        // 800) on screen, 300×90 in size, gives x1 = 300 and y1 = 830.
        val x1 = location[0] + (sourceView.width / 3)
        val y1 = location[1] + (sourceView.height / 3)
        var w1 = sourceView.width
        var h1 = sourceView.height
        // Fallback size when measuring the inflated popup throws.
        var w2 = 400
        var h2 = 400
        try {
            popupView.measure(0, 0)
            w2 = popupView.measuredWidth
            h2 = popupView.measuredHeight
        } catch (e: Exception) {
            LogUtils.log("openDateHourPicker() : dialog.measure : Failed:")
        }
        var scaleXTargetDiv = (w1 / w2).toFloat()
        var scaleYTargetDiv = (h1 / h2).toFloat()
        // Both scale animators start from the smaller of the width and height ratios, worked out
        // as whole-number divisions before being turned into Float.
        var scaleTargetDiv = minOf(scaleXTargetDiv, scaleYTargetDiv)
        // In left-to-right layouts the popup sits 30 px right of x1, then is kept at least 100 px
        // from the right edge.
        var x2 = x1 + 30
        var y2 = y1
        // In right-to-left layouts the popup x position comes from the screen width instead of the
        // source view.
        if (orientation.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            x2 = (width - w2) / 2
        } else {
            // Example with screen width 1080 and w2 600: x2 = 330 and 330 + 600 + 100 = 1030 ≤
            // 1080, so it stays at 330; with RTL it would be (1080 − 600) / 2 = 240.
            if (x2 < 100) x2 = x1 + 100
            else if (x2 + w2 + 100 > width) x2 = width - w2 - 100
        }
        // Moved up 30 px and kept at least 100 px from the top; if it would come within 300 px of
        // the bottom, it is placed above the source instead. Example with height 2000 and h2 700:
        // y2 = 800 and 800 + 700 ≤ 1700, so it stays.
        y2 -= 30
        if (y2 < 100) y2 = 100
        else if (y2 + h2 > height - 300) y2 = y1 - h2 - 30

        LogUtils.log("onEventClick: width: $width, height : $height \t w1: $w1, h1 : $h1")
        LogUtils.log("onEventClick: x1: $x1, y1 : $y1 \t w1: $w1, h1 : $h1")
        LogUtils.log("onEventClick: x2: $x2, y2 : $y2 \t w2: $w2, h2 : $h2")
        // Scale, translation from (x1, y1) to (x2, y2), alpha 0→1 and elevation 0→64 all run
        // together for 300 ms.
        val scalex =
            ValueAnimator.ofFloat(scaleTargetDiv, 1f)
        val scaley =
            ValueAnimator.ofFloat(scaleTargetDiv, 1f)
        scalex.addUpdateListener { valueAnimator ->
            popupView.scaleX = valueAnimator.animatedValue as Float
            popupView.pivotX = (w2 / w1).toFloat()
        }
        scaley.addUpdateListener { valueAnimator ->
            popupView.scaleY = valueAnimator.animatedValue as Float
            popupView.pivotY = 1f
        }
        val x =
            ValueAnimator.ofFloat(x1.toFloat(), x2.toFloat())
        x.addUpdateListener { valueAnimator -> popupView.translationX = valueAnimator.animatedValue as Float }
        val y =
            ValueAnimator.ofFloat(y1.toFloat(), y2.toFloat())
        y.addUpdateListener { valueAnimator -> popupView.translationY = valueAnimator.animatedValue as Float }
        val objectAnimator =
            ObjectAnimator.ofFloat(popupView, "alpha", 0f, 1f)
        val animator =
            ObjectAnimator.ofFloat(popupView, "elevation", 0f, 64f)
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(x, y, objectAnimator, scalex, scaley, animator)
        animatorSet.interpolator = AccelerateDecelerateInterpolator()
        animatorSet.duration = 300
        animatorSet.start()

        // The popup is handed to PopupAnimator with the same start point and start scale factors,
        // and is shown with setCancelable(false).
        val animatorPopup: PopupAnimator =
            PopupAnimator(
                context
            )
        animatorPopup.setView(popupView)
        animatorPopup.setStartPosition(
            x1.toFloat(),
            y1.toFloat(),
            scaleXTargetDiv,
            scaleYTargetDiv
        )
        animatorPopup.setFlingVelocity(0.02f)
        // The cancel and swipe-dismiss callbacks do nothing here, so only the OK button reports a
        // value.
        animatorPopup.setOnCancelListener(object : ViewClickListener {
            override fun onClick(view: View) {
            }
        })
        animatorPopup.setOnSwipeDismissListener(object : ViewDirectionListener {
            override fun onSwipe(view: View, direction: SwipeDirection) {
            }
        })
        animatorPopup.setCancelable(false).show(context)
    }

    /**
     * Gets the picked item's text (a String from PercentItem) and the TextView the picker was
     * opened for.
     */
    interface PercentSelectListener {
        fun onValueSelected(resultValue: Any, target: TextView?)
    }

    class PercentItem(private val text: String) : PickerView.PickerItem {
        override fun getText(): String {
            return text
        }

        companion object {
            /**
             * Builds 101 items, "0" to "100", so a list index and its percent are the same number.
             */
            fun createItems(): List<PercentItem> {
                val items = mutableListOf<PercentItem>()
                for (i in 0..100) {
                    items.add(PercentItem(i.toString()))
                }
                return items
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The order matters here: salon and key must be set before salonRef is built and the read
        // starts, because the read callback writes into salon.setting.
        setContentView(R.layout.activity_fund_tip)
        val binding = findViewById<TextView>(R.id.toolbarTitle)
        ViewUtils.setNavigationBarLightIcons(binding)
        ViewUtils.setNavigationBarWhite(window)
        salon = App.getCurrentSalon().salon
        key = App.getCurrentSalon().key
        salonRef = DataService().salonSettingRef(key)
        attachSalonListener()
        val backBtn = findViewById<ImageView>(R.id.backBtn)
        ViewUtils.expandTouchArea(backBtn, 400)
        backBtn.setSafeOnClickListener {
            finish()
        }
        binding.text =
            getString(R.string.title_Reserve_fund) + " & " + getString(R.string.title_Tip)
        val titleStyler = TextStyler(null, FontWeight.TITLE, binding)
        val settingBtn = findViewById<ImageView>(R.id.settingBtn)
        // The icon button in the toolbar is hidden and a text button labelled with btn_Save is
        // shown in its place.
        settingBtn.visibility = View.INVISIBLE
        val settingTextBtnContainer = findViewById<RelativeLayout>(R.id.settingTextBtnContainer)
        settingTextBtnContainer.visibility = View.VISIBLE
        val settingTextBtn = findViewById<TextView>(R.id.settingTextBtn)
        settingTextBtn.text = getString(R.string.btn_Save)
        // Shows the progress bar, copies the three switch states and a fresh timestamp into
        // salon.setting, then writes it.
        settingTextBtn.setSafeOnClickListener {
            val progressBar = findViewById<ProgressBar>(R.id.progressBarTotal)
            ViewUtils.setViewVisibilityAnimated(progressBar, true, false)
            val mutableMap = hashMapOf<String, Any>()
            val is_enable_use_fund = findViewById<Switch>(R.id.switch_use_system).isChecked
            mutableMap.put("is_enable_use_fund", is_enable_use_fund)
            val is_enable_use_tip = findViewById<Switch>(R.id.switch_use_tip).isChecked
            mutableMap.put("is_enable_use_tip", is_enable_use_tip)
            val is_reserve_fund_with_paid = findViewById<Switch>(R.id.switch_fund_with_paid).isChecked
            mutableMap.put("is_reserve_fund_with_paid", is_reserve_fund_with_paid)
            // The timestamp is whole seconds since the epoch as a Double; for example, 12,345 ms
            // becomes 12.0.
            mutableMap.put(
                "updated_at",
                (System.currentTimeMillis() / 1000).toDouble()
            )
            mutableMap.put("reserve_fund_rates", this@FundTipActivity.reserveFundRates)
            salon.setting.is_enable_use_fund = is_enable_use_fund
            salon.setting.is_enable_use_tip = is_enable_use_tip
            salon.setting.is_reserve_fund_with_paid = is_reserve_fund_with_paid
            salon.setting.updated_at = (System.currentTimeMillis() / 1000).toDouble()

            // The update map is built from salon.setting, which by now holds the switches, the
            // timestamp and the reserve_fund_rates set by updateRate or by the load callback.
            val setMap = FireModelConverter.toMap(salon.setting)
            // The progress bar is hidden in both outcomes. Only on success does the activity
            // publish the edited salon to App and finish with RESULT_OK; on failure it shows a
            // toast and stays open.
            salonRef!!.updateChildren(setMap).addOnCompleteListener { task ->
                ViewUtils.setViewVisibilityAnimated(findViewById<ProgressBar>(R.id.progressBarTotal), false, false)
                if (task.isSuccessful()) {
                    App.setCurrentSalon(SalonPair(key, salon))
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    ViewUtils.showToast(
                        getString(R.string.btn_Update_failed),
                        this@FundTipActivity
                    )
                }
            }
        }
        (findViewById<Switch>(R.id.switch_use_system)).setOnCheckedChangeListener { compoundButton, b ->
            val layout = findViewById<LinearLayout>(R.id.layout_flexible)
            // Shows or hides the rate rows with an animation and stores the flag, so Save and the
            // visible layout agree.
            ViewUtils.animateViewVisibility(layout, b)
            salon.setting.is_enable_use_fund = b
        }

        // The credit-card row passes text_credit_card as both anchor and target, and its current
        // rate picks the starting item.
        findViewById<RelativeLayout>(R.id.reserve_percentage_credit_card_container).setSafeOnClickListener {
            showPercentPopup(
                findViewById<TextView>(R.id.text_credit_card),
                this,
                window,
                creditCardRate,
                findViewById<TextView>(R.id.text_credit_card),
                object : PercentSelectListener {
                    override fun onValueSelected(resultValue: Any, target: TextView?) {
                        // The target's id chooses the rate. Example: picking "12" sets
                        // creditCardRate to 0.12, and updateRate then sets the same value,
                        // rebuilds the map and relabels the row as "12%".
                        if (target!!.id == findViewById<TextView>(R.id.text_credit_card).id) {
                            var percentText = resultValue as String
                            creditCardRate = (percentText.toInt().toDouble() / 100)
                            updateRate(RateType.CREDIT_CARD, percentText.toInt())
                        } else {
                            if (target.id == findViewById<TextView>(R.id.text_cash).id) {
                                var percentText = resultValue as String
                                cashRate = (percentText.toInt().toDouble() / 100)
                                updateRate(RateType.CASH, percentText.toInt())
                            }
                        }
                    }
                })
        }

        // Same flow as the credit-card row, but anchored on text_cash, so the cash branch of the
        // listener runs.
        findViewById<RelativeLayout>(R.id.reserve_percentage_cash_container).setSafeOnClickListener {
            showPercentPopup(
                findViewById<TextView>(R.id.text_cash),
                this,
                window,
                cashRate,
                findViewById<TextView>(R.id.text_cash),
                object : PercentSelectListener {
                    override fun onValueSelected(resultValue: Any, target: TextView?) {
                        if (target!!.id == findViewById<TextView>(R.id.text_credit_card).id) {
                            var percentText = resultValue as String
                            creditCardRate = (percentText.toInt().toDouble() / 100)
                            updateRate(RateType.CREDIT_CARD, percentText.toInt())
                        } else {
                            if (target.id == findViewById<TextView>(R.id.text_cash).id) {
                                var percentText = resultValue as String
                                cashRate = (percentText.toInt().toDouble() / 100)
                                updateRate(RateType.CASH, percentText.toInt())
                            }
                        }
                    }
                })
        }

        // The tip and paid-fund switches only update salon.setting; their values are saved when
        // Save is pressed.
        findViewById<Switch>(R.id.switch_use_tip).setOnCheckedChangeListener { compoundButton, b ->
            salon.setting.is_enable_use_tip = b
        }

        findViewById<Switch>(R.id.switch_fund_with_paid).setOnCheckedChangeListener { compoundButton, b ->
            salon.setting.is_reserve_fund_with_paid = b
        }

        val layoutBtnHelp = findViewById<ImageView>(R.id.switch_fund_help)
        // Opens a help popup for the paid-fund option, with an empty button text and an empty
        // video id.
        layoutBtnHelp.setSafeOnClickListener {
            val title1 = getString(R.string.title_Always_reserve_points)
            val desc1 = getString(R.string.help_desc_reserve_fund_with_paid)
            val resourceViewTapHelp = ViewUtils.showHelpPopup(
                it,
                title = title1,
                body = desc1,
                button = "",
                activity = this,
                window = window,
                context = this,
                lifecycle = this.lifecycle,
                videoId = ""
            )
        }

        // Each TextStyler gets null for its first two arguments and the label to style; the
        // instances are not kept.
        TextStyler(null, null, findViewById(R.id.title_fund_setting))
        TextStyler(null, null, findViewById(R.id.desc_fund))

        TextStyler(null, null, findViewById(R.id.title_use_system))
        TextStyler(null, null, findViewById(R.id.fund_card))
        TextStyler(null, null, findViewById(R.id.fund_cash))

        TextStyler(null, null, findViewById(R.id.switch_fund_with_paid_title))

        TextStyler(null, null, findViewById(R.id.title_tip))
        TextStyler(null, null, findViewById(R.id.title_use_tip))
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The listener is detached after super.onDestroy.
        detachListeners()
    }
}
