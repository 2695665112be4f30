/*
 * Shows a salon's common service duration in minutes and lets the user change it and save it.
 * onCreate reads the current salon and key from App, shows the stored seconds as whole minutes in
 * edittext_time, and keeps the same value in the `minute` field. Tapping value_layout opens a 0–59
 * picker popup through openPicker; its confirm button writes the choice into `minute` and the text
 * view and then removes the popup. The Save button reads the text view, converts minutes to
 * seconds and updates alarmProfileSettingRef(key), finishing with RESULT_OK only on success.
 */
package com.lorbefen.android.ui.activity

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.LayoutDirection
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.data.DataService
import com.lorbefen.android.model.Salon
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
import java.util.HashMap
import kotlin.math.min

class BasicServiceDurationActivity : BaseActivity() {

    /**
     * Replaced in onCreate by the current salon; its setting.common_service_duration seeds the
     * value on screen.
     */
    var mSalon: Salon = Salon()

    /**
     * Key of the current salon pair, returned by getKey2 and used to find the settings record that
     * Save updates; if it stays empty, Save shows the failure toast and writes nothing.
     */
    var mKey: String = ""

    /**
     * Chosen minutes as a decimal string, set in onCreate and by setDuration; openPicker calls
     * toInt() on it for the start position, which throws if it is not a number.
     */
    private var minute: String = ""

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_caculate_service_duration)

        findViewById<TextView>(R.id.toolbarTitle).let {
            ViewUtils.setNavigationBarLightIcons(it)
        }

        mSalon = App.getCurrentSalonPair().salon
        mKey = App.getCurrentSalonPair().key
        LogUtils.debug("BasicServiceDurationActivity : onCreate : mSalon : ${mSalon.name} ${mKey}" )

        findViewById<ImageView>(R.id.backBtn).let {
            ViewUtils.expandTouchArea(it, 400)
        }
        findViewById<ImageView>(R.id.backBtn).setSafeOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.toolbarTitle).apply {
            text = getString(R.string.title_setting_Calculate_service_duration)
            TextStyler(null, FontWeight.TITLE, this)
        }

        // 右上設定ボタンは非表示
        findViewById<ImageView>(R.id.settingBtn).visibility = View.GONE

        // 右上保存ボタンは表示
        findViewById<RelativeLayout>(R.id.settingTextBtnContainer).visibility = View.VISIBLE
        findViewById<TextView>(R.id.settingTextBtn).apply {
            text = getString(R.string.btn_Save)
            isClickable = true
        }

        // 右上保存ボタンのタップ
        findViewById<TextView>(R.id.settingTextBtn).setSafeOnClickListener {
            // Save reads the text view, not `minute`; empty text makes the tap do nothing, with no
            // toast.
            val time = findViewById<TextView>(R.id.edittext_time).text
            if (time != null && time.isNotEmpty()) {
                // A null or empty key gives the failure toast without any write.
                if (getKey2() != null && getKey2() != "") {
                    val settingRef = DataService().alarmProfileSettingRef(getKey2())!!
                    val childUpdates: MutableMap<String, Any> = HashMap()
                    // For example, "15" becomes 900 seconds; parseInt throws on non-digit text,
                    // but the text is only set from onCreate or the picker, which both give
                    // digits.
                    childUpdates["common_service_duration"] = Integer.parseInt(findViewById<TextView>(R.id.edittext_time).text.toString()) * 60 // minutes to seconds
                    // Finishes with RESULT_OK only when the update succeeded.
                    settingRef.updateChildren(childUpdates).addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            showToast( getString(R.string.btn_Update_succeed))
                            setResult(Activity.RESULT_OK)
                            // On failure the activity stays open, so the user can try again.
                            finish()
                        } else {
                            showToast(getString(R.string.btn_Update_failed))
                        }
                    }
                } else {
                    showToast(getString(R.string.btn_Update_failed))
                }
            }
        }

        findViewById<ImageView>(R.id.help_service_difference).setSafeOnClickListener {
            val title = getString(R.string.title_Help)
            val desc = getString(R.string.help_desc_Setting_Anti_duplacate_time)
            ViewUtils.showHelpPopup(it, title, desc, "", this, window, this, lifecycle, "")
        }

        findViewById<ConstraintLayout>(R.id.value_layout).setSafeOnClickListener {
            openPicker(findViewById<TextView>(R.id.edittext_time), this, window)
        }

        // Integer division drops leftover seconds: 150 s shows as 2, and saving without a change
        // writes back 120.
        val minutes: Int = mSalon.setting.common_service_duration / 60
        findViewById<TextView>(R.id.edittext_time).text = minutes.toString()
        minute = minutes.toString()

        TextStyler(null, null, findViewById<TextView>(R.id.basic_text))
        TextStyler(null, null, findViewById<TextView>(R.id.help_desc))

        TextStyler(null, null, findViewById<TextView>(R.id.textView2))
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun openPicker(view: View, context: Context, window: Window) {

        val popupWindow: Window
        // Picks the window whose WindowManager measures the display; otherwise it falls back to
        // the passed window.
        popupWindow = if (view.context is Activity) {
            (view.context as Activity).window
        } else if (view.context is Fragment){
            (view.context as Fragment).activity.window
        } else {
            window
        }
        val dimens = DisplayMetrics()
        val windowManager: WindowManager = popupWindow.windowManager
        windowManager.defaultDisplay.getMetrics(dimens)

        // Starts at the current minutes, so confirming without scrolling keeps them.
        var selectDuration: String = minute
        // Inflated without a parent; it is handed to PopupAnimator at the end of this method.
        val dialog = LayoutInflater.from(context).inflate(R.layout.popup_picker, null)
        dialog.findViewById<TextView>(R.id.durationText).text = getString(R.string.date_symbol_min)
        dialog.findViewById<TextView>(R.id.titleText_picker).text = getString(R.string.help_title_Anti_duplacate_time)
        val picker = dialog.findViewById<PickerView>(R.id.pickerView)
        // Each scroll overwrites selectDuration with the item's label, so stopping on item 25
        // gives "25".
        picker.setItems(DurationItem.createItems(), object : PickerView.OnValueChangedListener<DurationItem> {
            override fun onValueChanged(item: DurationItem) {
                selectDuration = item.getText()
            }
        })
        // Item positions match their numbers because createItems builds "0".."59" in order, so
        // position minute.toInt() shows the current value.
        picker.setSelectedItemPosition(minute.toInt())

        val buttonContainer = dialog.findViewById<View>(R.id.poptip_button_container) as ConstraintLayout
        // Confirm stores the choice, updates the text view and removes the popup; any exception
        // from the removal is only logged.
        buttonContainer.setSafeOnClickListener {
            it.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)

            setDuration(selectDuration)
            this.findViewById<TextView>(R.id.edittext_time).text = selectDuration
            try {
                dialog.setOnTouchListener(null)
                removeDialog(dialog)
            } catch (e: java.lang.Exception) {
                LogUtils.debug(e.toString())
            }
        }

        val screenWidth = dimens.widthPixels
        val screenHeight = dimens.heightPixels

        // Get the source view's position and size
        val sourceLocation = IntArray(2)
        view.getLocationOnScreen(sourceLocation)
        val sourceX = sourceLocation[0]
        val sourceY = sourceLocation[1]
        val sourceWidth = view.width
        val sourceHeight = view.height

        // Initial position (a third into the source view)
        var initialX = sourceX + sourceWidth / 3
        var initialY = sourceY + sourceHeight / 3

        var dialogWidth = 400
        var dialogHeight = 400
        try {
            // Both specs are 0, which is MeasureSpec UNSPECIFIED, so the dialog reports the size
            // it wants; the 400x400 defaults stay if measuring throws.
            dialog.measure(
                0, 0
            )
            dialogWidth = dialog.measuredWidth
            dialogHeight = dialog.measuredHeight
        } catch (e: java.lang.Exception) {
            LogUtils.debug("openDateHourPicker() : dialog.measure : Failed:")
        }

        val res = context.resources
        val config: Configuration = res.configuration
        // Determine if the context is RTL
        val isRTL = config.layoutDirection == LayoutDirection.RTL
        if (isRTL) {
            // In RTL the start X becomes a negative centering offset: with a 1080 px screen and an
            // 800 px dialog it is -140.
            initialX = (-screenWidth + dialogWidth) / 2  // RTL layout start from right to left
        }

        // Calculate scale transition
        val scaleWidthFactor = sourceWidth / dialogWidth.toFloat()
        val scaleHeightFactor = sourceHeight / dialogHeight.toFloat()
        var startScaleX = min(scaleWidthFactor, scaleHeightFactor)
        var startScaleY = startScaleX

        // Final position (adjust to fit screen)
        var finalX = initialX + 30
        var finalY = 100
        if (config.layoutDirection == LayoutDirection.RTL)  finalX = (-screenWidth + dialogWidth) / 2
        else {
            if (finalX < 100) {
                finalX = initialX + 100
            } else if (finalX + dialogWidth + 100 > screenWidth) {
                finalX = screenWidth - dialogWidth - 100
            }
        }
        // Y stays 100 unless the start is at least 130. Then the dialog sits 30 px above the
        // start, or fully above it if its bottom would pass screenHeight - 300. With initialY 830,
        // a height of 600 and a 2000 screen, 1400 ≤ 1700 keeps 800.
        if (initialY - 30 >= 100) {
            finalY = initialY - 30
            if (finalY + dialogHeight > (screenHeight - 300)) {
                finalY = initialY - dialogHeight - 30
            }
        }

        val scaleX = ValueAnimator.ofFloat(startScaleX, 1f)
        val scaleY = ValueAnimator.ofFloat(startScaleY, 1f)
        scaleX.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            dialog.scaleX = value
            // Integer division: 800 / 300 gives pivotX 2, and pivotY is fixed at 1, so scaling
            // grows from near the top-left corner.
            dialog.pivotX = (dialogWidth / sourceWidth).toFloat()
        }
        scaleY.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            dialog.scaleY = value
            dialog.pivotY = 1f
        }

        // Create ValueAnimator for position
        val xAnimator = ValueAnimator.ofFloat(initialX.toFloat(), finalX.toFloat())
        val yAnimator = ValueAnimator.ofFloat(initialY.toFloat(), finalY.toFloat())

        xAnimator.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            dialog.translationX = value
        }

        yAnimator.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            dialog.translationY = value
        }

        // Animate opacity and elevation
        val alphaAnimator = ObjectAnimator.ofFloat(dialog, "alpha", 0f, 1f)
        val elevationAnimator = ObjectAnimator.ofFloat(dialog, "elevation", 0f, 64f) // Adjust elevation value as needed

        // Combine animations
        val animatorSet = AnimatorSet()
        // All six animations run together for 300 ms on the accelerate-decelerate curve.
        animatorSet.playTogether(xAnimator, yAnimator, alphaAnimator, scaleX, scaleY, elevationAnimator)
        animatorSet.interpolator = AccelerateDecelerateInterpolator()
        animatorSet.duration = 300 // Adjust duration as needed
        animatorSet.start()

        val popupAnimator = PopupAnimator(context)
        popupAnimator.setView(dialog)
        // PopupAnimator gets the start point and the separate width and height factors, not the
        // min used above.
        popupAnimator.setStartPosition(initialX.toFloat(), initialY.toFloat(), scaleWidthFactor, scaleHeightFactor)
        popupAnimator.setFlingVelocity(0.02f)
        popupAnimator.setOnCancelListener(object : ViewClickListener {
            override fun onClick(view: View) {
            }
        })
        popupAnimator.setOnSwipeDismissListener(object : ViewDirectionListener {
            override fun onSwipe(view: View, direction: SwipeDirection) {
            }
        })
        // The cancel and swipe listeners passed above do nothing; closing with a choice happens in
        // the confirm handler.
        popupAnimator.setCancelable(false).show(context)
    }

    private fun removeDialog( dialog: View) {
        (getSystemService(Context.WINDOW_SERVICE) as WindowManager).removeViewImmediate(dialog.rootView)

        if (dialog == null) return
        (dialog.getContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager).removeViewImmediate(dialog)
    }

    fun showToast(event: String) {
        // Delegates to the top-level helper with this activity as context.
        com.lorbefen.android.utils.showToast(this, event)
    }

    /**
     * Only stores the value; the text view and the saved data are not touched here.
     */
    fun setDuration(duration: String) {
        minute = duration
    }

    /**
     * Save needs this to be non-empty before it writes.
     */
    fun getKey2(): String {
        return mKey
    }

    /**
     * Picker entry wrapping a label; getText is both what the picker item returns and what the
     * listener stores as the choice.
     */
    class DurationItem(private val text: String) : PickerView.PickerItem {

        override fun getText(): String {
            return text
        }

        companion object {

            /**
             * Builds 60 items, "0" through "59", where index i holds the label for i.
             */
            fun createItems(): List<DurationItem> {
                val items = ArrayList<DurationItem>()
                var i = 0
                val len = 59
                while (i <= len) {
                    items.add(DurationItem(i.toString()))
                    i++
                }
                return items
            }
        }
    }

}
