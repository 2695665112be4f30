/*
 * Edits the current salon's monthly sales goal in a bottom-sheet screen over a dimmed backdrop.
 * onCreate reads the goal and currency from the shared App.currentSalonPair, then setupForm fills
 * the currency field and wires the save button while setupBottomSheet wires the sheet's drag and
 * state callbacks. Saving first changes the shared settings object, then writes it through
 * DataService, and finishes with RESULT_OK only once the write succeeds. Back key, back press,
 * tapping outside and hiding the sheet all lead to closeWithAnimation, which fades the backdrop
 * before finishing.
 */
package com.lorbefen.android.ui.activity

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
import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.model.Salon
import com.lorbefen.android.utils.ActivityTransitions
import com.lorbefen.android.utils.DateFormatter2
import com.lorbefen.android.utils.FontWeight
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.setSafeOnClickListener
import com.github.zagum.expandicon.ExpandIconView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlinx.android.synthetic.main.activity_salon_goal.*

class SalonGoalActivity : BaseActivity() {

    // Goal loaded in onCreate and used only to prefill priceEditText; the save handler reads its
    // own local value from the field instead.
    private var monthlySalesGoal = 0.0

    // Replaced in onCreate by the current salon; setupForm reads its currency_code, so onCreate
    // must set it first.
    private var salon : Salon = Salon()

