/*
 * Presents a bottom-sheet screen for editing one customer asset: a prepaid balance and expiry, a
 * ticket's remaining uses and expiry, or a fund amount. onCreate reads the employee, customer and
 * asset from the intent arguments and the salon from the app, and derives the ticket counts. It
 * then calls refreshAssetView to fill and wire the form, and setupViews to wire the sheet and
 * fade-in. Picker results change the view model or remainingCount and then call refreshAssetView
 * again. The save or delete buttons lead to sendRequest, which sends a request to the backend and
 * closes the screen on success.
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
import androidx.appcompat.app.AlertDialog
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.data.CloudFunctionCaller
import com.lorbefen.android.data.ScreenName
import com.lorbefen.android.model.CallModifyFundReq
import com.lorbefen.android.model.CallWritePrepaidReq
import com.lorbefen.android.model.CallWriteTicketReq
import com.lorbefen.android.model.Customer
import com.lorbefen.android.model.CustomerAssetViewModel
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.Salon
import com.lorbefen.android.model.TicketEventUsage
import com.lorbefen.android.utils.ActivityTransitions
import com.lorbefen.android.utils.AssetEditActivityArgs
import com.lorbefen.android.utils.DateFormatter2
import com.lorbefen.android.utils.DisplayType
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.PopupPickerHelper
import com.lorbefen.android.utils.ProductCategory
import com.lorbefen.android.utils.ResultCallback
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.WriteAction
import com.lorbefen.android.utils.setSafeOnClickListener
import com.github.florent37.kotlin.pleaseanimate.please
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlinx.android.synthetic.main.activity_asset_edit.*

class AssetEditActivity : BaseActivity() {

    // Parsed from the launching intent on first access, which is the first line of onCreate that
    // reads it; reading it before the intent is set would parse the wrong data.
    private val params: AssetEditActivityArgs by lazy {
        AssetEditActivityArgs.fromIntent(intent)
    }
    // When true, refreshAssetView hides edit_container and never attaches the delete dialog; it is
    // assigned from params.mIsNew in onCreate.
    private var isViewOnly = false

    var employee: Employee = Employee()
        private set
    var customer: Customer = Customer()
        private set
    var salon: Salon = Salon()
        private set
    var assetViewModel: CustomerAssetViewModel = CustomerAssetViewModel()
        private set


    // Latest slide offset reported by the bottom sheet; the delayed block in onSlide compares it
    // with the older offset it captured.
    private var sheetOffset = 0.0f
    // Ticket uses still available, shown in occurrence_value and edited by the picker; sendRequest
    // adds usedCount back to rebuild max_count.
    var remainingCount = 0
    // Sum of counts from ticket usages that have a checkout_key, computed once in onCreate and
    // only used for ticket assets.
    private var usedCount = 0

    // Wires the outside tap, the bottom-sheet callbacks and the delayed fade-in of touch_outside;
    // onCreate calls it after refreshAssetView.
    private fun setupViews() {

        touch_outside.setSafeOnClickListener {
            exitWithAnimation()
        }

        expand_icon.setState(1, true)


        // Drives the expand icon and corner radius from the sheet's drag and state changes, and
        // closes the screen when the sheet is hidden.
        BottomSheetBehavior.from(bottom_sheet).addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {

            override fun onSlide(bottomSheet: View, i: Float) {
                sheetOffset = i

                Handler().postDelayed({
                    // Direction of travel over 150 ms, scaled by 10 and clamped to [-1, 1]; e.g.
                    // offset 0.40 captured as i and 0.45 now gives factor 0.5, so the icon
                    // fraction becomes 0.75, while moving the other way gives 0.25.
                    var factor = (sheetOffset - i) * 10
                    if (factor > 1) factor = 1F
                    else if (factor < -1) factor = -1F
                    // Only applied while the state is 1, BottomSheetBehavior's dragging state, so
                    // the icon does not follow settling or resting states.
                    if (BottomSheetBehavior.from(bottom_sheet).state == 1) expand_icon.setFraction(factor * 0.5f + 0.5f, false)

                }, 150)
            }

            override fun onStateChanged(bottomSheet: View, i: Int) {


                // 5 is BottomSheetBehavior's hidden state: swiping the sheet away closes the
                // screen the same way as the back button.
                if (i == 5) {
                    exitWithAnimation()

                } else if (i == BottomSheetBehavior.STATE_COLLAPSED) {

                    // The keyboard is hidden 20 ms after collapsing, so the note field loses its
                    // keyboard together with the sheet.
                    Handler().postDelayed({ ViewUtils.toggleKeyboard(false, touch_outside) }, 20)

                    expand_icon.setState(1, true)
                    ViewUtils.animateCornerRadius(bottom_sheet, 0F, 50F)

                } else if (i == BottomSheetBehavior.STATE_EXPANDED) {

                    expand_icon.setState(0, true)
                    ViewUtils.animateCornerRadius(bottom_sheet, 50F, 0F)

                }
            }
        })

        // touch_outside fades to full alpha over 300 ms, starting 500 ms after setup;
        // exitWithAnimation reverses this before finishing.
        val showAnim = please(300, AccelerateDecelerateInterpolator()) {
            animate(touch_outside) toBe {
                alpha(1f)
            }
        }
        showAnim.withStartDelay(500)
        showAnim.start()
    }

    // Fills the title and the visible rows for the asset's ProductCategory and attaches the click
    // and text listeners. Picker callbacks call it again after changing the model, so the
    // displayed values always come from assetViewModel and remainingCount. Unknown categories get
    // an empty title and no category-specific rows.
    private fun refreshAssetView() {


        val title: String

        when (assetViewModel.asset_type) {

            ProductCategory.prepaid -> {
                title = getString(R.string.title_prepaid) + " " + getString(R.string.btn_Edit)

                usage_period_container.visibility = View.VISIBLE
                occurrence_container.visibility = View.GONE
                price_container.visibility = View.VISIBLE
                delete_btn_title.text = getString(R.string.btn_prohibit_use)

                delete_ic.visibility = View.GONE

                // A null main_value shows as 0.
                priceEditText.setValue((assetViewModel.main_value ?: 0).toLong())

                // Without an expiry, the value row repeats the row's title text instead of a date.
                val expiredAtStr =
                        if (assetViewModel.prepaid?.expired_at != null) {
                            val ld = assetViewModel.prepaid?.expired_at?:0.0
                            ViewUtils.formatDateWithPattern(ld, ViewUtils.getDateTimePattern(this))
                        }
                        else
                            usage_period_title.text
                usage_period_value.text = expiredAtStr

                usage_period_container.setSafeOnClickListener {

                    // without an expiry date the picker starts about three months from now
                    val expiredAtMills: Double = assetViewModel.prepaid?.expired_at?:(DateFormatter2().nowSeconds + 7889229.0)
                    // Logs the current expiry and the date the picker will start from, both as
                    // yyyy-MM-dd.
                    LogUtils.l("AssetEditActivity : ${assetViewModel.prepaid?.expired_at?.let { ViewUtils.formatDateWithPattern(it, "yyyy-MM-dd") }} -> ${ViewUtils.formatDateWithPattern(expiredAtMills, "yyyy-MM-dd")}")
                    PopupPickerHelper(this).openDateHourMinPicker2(usage_period_value, window, expiredAtMills, object : ResultCallback {
                        override fun onResult(isOK: Boolean, `object`: Any?) {
                            if (isOK) {
                                // The picker's result replaces the expiry in the view model
                                // directly; nothing is sent until the save button runs
                                // sendRequest.
                                assetViewModel.prepaid?.expired_at = `object` as Double

                                // A fixed change label is written only while the note is empty, so
                                // a note the user has typed is never overwritten.
                                val text = changes_note.text
                                if (text != null && text.isEmpty())
                                    changes_note.setText(text.append(" 기간변경"))

                                // Redraws the form so usage_period_value shows the newly chosen
                                // date.
                                refreshAssetView()
                            }
                        }
                    })
                }

            }

            ProductCategory.ticket -> {
                title = getString(R.string.title_ticket) + " " + getString(R.string.btn_Edit)

                usage_period_container.visibility = View.VISIBLE
                occurrence_container.visibility = View.VISIBLE
                price_container.visibility = View.GONE

                delete_btn_title.text = getString(R.string.btn_prohibit_use)
                delete_ic.visibility = View.GONE

                val expiredAtStr =
                        if (assetViewModel.ticket?.expired_at != null) {
                            val ld = assetViewModel.ticket?.expired_at ?: 0.0

                            ViewUtils.formatDateWithPattern(ld, ViewUtils.getDateTimePattern(this))
                        } else
                            usage_period_title.text

                usage_period_value.text = expiredAtStr

                usage_period_container.setSafeOnClickListener {

                    // without an expiry date the picker starts about three months from now
                    val expiredAtMills: Double = assetViewModel.ticket?.expired_at?:(DateFormatter2().nowSeconds + 7889229.0)
                    LogUtils.l("AssetEditActivity : ${assetViewModel.ticket?.expired_at?.let { ViewUtils.formatDateWithPattern(it, "yyyy-MM-dd") }} -> ${ViewUtils.formatDateWithPattern(expiredAtMills, "yyyy-MM-dd")}")
                    PopupPickerHelper(this).openDateHourMinPicker2(usage_period_value, window, expiredAtMills, object : ResultCallback {
                        override fun onResult(isOK: Boolean, `object`: Any?) {
                            if (isOK) {
                                assetViewModel.ticket?.expired_at = `object` as Double

                                val text = changes_note.text
                                if (text != null && text.isEmpty())
                                    changes_note.setText(text.append(" 기간변경"))

                                refreshAssetView()
                            }
                        }
                    })
                }


                // Shows the derived remainingCount, not the stored max_count, formatted with the
                // value_times_s pattern.
                occurrence_value.text = String.format(getString(R.string.value_times_s), remainingCount)
                occurrence_container.setSafeOnClickListener {


                    // Number picker bounded to 1..100, starting at the current remaining count;
                    // the first callback takes a chosen value and the second resets the count to
                    // 0.
                    PopupPickerHelper(this).openPicker(this,
                            occurrence_value, remainingCount, 1, 100, occurrence_title.text.toString(), DisplayType.number_type,
                            object : ResultCallback {
                                override fun onResult(isOK: Boolean, `object`: Any?) {
                                    if (isOK) {
                                        // Only remainingCount changes here; ticket.max_count is
                                        // rebuilt from it in sendRequest.
                                        remainingCount = `object` as Int

                                        occurrence_value.text = String.format(getString(R.string.value_times_s), `object`)

                                        val text = changes_note.text
                                        if (text != null && text.isEmpty())
                                            changes_note.setText(text.append(" 횟수변경"))

                                        refreshAssetView()

                                    }
                                }
                            },
                            object : ResultCallback {
                                override fun onResult(isOK: Boolean, `object`: Any?) {
                                    if (isOK) {
                                        // Sets zero remaining uses, which sendRequest turns into
                                        // max_count equal to usedCount.
                                        remainingCount = 0

                                        occurrence_value.text = String.format(getString(R.string.value_times_s), remainingCount)

                                        val text = changes_note.text
                                        if (text != null && text.isEmpty())
                                            changes_note.setText(text.append(" 횟수변경"))

                                        refreshAssetView()

                                    }
                                }
                            }
                    )

                }


            }

            ProductCategory.fund -> {
                title = getString(R.string.title_Reserved_fund) + " " + getString(R.string.btn_Edit)

                usage_period_container.visibility = View.GONE
                occurrence_container.visibility = View.GONE
                price_container.visibility = View.VISIBLE

                // Fund assets hide the delete row, so only the save button can send a request for
                // them.
                delete_btn_container.visibility = View.GONE

                // The amount shown is the customer's fund, not the asset's main_value; a null fund
                // shows as 0.
                priceEditText.setValue((customer.fund ?: 0).toLong())

            }

            else -> {
                title = ""
            }
        }

        toolbarTitle.text = title

        // In view-only mode the edit area is hidden and the delete click is never wired.
        if (!isViewOnly) {
            delete_btn_container.setSafeOnClickListener { _ ->


                AlertDialog.Builder(this).apply {
                    setTitle("")
                    setMessage(getString(R.string.msg_Sure_delete))
                    // Delete checks the three keys but not the note, so a blank note reaches
                    // sendRequest and becomes the "delete" annotation.
                    setPositiveButton(getString(android.R.string.yes)) { _, _ ->
                        if (customer.key.isNullOrEmpty() || employee.key.isNullOrEmpty() || salon.key.isNullOrEmpty())
                            showToast("Customer, Employee, Salon is absent")
                        else
                            sendRequest(WriteAction.delete)
                    }
                    setNegativeButton(getString(android.R.string.no)) { _, _ -> }
                }.create().show()
            }
        } else {
            edit_container.visibility = View.GONE
        }

        // The price field formats amounts in the current salon's currency.
        priceEditText.setCurrencyCode(salon.currency_code)

        priceEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

                // caps the entered price at 10,000,000
                if (priceEditText.rawValue > 10000000)
                    // Entering more than 10,000,000 resets the field to 10,000,000; the setText
                    // retriggers this watcher, but the capped value no longer exceeds the limit,
                    // so it stops there.
                    priceEditText.setText(ViewUtils.formatCurrency(10000000.00).toString())

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        // Focusing the note expands the sheet so the field and save button are not left under the
        // keyboard.
        changes_note.setOnFocusChangeListener { _, hasFocus ->

            if (hasFocus) {
                val bottomSheetBehavior = BottomSheetBehavior.from(bottom_sheet)
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED

            }
        }

        changes_note.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                // The save button is drawn at full alpha only when the trimmed note has text and
                // at 0.3 otherwise; it still receives clicks and checks the note itself.
                val hasText = changes_note.text?.trim()?.isNotEmpty() == true
                val alf = if (hasText) 1F else 0.3F

                settingTextBtnContainer.animate().alpha(alf).start()
            }
        })

        settingTextBtnContainer.setSafeOnClickListener {

            // A blank or whitespace-only note blocks saving with a toast asking for the reason for
            // change.
            if (changes_note.text?.trim().isNullOrEmpty()) {

                showToast(String.format(getString(R.string.msg_Check_s), getString(R.string.title_Reason_for_change)))
                return@setSafeOnClickListener
            }

            // sendRequest dereferences all three keys with !!, so this check must run before it.
            if (
                    customer.key.isNullOrEmpty() ||
                    employee.key.isNullOrEmpty() ||
                    salon.key.isNullOrEmpty()
            ) {
                showToast("Customer, Employee, Salon is absent")
                return@setSafeOnClickListener
            }

            // Update carries the user's note as the annotation, since a blank note was rejected
            // above.
            sendRequest(WriteAction.update)

        }

        TextStyler(null, null, toolbarTitle)
        TextStyler(null, null, subtitle_service_menu_title)
        TextStyler(null, null, name_title)
        TextStyler(null, null, price_title)
        TextStyler(null, null, occurrence_title)
        TextStyler(null, null, usage_period_title)
        TextStyler(null, null, title_salon_additional)
        TextStyler(null, null, delete_btn_title)

    }

    // Builds the write request for the asset's category and sends it through CloudFunctionCaller,
    // with the trimmed note as annotation. On success it shows a toast, returns RESULT_OK and
    // finishes. On failure the callback does nothing here and the screen stays open. Callers must
    // have checked that the customer, employee and salon keys are present.
    private fun sendRequest(requestType: WriteAction) {
        // Prepaid and ticket requests use "delete" as the annotation when the trimmed note is
        // empty; the fund branch reads the note separately.
        val annotation = if (changes_note.text?.trim().toString().isEmpty()) "delete" else changes_note.text?.trim().toString()

        when (assetViewModel.asset_type) {

            ProductCategory.prepaid -> {

                // A prepaid asset without a key returns without a request or any message.
                val key = assetViewModel.prepaid?.key ?: return

                // The edited amount is written into the view model's prepaid object, which is then
                // sent whole as req.prepaid.
                assetViewModel.prepaid?.balance_price = priceEditText.rawValue

                val req = CallWritePrepaidReq()
                // The update button and the delete dialog already check that these keys are
                // non-empty.
                req.customer_key = customer.key!!
                req.author_employee_key = employee.key!!
                req.salon_key = salon.key!!
                req.annotation = annotation
                req.request_type = requestType.name
                req.prepaid_key = key

                // Sends the whole prepaid object, including any expiry chosen in the picker.
                req.prepaid = assetViewModel.prepaid

                // Only the success path is handled: it logs the edit with the annotation and
                // customer key, then closes with RESULT_OK.
                CloudFunctionCaller(this).callWritePrepaid(this, activity_root, req, ResultCallback { isOK, `object` ->
                    if (isOK) {
                        App.logPrepaidEdited(req.annotation, req.customer_key)

                        showToast(getString(R.string.btn_Update_succeed))

                        this@AssetEditActivity.setResult(Activity.RESULT_OK)
                        finish()

                    }
                })
            }

            ProductCategory.ticket -> {

                // As with prepaid, a missing ticket key silently skips the request.
                val key = assetViewModel.ticket?.key ?: return
                // Rebuilds the total from the edited remaining count, e.g. 5 used and 8 chosen
                // remaining gives max_count 13.
                assetViewModel.ticket?.max_count = remainingCount + usedCount

                val req = CallWriteTicketReq()
                req.customer_key = customer.key!!
                req.author_employee_key = employee.key!!
                req.salon_key = salon.key!!
                req.annotation = annotation
                req.request_type = requestType.name
                req.ticket_key = key
                req.ticket = assetViewModel.ticket

                CloudFunctionCaller(this).callWriteTicket(this, activity_root, req, ResultCallback { isOK, `object` ->
                    if (isOK) {
                        App.logTicketEdited(req.annotation, req.customer_key)

                        showToast(getString(R.string.btn_Update_succeed))

                        this@AssetEditActivity.setResult(Activity.RESULT_OK)
                        finish()

                    }
                })
            }

            ProductCategory.fund -> {

                // Unlike the other categories, fund has no asset-key guard and sends only the new
                // amount, with no asset object.
                val req = CallModifyFundReq()
                req.customer_key = customer.key!!
                req.author_employee_key = employee.key!!
                req.salon_key = salon.key!!
                req.fund = priceEditText.rawValue
                // The annotation is the trimmed note as-is, with no "delete" fallback.
                req.annotation = changes_note.text?.trim().toString()

                // On success it shows a toast and closes with RESULT_OK, without the edit-logging
                // call used for prepaid and tickets.
                CloudFunctionCaller(this).callModifyFund(this, activity_root, req, ResultCallback { isOK, `object` ->
                    if (isOK) {
                        showToast(getString(R.string.btn_Update_succeed))

                        this@AssetEditActivity.setResult(Activity.RESULT_OK)
                        finish()
                    }
                })
            }
            else -> {}
        }



    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)
    }

    // The framework's back handling runs first, then the fade-out and slide-down transition.
    override fun onBackPressed() {
        super.onBackPressed()
        exitWithAnimation()
        ActivityTransitions.overrideSlideDownTransition(this)
    }

    // Reads the arguments before refreshAssetView, which needs assetViewModel, customer, salon and
    // the derived ticket counts. setupViews comes last.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_asset_edit)

        // isViewOnly comes from params.mIsNew.
        isViewOnly = this.params.mIsNew

        employee = this.params.mEmployee
        customer = this.params.mCustomer
        // The salon comes from the app's current salon pair, not from the intent.
        salon = App.getCurrentSalonPair().salon
        assetViewModel = this.params.mAssetViewModel

        if (assetViewModel.asset_type == ProductCategory.ticket) {
            // Starts from the stored total; a missing ticket or a null max_count counts as 0.
            remainingCount = assetViewModel.ticket?.max_count ?: 0

            // Only usages with a checkout_key count as used, and a null count adds 0. E.g. usages
            // of 3 and 2 with checkout keys plus 1 without give usedCount 5.
            assetViewModel.ticket?.event_usages?.forEach { m ->
                (m.value as TicketEventUsage).let { used ->
                    if (used.checkout_key != null)
                        usedCount += used.count ?: 0
                }
            }

            // With max_count 10 and 5 used, remainingCount is 5; it can go negative if recorded
            // usage exceeds max_count.
            remainingCount -= usedCount
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // The toolbar is marked selected whenever the content can still scroll up, that is,
            // once it is scrolled away from the top; the listener API needs API 23.
            scroll_view.setOnScrollChangeListener(
                    View.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
                        toolbar_layout.isSelected = scroll_view.canScrollVertically(-1)
                    })
        }

        // Enlarges the back button's touch target through ViewUtils.expandTouchArea, with 400 as
        // the size argument.
        ViewUtils.expandTouchArea(backBtn, 400)

        backBtn.setSafeOnClickListener {
            exitWithAnimation()
        }

        settingBtn.visibility = View.GONE


        // Must run before setupViews, which starts the fade-in.
        refreshAssetView()

        setupViews()
    }

    // The first back key press is consumed and starts the animated exit; repeated presses and all
    // other keys go to the default handling.
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        var result = true

        // The SDK-string check passes on any device above level 5, so in practice only the key and
        // repeat count decide.
        if (Integer.parseInt(Build.VERSION.SDK) > 5
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.repeatCount == 0) {
            LogUtils.l("onKeyDown Called")

            exitWithAnimation()

        } else {
            result = super.onKeyDown(keyCode, event)
        }

        return result
    }

    override fun onResume() {
        super.onResume()

        // Prepaid, ticket and fund each log their own screen name; any other category returns
        // without logging.
        val screenName = when (assetViewModel.asset_type) {
            ProductCategory.prepaid -> ScreenName.edit_prepaid
            ProductCategory.ticket -> ScreenName.edit_ticket
            ProductCategory.fund -> ScreenName.edit_point
            else -> return
        }

        // The screen is logged with the key of the current salon pair.
        App.logScreen(screenName, this, App.getCurrentSalonPair().key)

    }

    // Fades touch_outside out over 100 ms; the finish steps run only in the animation's end
    // action, so the fade is visible before the activity closes.
    fun exitWithAnimation() {
        val animator = please(100, AccelerateDecelerateInterpolator()) {
            animate(touch_outside) toBe {
                alpha(0f)
            }
        }
        animator.start()
        // Clears the exit transition, hides the keyboard, finishes with the slide-down transition
        // and sets RESULT_OK only in sendRequest, so a plain exit leaves the result unset.
        animator.withEndAction {

            window.exitTransition = null

            supportFinishAfterTransition()

            ViewUtils.toggleKeyboard(false, touch_outside)

            finishAfterTransition()

            ActivityTransitions.overrideSlideDownTransition(this@AssetEditActivity)
        }

    }

    // Forwards to the shared showToast helper with this activity as context.
    fun showToast(event: String){
        com.lorbefen.android.utils.showToast(this, event)
    }
}
