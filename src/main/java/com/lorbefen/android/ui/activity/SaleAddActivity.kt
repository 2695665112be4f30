/*
 * Runs a bottom-sheet screen where the user records one extra sale for one employee on one day,
 * entering a sale name plus cash and card amounts. onCreate reads the salon from App, reads the
 * employee and day from intent extras, and wires text watchers so that every edit updates
 * sumPrice, checkoutTotal and the totals on screen. The checkout button validates the input and
 * calls saveSale. saveSale writes the Sale record to three database paths, and only after all
 * three succeed does saveCheckoutSale send a checkout request to a cloud function; on success the
 * activity returns RESULT_OK and finishes. Every view is reached through findViewCached, so
 * setContentView must run before any lookup.
 */
package com.lorbefen.android.ui.activity

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.data.CloudFunctionCaller
import com.lorbefen.android.data.CloudFunctionName
import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.data.ObjectCallback
import com.lorbefen.android.data.ScreenName
import com.lorbefen.android.model.CheckoutDayModel
import com.lorbefen.android.model.Customer
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.Event
import com.lorbefen.android.model.ImageUrl
import com.lorbefen.android.model.PaidType
import com.lorbefen.android.model.Sale
import com.lorbefen.android.model.Salon
import com.lorbefen.android.ui.SalonMainActivity
import com.lorbefen.android.utils.ActivityTransitions
import com.lorbefen.android.utils.CheckoutHelper
import com.lorbefen.android.utils.CurrencyEditText
import com.lorbefen.android.utils.DateFormatter2
import com.lorbefen.android.utils.DimenUtils
import com.lorbefen.android.utils.EventCheckoutType
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.RewardType
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.setSafeOnClickListener
import com.lorbefen.android.utils.showToast
import com.github.florent37.kotlin.pleaseanimate.please
import com.github.zagum.expandicon.ExpandIconView
import com.google.android.gms.tasks.Tasks
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textfield.TextInputEditText

import de.hdodenhof.circleimageview.CircleImageView

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener

import org.joda.time.DateTime

import java.util.ArrayList
import java.util.HashMap

/**
 * Must be started with a Serializable Employee under "EMPLOYEE_MODEL" and a CheckoutDayModel under
 * "DAY_MODEL". onCreate casts both without a null check, so a missing extra throws.
 */
class SaleAddActivity : BaseActivity() {

  /**
   * setBottomSheetState has branches for COLLAPSED and EXPANDED only; SHRINKED falls into the
   * empty else branch and changes nothing.
   */
  enum class BottomSheetState {
    COLLAPSED, EXPANDED, SHRINKED
  }

  lateinit var mGlideRequestManager: RequestManager
  /**
   * Assigned in onCreate from the "DAY_MODEL" extra. Its year, month and day strings feed both the
   * stored sale date and the header text.
   */
  lateinit var mDayModel: CheckoutDayModel

  /**
   * The day's priceTotal, shown in the myFund view. It is only displayed and never added to the
   * new sale's amounts.
   */
  private var myFundTotal = 0.0
  /**
   * A copy of sumPrice, refreshed by updateResultPrice. The checkout button reads it through
   * getCheckoutTotal, and a value of 0.0 blocks saving.
   */
  private var checkoutTotal = 0.0
  /**
   * Recomputed only inside getTotalPriceText. The watchers call that from onTextChanged, which
   * TextWatcher runs before afterTextChanged, so updateResultPrice sees the sum for the same edit.
   */
  private var sumPrice: Double = 0.0

  private var pay = PaidType()
  private var cus = Customer()
  private var salon = Salon()
  /**
   * Taken from App.getSalonInfo().key in onCreate. It stays empty until then, and onResume passes
   * it to screen logging.
   */
  private var mSalonKey: String = ""
  private var employee = Employee()
  /**
   * Set in onCreate from the employee's key; a null key becomes the literal "errorEmployee".
   */
  private var mEmployeeKey: String = ""
  private var event = Event()

  private var selectedPhotoUris: MutableList<String> = ArrayList()
  private var photoList: MutableList<ImageUrl> = ArrayList()