    // Latest slideOffset reported by the sheet, read by the delayed runnable in onSlide to find
    // the drag direction.
    private var sheetOffset = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_salon_goal)

        val window = window
        ViewUtils.setNavigationBarWhite(window)

        salon = App.currentSalonPair.salon
        val salonKey = App.currentSalonPair.key
        monthlySalesGoal = App.currentSalonPair.salon.setting.monthly_sales_goal

        // View.setOnScrollChangeListener only exists from API 23, so older devices get no toolbar
        // selection change.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener { v: View, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
                // The toolbar is marked selected while the content is scrolled away from the top
                toolbar_create_service.isSelected = scrollView.canScrollVertically(-1)
            }
        }

        ViewUtils.expandTouchArea(backBtn, 400)
        backBtn.setSafeOnClickListener {
            closeWithAnimation()
        }

        settingBtn.visibility = View.GONE

        // setupForm depends on salon and monthlySalesGoal, which are assigned above.
        setupForm()
        setupBottomSheet()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

    }


    // A first back-key press is consumed here so the fade-out animation runs instead of an
    // immediate close; repeated presses fall through to the default handling.
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (Integer.parseInt(Build.VERSION.SDK) > 5 && keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0) {
            LogUtils.debug("onKeyDown Called")
            closeWithAnimation()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    // Runs the default back handling, then the same fade-out and the slide-down transition.
    override fun onBackPressed() {
        super.onBackPressed()

        closeWithAnimation()
        ActivityTransitions.overrideSlideDownTransition(this)
    }


    private fun setupBottomSheet() {


        touch_outside
                .setSafeOnClickListener {
                    closeWithAnimation()
                }


        // The icon starts in the LESS state, matching the collapsed sheet.
        expandIcon.setState(ExpandIconView.LESS, true)

        BottomSheetBehavior.from(bottom_sheet).setBottomSheetCallback(object: BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                sheetOffset = slideOffset

                // Follow the drag direction with the expand icon, clamped to [-1, 1]
                val d = 150L
                // After 150 ms the newest offset is compared with this call's offset, times 10,
                // clamped to [-1, 1]. Example: 0.40 now and 0.47 later gives c = 0.7 and fraction
                // 0.85; a jump of 0.2 or more clamps c to 1 and gives fraction 1.0.
                Handler().postDelayed({
                    var c = (sheetOffset - slideOffset).times(10)
                    if( c > 1){
                        c = 1f
                    }else if( c < -1){
                        c = -1f
                    }
                    // The icon only follows the drag while the user is still dragging, so settling
                    // animations don't move it.
                    if(BottomSheetBehavior.from(bottom_sheet).state == BottomSheetBehavior.STATE_DRAGGING){


                        expandIcon.setFraction(0.5f + c * 0.5f, false)
                    }

                }, d)
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {

                    // Swiping the sheet fully away closes the screen the same way as a tap
                    // outside.
                    closeWithAnimation()
                } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {

                    val d = 20L
                    // Hides the keyboard 20 ms after the sheet collapses.
                    Handler().postDelayed({
                        ViewUtils.toggleKeyboard(false, touch_outside)
                    }, d)

                    expandIcon.setState(ExpandIconView.LESS, true)
                    // Collapsed sheet gets rounded top corners (0 to 50); expanding animates them
                    // back to square.
                    ViewUtils.animateCornerRadius(bottom_sheet, 0f, 50f)


                }else if (newState == BottomSheetBehavior.STATE_EXPANDED) {


                    expandIcon.setState(ExpandIconView.MORE, true)
                    ViewUtils.animateCornerRadius(bottom_sheet, 50f, 0f)

                }


            }

        })


        // Fades the backdrop in over 300 ms after a 500 ms delay, so it appears after the sheet is
        // on screen.
        val animator = com.github.florent37.kotlin.pleaseanimate.please(300, AccelerateDecelerateInterpolator()){
            animate(touch_outside)
                    .toBe{ alpha(1.0f) }
        }
        animator.withStartDelay(500)
        animator.start()





    }



    private fun setupForm() {

        TextStyler(null, FontWeight.TITLE, toolbarTitle)

        // Prefills the field with the formatted current goal; the field's rawValue is what the
        // code reads back.
        priceEditText.setText(ViewUtils.formatCurrency(monthlySalesGoal).toString())

        priceEditText.currencyCode = salon.currency_code

        priceEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(editable: Editable?) {
                // The goal is capped at one billion
                val maximumAmount = 1_000_000_000.0

                // Values over the cap are replaced with the formatted maximum. That setText fires
                // this watcher again, but rawValue then equals the cap, so it does not loop.
                if (priceEditText.rawValue> maximumAmount) {
                    priceEditText.setText(ViewUtils.formatCurrency(maximumAmount).toString())

                }
            }
        })

        // Fades the button out at once; it is shown again only if the write fails.
        completeLayout.setSafeOnClickListener {
            completeLayout.animate()
                    .alpha(0f)
                    .start()

            val maximumAmount = 1_000_000_000.0

            // Clamps again here so the saved value never exceeds the cap, even if the watcher has
            // not run yet.
            if (priceEditText.rawValue > maximumAmount) {
                priceEditText.setText(ViewUtils.formatCurrency(maximumAmount).toString())

            }

            // Local value that shadows the field; only this one is written.
            val monthlySalesGoal = priceEditText.rawValue


            val dataService = DataService()
            // The write happens only when a reference is returned for the current salon key.
            val dr = dataService.salonSettingRef(App.currentSalonPair.key)

            // This mutates the shared setting object of the current salon in place. The in-memory
            // goal changes before the write completes and is restored if the write fails.
            val settings = App.currentSalonPair.salon.setting
            // Kept so the failure path can put back all three fields exactly as they were.
            val previousGoal = settings.monthly_sales_goal
            val previousAuthorKey = settings.monthly_sales_goal_author_employee_key
            val previousUpdatedAt = settings.updated_at
            settings.monthly_sales_goal = monthlySalesGoal
            settings.monthly_sales_goal_author_employee_key =
                    App.loggedEmployee.key
            settings.updated_at = DateFormatter2().getNowSeconds()

            // The whole settings object is converted, so updateChildren overwrites every key it
            // produces, not just the goal fields.
            val updateMap = FireModelConverter.toMap(settings)

            if (dr != null) {
                dr.updateChildren(updateMap)
                        ?.addOnCompleteListener(object: com.google.android.gms.tasks.OnCompleteListener<Void> {
                            override fun onComplete(p0: com.google.android.gms.tasks.Task<Void>) {
                                // On failure the previous goal, author and timestamp are restored
                                // and the button is shown again, so the user can retry.
                                if (!p0.isSuccessful) {
                                    settings.monthly_sales_goal = previousGoal
                                    settings.monthly_sales_goal_author_employee_key = previousAuthorKey
                                    settings.updated_at = previousUpdatedAt
                                    completeLayout.animate()
                                            .alpha(1f)
                                            .start()
                                    return
                                }
                                // RESULT_OK is set only from this completion callback, so the
                                // caller sees it only after the write succeeded.
                                setResult(RESULT_OK)
                                finish()
                            }
                        })
            }


        }

        TextStyler(null, null, subtitle_detail)
        TextStyler(null, null, subtitle_service_menu_title)

        TextStyler(null, null, name_title)



    }


    // Fades the backdrop out over 100 ms. Only when that fade ends does it clear the exit
    // transition, hide the keyboard, finish the activity and apply the slide-down transition.
    fun closeWithAnimation() {
    val animator = com.github.florent37.kotlin.pleaseanimate.please(100, AccelerateDecelerateInterpolator()){
       animate(touch_outside)
               .toBe{ alpha(0.0f) }
    }
    animator.start()
    animator.withEndAction {




        window.exitTransition = null
        supportFinishAfterTransition()

        ViewUtils.toggleKeyboard(false, touch_outside)
        finishAfterTransition()
        ActivityTransitions.overrideSlideDownTransition(this)
    }


    }
}