  /**
   * Holds the latest slideOffset. The runnable that onSlide posts compares it with the offset
   * captured 150 ms earlier.
   */
  private var sheetSlideOffset = 0f
  /**
   * Created lazily on the first findViewCached call.
   */
  private var viewCache: HashMap<Int, View?>? = null

  /**
   * Acts only when some view holds focus, because the keyboard is dismissed through that view's
   * window token.
   */
  private fun hideKeyboard() {
    val view = this.currentFocus
    if (view != null) {
      val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
      imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
  }

  /**
   * Checks run in this order: non-empty sale name (not trimmed here), a non-zero price, salon key,
   * employee key. Any failure shows a toast and writes nothing.
   */
  private fun saveSale() {
    if ((findViewCached(R.id.sale_name) as TextInputEditText).text.toString() == "") {
      showMessage(getString(R.string.msg_Enter_a_Sales_name))
      return
    } else {
      // Both amounts must be zero to reject, so a single non-zero payment method is enough to
      // continue.
      if ((findViewCached(R.id.cashPrice) as CurrencyEditText).rawValue == 0.0 &&
          (findViewCached(R.id.cardPrice) as CurrencyEditText).rawValue == 0.0) {
        showMessage(getString(R.string.msg_Price_is_zero))
        return
      }

    }
    // force check salonKey
    @Suppress("SENSELESS_COMPARISON") if (mSalonKey.isNullOrEmpty()) {
      showMessage("SalonKey is missing")
      return
    }
    @Suppress("SENSELESS_COMPARISON") if (mEmployeeKey.isNullOrEmpty()) {
      showMessage("EmployeeKey is missing")
      return
    }

    // The !! throws if DataService has no root reference.
    val DBRef = DataService().getRootRef()!!
    val checkoutDBRef = DBRef.child("salon_checkouts")
            .child(mSalonKey)
    val saleDBRef1 = DBRef.child("sales")
    val saleSalonRef = DBRef.child("salon_sales")
            .child(mSalonKey)
    val saleEmployeeRef = DBRef.child("employee_sales")
            .child(mEmployeeKey)

    // push().key creates a unique key on the client without writing anything. checkoutKey goes to
    // the cloud function, and saleKey is shared by all three sale copies.
    val checkoutKey = checkoutDBRef.push().key!!
    val saleKey = saleDBRef1.push().key!!

    // The chosen day at midnight in the device's default time zone, because Joda's DateTime() uses
    // the default zone. month and day must be non-null.
    val newSaleDate = DateTime()
            .withDate(mDayModel.year.toInt(), mDayModel.month!!.toInt(), mDayModel.day!!.toInt())
            .withTimeAtStartOfDay()
    // Integer division by 1000 turns milliseconds into epoch seconds. The time is midnight, so
    // nothing is lost to truncation.
    val sale_atSecond = (newSaleDate.millis) / 1000      // sale date in seconds

    val newSale = Sale()
    newSale.annotation = (findViewCached(R.id.sale_name) as TextInputEditText).text.toString()
    newSale.sale_at = sale_atSecond.toDouble()
    newSale.checkout_key = checkoutKey
    // created_at is the moment of saving, while sale_at is the chosen day, which may lie in the
    // past.
    newSale.created_at = DateFormatter2().getCurrentTimestamp()
    val etc = HashMap<String, Boolean>()
    // Tags the sale with the name of EventCheckoutType.etc as its only sale type.
    etc[EventCheckoutType.etc.name] = true
    newSale.sale_type_keys = etc
    newSale.salon_key = mSalonKey
    newSale.employee_key = mEmployeeKey
    // Converted once, so all three paths receive the same map.
    val sale = FireModelConverter.toMap(newSale)

    // the sale is stored in three places
    val saleTask = saleDBRef1.child(saleKey).setValue(sale)
    val saleSalonTask = saleSalonRef.child(saleKey).setValue(sale)
    // whenAll succeeds only if all three writes succeed. If any write fails, the failure listener
    // runs, and writes that already succeeded are not undone.
    Tasks.whenAll(listOf(saleTask, saleSalonTask, saleEmployeeRef.child(saleKey).setValue(sale)))
            .addOnSuccessListener {
              LogUtils.logger.log("newSale save completed")
              // Passes sale_at, not the current time, so the checkout is dated to the chosen day.
              saveCheckoutSale(saleKey, checkoutKey, newSale.sale_at)
            }
            .addOnFailureListener {
              LogUtils.logger.log("newSale save Fail")
              showMessage(getString(R.string.btn_Update_failed))
            }
  }

  /**
   * Builds one PaidType per non-zero method, totals them, and calls the sale-checkout cloud
   * function. The Progress view is disabled here and also handed to callSaleCheckout.
   */
  private fun saveCheckoutSale(saleKey: String, checkoutKey: String, manualCheckoutAt: Double?) {
    (findViewCached(R.id.Progress) as ConstraintLayout).isEnabled = false

    val paidTypes: MutableList<PaidType> = ArrayList()

    val cash = PaidType()
    cash.name = getString(R.string.receipt_payment_cash)
    cash.payement_type_key = "cash"
    // getValue throws NoSuchElementException if the salon settings have no "cash" rate; the same
    // holds for "credit_card" below.
    cash.reserve_fund_rate = salon.setting.reserve_fund_rates.getValue("cash").toDouble()
    cash.price = (findViewCached(R.id.cashPrice) as CurrencyEditText).rawValue.toString().toDouble()

    val card = PaidType()
    card.name = getString(R.string.receipt_payment_credit_card)
    card.payement_type_key = "credit_card"
    card.reserve_fund_rate = salon.setting.reserve_fund_rates.getValue("credit_card").toDouble()
    card.price = (findViewCached(R.id.cardPrice) as CurrencyEditText).rawValue.toString().toDouble()

    // Zero amounts are left out. Example: cash 3000 and card 0 give a pay map with only "cash" and
    // a total of 3000.
    if ((findViewCached(R.id.cashPrice) as CurrencyEditText).rawValue != 0.0) paidTypes.add(cash)
    if ((findViewCached(R.id.cardPrice) as CurrencyEditText).rawValue != 0.0) paidTypes.add(card)

    val pay = HashMap<String, PaidType>()
    // Keyed by payement_type_key, so the map holds at most one entry per method.
    for (payement in paidTypes) pay[payement.payement_type_key] = payement
    // Recomputed from the fields at call time rather than read from checkoutTotal.
    val total = (findViewCached(R.id.cashPrice) as CurrencyEditText).rawValue + (findViewCached(R.id.cardPrice) as CurrencyEditText).rawValue

    val tmpEvents = HashMap<String, Boolean>()

    tmpEvents["etc"] = true

    val helper = CheckoutHelper()
    // The positional arguments follow makeSaleCheckoutRequest's parameter order; changing one shifts
    // meaning silently since many are doubles or nulls.
    val SaletEventReq = helper.makeSaleCheckoutRequest(false,
            (findViewCached(R.id.sale_name) as TextInputEditText).text.toString(),
            total,
            pay,
            total,
            0.0,
            0.0,
            0.0,
            0.0,
            null,
            tmpEvents,
            null,
            null,
            null,
            null,
            0.0,
            0.0,
            total,
            manualCheckoutAt,
            checkoutKey,
            saleKey
    )
    CheckoutHelper().logCheckoutRequest(SaletEventReq)

    val functionParam = CloudFunctionCaller(this)
    functionParam.callSaleCheckout(object : ObjectCallback {
      override fun onResult(success: Boolean, obj: Any?) {
        if (success) {
          LogUtils.logger.log("setSaleCheckoutFunction : Success")
          LogUtils.logger.log("newSale save completed")

          // Logs the purchase value in the salon's currency code.
          App.logPurchase(total, App.getSalonInfo().salon.currency_code, null)

          // the reward sound plays only on phones
          if (SalonMainActivity.isPhone(this@SaleAddActivity)) {
            DimenUtils.showReward(this@SaleAddActivity, RewardType.COIN)
          }
          showMessage(getString(R.string.btn_Update_succeed))

          // RESULT_OK lets the caller know a sale was added before this activity closes.
          setResult(RESULT_OK)
          finish()
        } else {
          LogUtils.logger.log("setSaleCheckoutFunction : Failed")
          LogUtils.logger.log("newSale save Fail")

          // On failure the activity stays open. The three sale records written by saveSale remain
          // in place.
          showMessage(getString(R.string.btn_Update_failed))
        }
      }
    }, SaletEventReq, CloudFunctionName.onCallSaleCheckout, this, findViewCached(R.id.Progress) as ConstraintLayout)
  }

  /**
   * Changes the behaviour state only if the sheet is not already expanded, but always scrolls the
   * sheet back to its top.
   */
  private fun expandBottomSheet() {
    val bottomSheetBehavior = BottomSheetBehavior.from(findViewCached(R.id.bottom_sheet) as ConstraintLayout)
    if (bottomSheetBehavior.state != BottomSheetBehavior.STATE_EXPANDED) {
      val behavior = BottomSheetBehavior.from(findViewCached(R.id.bottom_sheet) as ConstraintLayout)
      behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }
    (findViewCached(R.id.bottom_sheet) as ConstraintLayout).scrollTo(0, 0)
  }

  /**
   * Does not sum the fields itself; it copies whatever getTotalPriceText last stored in sumPrice.
   */
  private fun updateResultPrice() {
    checkoutTotal = sumPrice
    (findViewCached(R.id.resultPriceTxt) as TextView).text =
            DimenUtils.formatPrice(checkoutTotal).toString()
  }

  /**
   * Has a side effect: it stores the cash+card sum in sumPrice before formatting it. A null result
   * from formatPrice throws.
   */
  private fun getTotalPriceText(): String {
    sumPrice = (findViewCached(R.id.cashPrice) as CurrencyEditText).rawValue + (findViewCached(R.id.cardPrice) as CurrencyEditText).rawValue
    return DimenUtils.formatPrice(sumPrice)!!
  }

  /**
   * Applies the icon, corner radius, overlay alpha and behaviour state for each sheet state.
   * onStateChanged also calls this when the user drags the sheet.
   */
  private fun setBottomSheetState(state: BottomSheetState) {
    when (state) {

      // The corners animate from 0 to 50, the keyboard is hidden, and the outside overlay fades to
      // full alpha over 800 ms.
      BottomSheetState.COLLAPSED -> {
        (findViewCached(R.id.eA_expandCard) as ExpandIconView).setState(ExpandIconView.LESS, true)
        DimenUtils.animateCornerRadius(findViewCached(R.id.bottom_sheet) as ConstraintLayout, 0.0f, 50.0f)
        hideKeyboard()
        please(800L, AccelerateDecelerateInterpolator()) {
          animate(findViewCached(R.id.touch_outside)!!) toBe { alpha(1.0f) }
        }.start()
        val bottomSheetBehavior = BottomSheetBehavior.from(findViewCached(R.id.bottom_sheet) as ConstraintLayout)
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
      }

      // The mirror of COLLAPSED: the corners animate from 50 to 0 and the keyboard is left alone.
      BottomSheetState.EXPANDED -> {
        (findViewCached(R.id.eA_expandCard) as ExpandIconView).setState(ExpandIconView.MORE, true)
        DimenUtils.animateCornerRadius(findViewCached(R.id.bottom_sheet) as ConstraintLayout, 50.0f, 0.0f)
        please(800L, AccelerateDecelerateInterpolator()) {
          animate(findViewCached(R.id.touch_outside)!!) toBe { alpha(1.0f) }
        }.start()
        val bottomSheetBehavior = BottomSheetBehavior.from(findViewCached(R.id.bottom_sheet) as ConstraintLayout)
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        LogUtils.logger.log("BottomSheet -> Expanded")
      }

      else -> {
      }
    }
  }

  /**
   * Read by the checkout button before saveSale is called.
   */
  fun getCheckoutTotal(): Double {
    return checkoutTotal
  }

  fun showMessage(event: String) {
    showToast(this@SaleAddActivity, event)
  }

  override fun onNavigateUp(): Boolean {
    return super.onNavigateUp()
  }

  /**
   * overridePendingTransition runs before super.onCreate. setContentView must precede every
   * findViewCached call, because lookups need the inflated layout.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    overridePendingTransition(R.anim.slide_up_enter, R.anim.slide_down_exit)
    super.onCreate(savedInstanceState)
    setContentView(R.layout.sale_etc_add)
    DimenUtils.setNavigationBarLightIcons(findViewCached(R.id.employeeProfile) as CircleImageView)
    DimenUtils.setNavigationBarWhite(this.window)

    mGlideRequestManager = Glide.with(applicationContext)
    salon = App.getSalonInfo().salon
    mSalonKey = App.getSalonInfo().key
    // Throws if the extra is missing or of another type.
    employee = intent.getSerializableExtra("EMPLOYEE_MODEL") as Employee
    mEmployeeKey = this.employee.key ?: "errorEmployee"

    mDayModel = intent.getSerializableExtra("DAY_MODEL") as CheckoutDayModel

    DimenUtils.getLocaleFromString(salon.language_code + "_" + salon.country_code)

    DimenUtils.disableDoubleClick(findViewCached(R.id.backBtn) as ImageView, 400)
    (findViewCached(R.id.backBtn) as ImageView).setSafeOnClickListener {
      dismissActivity()
    }
    (findViewCached(R.id.employeeName) as TextView).text = this.employee.name

    TextStyler(null, null, findViewCached(R.id.employeeName) as TextView)
    // Loads the thumbnail only when image_url and thumb are both non-null and thumb is non-empty.
    // post defers the Glide load until the view is attached.
    if (this.employee.image_url != null && this.employee.image_url?.thumb != "" && this.employee.image_url?.thumb != null) {
      (findViewCached(R.id.employeeProfile) as CircleImageView).post {
        mGlideRequestManager
                .load(this.employee.image_url?.thumb)
                .into(findViewCached(R.id.employeeProfile) as CircleImageView)
      }
    }
    // Shows the year only when the day falls in a different year from now, using "yyyy/MMM/d EEE"
    // instead of "MMM/d EEE".
    if (mDayModel.year.toInt() != DateTime().year) {
      (findViewCached(R.id.saleDate) as TextView).text =
              getString(R.string.title_Revenue) + " " + DateFormatter2().convertFormat(mDayModel.year + "-" + mDayModel.month + "-" + mDayModel.day, "yyyy-MM-dd", "yyyy/MMM/d EEE")
    } else {
      (findViewCached(R.id.saleDate) as TextView).text =
              getString(R.string.title_Revenue) + " " + DateFormatter2().convertFormat(mDayModel.year + "-" + mDayModel.month + "-" + mDayModel.day, "yyyy-MM-dd", "MMM/d EEE")
    }

    TextStyler(null, null, findViewCached(R.id.saleDate) as TextView)

    LogUtils.logger.log("SaleAddActivity : mDayModel?.priceCheckouts : ${mDayModel.priceCheckouts} + mDayModel?.priceSales : ${mDayModel.priceSales} = ${mDayModel.priceTotal}")

    // Shows the day's existing total, which stays fixed while the user types.
    myFundTotal = mDayModel.priceTotal
    (findViewCached(R.id.myFund) as TextView).text =
            DimenUtils.formatPrice(myFundTotal)

    (findViewCached(R.id.cashPrice) as CurrencyEditText).setCurrencyCode(salon.currency_code)
    (findViewCached(R.id.cardPrice) as CurrencyEditText).setCurrencyCode(salon.currency_code)

    (findViewCached(R.id.cashPrice) as EditText).apply {
      LogUtils.logger.log("cashPrice : START")

      addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
          updateResultPrice()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        // The first edit makes minusFund visible; it then shows " + " followed by the formatted
        // cash+card sum.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
          LogUtils.logger.log("cashPrice : onTextChanged: $s")

          (findViewCached(R.id.minusFund) as TextView).visibility = View.VISIBLE
          (findViewCached(R.id.minusFund) as TextView).text = " + ${getTotalPriceText()}"
        }
      })
    }

    (findViewCached(R.id.cardPrice) as CurrencyEditText).apply {

      // Set before the watcher is attached, so this initial "0" does not trigger it.
      this@apply.setText("0")
      addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
          // Clearing the card field puts "0" back. That setText re-enters the watcher once, and
          // the second pass stops because the text is no longer empty. The cash field has no such
          // reset.
          if ((s).toString() == "") setText("0")
          updateResultPrice()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
          (findViewCached(R.id.minusFund) as TextView).visibility = View.VISIBLE
          (findViewCached(R.id.minusFund) as TextView).text = " + ${getTotalPriceText()}"
        }
      })
    }
    // Runs before any edit, so it shows the formatted value of a sumPrice of 0.0.
    updateResultPrice()

    (findViewCached(R.id.checkout_btn_container) as LinearLayout).setSafeOnClickListener {
      // Validation runs here first, with the sale name trimmed; saveSale repeats the checks on the
      // untrimmed name.
      if (getCheckoutTotal() == 0.0) {
        showMessage(getString(R.string.msg_Price_is_zero))
        return@setSafeOnClickListener
      }
      if ((findViewCached(R.id.sale_name) as TextInputEditText).text!!.trim().toString() == "") {
        showMessage(getString(R.string.msg_Enter_a_Sales_name))
        return@setSafeOnClickListener
      }
      LogUtils.logger.log("saveSale Clicked")
      saveSale()
    }

    DimenUtils.disableDoubleClick(findViewCached(R.id.cashPrice) as CurrencyEditText, 400)

    DimenUtils.disableDoubleClick(findViewCached(R.id.cardPrice) as CurrencyEditText, 400)

    (findViewCached(R.id.cashPrice) as CurrencyEditText).setOnFocusChangeListener { _, hasFocus ->
      if (hasFocus) {
        // Each focus posts a fresh delayed call; rapid refocusing queues several.
        Handler().postDelayed({
          val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
          imm.showSoftInput(findViewCached(R.id.cashPrice) as CurrencyEditText, InputMethodManager.SHOW_IMPLICIT)
        }, 5000)
        expandBottomSheet()
      }
    }

    (findViewCached(R.id.cardPrice) as CurrencyEditText).setOnFocusChangeListener { _, hasFocus ->
      if (hasFocus) {
        Handler().postDelayed({
          val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
          imm.showSoftInput(findViewCached(R.id.cardPrice) as CurrencyEditText, InputMethodManager.SHOW_IMPLICIT)
        }, 5000)
        expandBottomSheet()
      }

    }

    (findViewCached(R.id.sale_name) as TextInputEditText).setOnFocusChangeListener { _, hasFocus ->
      if (hasFocus) {
        Handler().postDelayed({
          val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
          imm.showSoftInput(findViewCached(R.id.sale_name) as TextInputEditText, InputMethodManager.SHOW_IMPLICIT)
        }, 5000)
        expandBottomSheet()
      }
    }

    // Tapping outside finishes immediately, without the fade that dismissActivity plays.
    findViewCached(R.id.touch_outside)!!.setSafeOnClickListener {
      finish()
    }

    (findViewCached(R.id.eA_expandCard) as ExpandIconView).setState(ExpandIconView.LESS, true)
    DimenUtils.animateCornerRadius(findViewCached(R.id.bottom_sheet) as ConstraintLayout, 0.0f, 50.0f)
    please(300L, AccelerateDecelerateInterpolator()) {
      animate(findViewCached(R.id.touch_outside)!!) toBe { alpha(1.0f) }
    }.start()

    // mark the toolbar as selected while the content is scrolled
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      (findViewCached(R.id.eA_scrollView) as NestedScrollView).setOnScrollChangeListener(View.OnScrollChangeListener { _, _, _, _, _ ->
        (findViewCached(R.id.toolBar_checkout_confirm) as Toolbar).isSelected =
                (findViewCached(R.id.eA_scrollView) as NestedScrollView).canScrollVertically(-1)
      })
    }

    BottomSheetBehavior.from(findViewCached(R.id.bottom_sheet) as ConstraintLayout).addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
      override fun onSlide(bottomSheet: View, slideOffset: Float) {
        // The runnable posted here compares the newest offset with this call's offset, scaled by
        // 10 and clamped to [-1, 1]. Example: a rise from 0.30 to 0.35 within 150 ms gives diff
        // 0.5 and icon fraction 0.75. The icon only moves while the sheet is being dragged.
        sheetSlideOffset = slideOffset
        Handler().postDelayed({
          val diff = (sheetSlideOffset - slideOffset) * 10
          val diffTrimmed = if (diff > 1) 1f else if (diff < -1) -1f else diff
          if (BottomSheetBehavior.from(findViewCached(R.id.bottom_sheet) as ConstraintLayout).state == BottomSheetBehavior.STATE_DRAGGING)
            (findViewCached(R.id.eA_expandCard) as ExpandIconView).setFraction(0.5f + diffTrimmed * 0.5f, false)
        }, 150)

        // The percent is -slideOffset*100/626. BottomSheetBehavior reports negative offsets only
        // below the collapsed height, so the overlay fades only when dragging toward hidden.
        please {
          animate(findViewCached(R.id.touch_outside)!!) toBe { alpha(0.0f) }
        }.setPercent(-1 * slideOffset * 100 / 626)
      }

      // HIDDEN closes the screen through dismissActivity; COLLAPSED and EXPANDED reapply their
      // visuals. Other states are ignored.
      override fun onStateChanged(bottomSheet: View, newState: Int) {
        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
          dismissActivity()
        } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
          setBottomSheetState(BottomSheetState.COLLAPSED)
        } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
          setBottomSheetState(BottomSheetState.EXPANDED)
        }
      }
    })

    // An opening keyboard forces the sheet to expand. A closing keyboard clears focus from both
    // price fields (not sale_name), so their focus listeners fire again on the next tap.
    KeyboardVisibilityEvent.registerEventListener(this, object : KeyboardVisibilityEventListener {
      override fun onVisibilityChanged(isOpen: Boolean) {
        if (isOpen) {
          LogUtils.logger.log("KeyboardVisibilityEvent : isShown : $isOpen")
          val bottomSheetBehavior = BottomSheetBehavior.from(findViewCached(R.id.bottom_sheet) as ConstraintLayout)
          bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
          setBottomSheetState(BottomSheetState.EXPANDED)
        } else {
          LogUtils.logger.log("KeyboardVisibilityEvent : isShown : $isOpen")
          (findViewCached(R.id.cashPrice) as CurrencyEditText).clearFocus()
          (findViewCached(R.id.cardPrice) as CurrencyEditText).clearFocus()
        }
      }
    })

    // The peek height is 626 dp on tablets and 450 dp otherwise, converted to pixels.
    val tabletSize = DimenUtils.isTablet(this)
    val width = if (tabletSize == true) 626f else 450f
    BottomSheetBehavior.from(findViewCached(R.id.bottom_sheet) as ConstraintLayout).peekHeight = DimenUtils.dpToPx(width, this).toInt()
    setBottomSheetState(BottomSheetState.EXPANDED)
  }

  override fun onDestroy() {
    super.onDestroy()
  }

  /**
   * Logs the screen view with the salon key set in onCreate.
   */
  override fun onResume() {
    super.onResume()
    App.logScreen(ScreenName.make_sale_checkout, this, mSalonKey)
  }

  /**
   * The fade and slide-down transition run after super.onBackPressed.
   */
  override fun onBackPressed() {
    super.onBackPressed()
    dismissActivity()
    ActivityTransitions.overrideSlideDownTransition(this)
  }

  // looks up views by id once and keeps them cached
  fun findViewCached(i: Int): View? {
    if (viewCache == null) {
      viewCache = HashMap()
    }
    var view = viewCache!![i]
    if (view == null) {
      view = findViewById(i)
      viewCache!![i] = view
    }
    return view
  }

  /**
   * Fades the outside overlay out over 200 ms and finishes only in the end action, so the exit
   * transition is applied after the fade.
   */
  fun dismissActivity() {
    val animation = please(200L, AccelerateDecelerateInterpolator()) {
      animate(findViewCached(R.id.touch_outside)!!) toBe { alpha(0.0f) }
    }
    animation.start()
    animation.withEndAction {
      window.exitTransition = null
      supportFinishAfterTransition()
      ActivityTransitions.overrideSlideDownTransition(this@SaleAddActivity)
    }
  }
}
