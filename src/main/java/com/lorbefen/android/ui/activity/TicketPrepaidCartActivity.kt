/*
 * Shows one customer's checkout cart inside a bottom sheet, built from the ticket, prepaid and
 * product maps passed in the intent arguments. onCreate copies those maps into fields, and
 * refreshCart flattens them into itemMap, items, selectedTypes and totalPrice before telling the
 * adapter. The add buttons open a picker with request code 960 or 961, and onActivityResult swaps
 * the returned map in and refreshes. Tapping a cart item removes it from its source map and
 * refreshes. The next button sends the maps, the flags and the total to the confirm screen under
 * code 962, and an OK result from it finishes this screen with OK.
 */
package com.lorbefen.android.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.TextView
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.data.ScreenName
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.model.Customer
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.PaidType
import com.lorbefen.android.model.PrepaidMenu
import com.lorbefen.android.model.Product
import com.lorbefen.android.model.Salon
import com.lorbefen.android.model.TicketMenu
import com.lorbefen.android.ui.SalonMainActivity
import com.lorbefen.android.ui.adapter.CheckoutAdapter
import com.lorbefen.android.utils.ActivityTransitions
import com.lorbefen.android.utils.CheckoutConfirmActivityArgs
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.PanelState
import com.lorbefen.android.utils.TicketListMode
import com.lorbefen.android.utils.TicketPrepaidCartActivityArgs
import com.lorbefen.android.utils.TicketPrepaidListActivityArgs
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.setSafeOnClickListener
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.robinhood.ticker.TickerView
import kotlinx.android.synthetic.main.activity_ticket_prepaid_cart.*
import kotlin.math.roundToInt

/**
 * Receives taps on cart rows from CheckoutAdapter through onItemClick.
 */
class TicketPrepaidCartActivity : BaseActivity(), CheckoutAdapter.OnItemClickListener {

  private val args: TicketPrepaidCartActivityArgs by lazy { TicketPrepaidCartActivityArgs.fromIntent(intent) }
  /**
   * Set in initBottomSheet and passed on unchanged as mCollapsedPadding to the confirm screen.
   */
  var priceRatio = 0.0
  lateinit var mContext: Context
  private lateinit var mAdapter: CheckoutAdapter

  private var employee = Employee()
  private var customer: Customer? = null
  /**
   * These three maps are the source of truth, each keyed by item key; refreshCart derives itemMap,
   * items and selectedTypes from them.
   */
  var ticketMenus: HashMap<String, TicketMenu>? = null
  var prepaidMenus: HashMap<String, PrepaidMenu>? = null
  var productMenus: HashMap<String, Product>? = null

  private var salon = Salon()
  /**
   * Holds the latest slide offset, so the delayed check in onSlide can compare it with the offset
   * it captured when posted.
   */
  private var sheetOffset = 0f

  /**
   * The same list instance is given to CheckoutAdapter, so it must be changed in place and never
   * reassigned.
   */
  val items = ArrayList<Any>()
  /**
   * All three kinds share one key space, so equal keys collapse into one entry, with prepaid
   * overwriting ticket and product overwriting both.
   */
  val itemMap: HashMap<String, Any> = HashMap()
  /**
   * Holds "ticket", "prepaid" or "product" as true only when that map has at least one entry; a
   * type is absent rather than false.
   */
  val selectedTypes: HashMap<String, Boolean> = HashMap()

  var totalPrice: Double = 0.0
  private fun initBottomSheet() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // The toolbar is marked selected whenever the list is not at its top; this listener exists
      // only from API 23 on.
      checkoutList.setOnScrollChangeListener { _, _, _, _, _ ->
        container_toolbar.isSelected = checkoutList.canScrollVertically(-1)
      }
    }

    BottomSheetBehavior.from(bottom_sheet_checkout_edit_rounded).setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
      override fun onSlide(bottomSheet: View, slideOffset: Float) {
        // Not started here; its progress is driven by setPercent below.
        val summaryAnimation = com.github.florent37.kotlin.pleaseanimate.please(block = { val anim = this;
          anim.animate(touch_outside_checkout_edit).toBe{ alpha(0f) }
          anim.animate(container_summary).toBe{ bottomOfItsParent(-200f) }
        })

        sheetOffset = slideOffset
        // Compares against the latest offset once the delay has passed to get the drag direction
        Handler().postDelayed({
          // Example: offset 0.40 when posted and 0.45 after 150 ms gives 0.5, so the icon fraction
          // becomes 0.75; clamping keeps the fraction within 0 to 1, and it is 0.5 when the sheet
          // did not move.
          var multiplied = (sheetOffset - slideOffset) * 10
          if (multiplied > 1) {
            multiplied = 1f
          } else if (multiplied < -1) {
            multiplied = -1f
          }
          // Only a drag by the user moves the icon; settling and programmatic moves leave it
          // alone.
          if (BottomSheetBehavior.from(bottom_sheet_checkout_edit_rounded).state == BottomSheetBehavior.STATE_DRAGGING) {
            close_iv.setFraction(multiplied * 0.5f + 0.5f, false)
          }
        }, 150)

        // slideOffset runs from -1 when hidden through 0 when collapsed to 1 when expanded, so 0.5
        // gives about -0.081 percent and -0.5 about 0.081.
        summaryAnimation.setPercent(-1f * slideOffset * 100f / 620)

        // Progress is slideOffset / 400 * 100; a fully expanded sheet at 1.0 gives 0.25.
        com.github.florent37.kotlin.pleaseanimate.please(block = { val anim = this;
          anim.animate(bottom_sheet_checkout_edit_rounded).toBe{
            translationY(0f)
            translationX(0f)
            translationZ(0f)
          }
        }).setPercent(slideOffset / 400f * 100f)
      }

      override fun onStateChanged(bottomSheet: View, newState: Int) {
        when (newState) {
          BottomSheetBehavior.STATE_EXPANDED -> animateSheetState(PanelState.EXPANDED)
          BottomSheetBehavior.STATE_COLLAPSED -> animateSheetState(PanelState.COLLAPSED)
          // Hiding the sheet, which is possible only when isHideable is set on phones, closes
          // the screen.
          BottomSheetBehavior.STATE_HIDDEN -> closeActivity()
        }
      }
    })


    // 16dp in pixels; it is the step that priceRatio multiplies on phones.
    val standardPeakHeight = ViewUtils.scaleDpToPx(16f, this).toInt()

    val bottomSheet = BottomSheetBehavior.from(bottom_sheet_checkout_edit_rounded)
    // A missing collapsedPadding falls back to 2.5. Otherwise it is the passed value plus 1, which
    // multiplies the 16dp step subtracted from the screen height on phones.
    priceRatio = args.mCollapsedPadding?.plus(1) ?: 2.5

    // Example: a 2000 px screen at density 3 makes the step 48 px, and with no padding the ratio
    // 2.5 gives a peek height of 2000 - 120 = 1880 px.
    val peakHeight = if (SalonMainActivity.isPhone(this)) {
      val screenHeight = ViewUtils.getScreenHeight(this)
      val res = (screenHeight - standardPeakHeight * priceRatio).roundToInt()
      animateSheetState(PanelState.COLLAPSED)
      bottomSheet.isHideable = true
      res
    } else {
      // On tablets the peek height is fixed at 450dp, or 620dp with soft keys, and the sheet is
      // not hideable.
      val height = ViewUtils.scaleDpToPx(if (!ViewUtils.hasSoftKeys(this)) 450f else 620f, this).toInt()
      animateSheetState(PanelState.EXPANDED)
      ViewUtils.animateCornerRadius(bottom_sheet_checkout_edit_rounded, 50f, 0f)
      height
    }

    ViewUtils.scaleDpToPx(if (ViewUtils.hasSoftKeys(this)) 52f else 16f, this)
    bottomSheet.peekHeight = peakHeight

    // With a null customer, a tap only logs and nothing is launched.
    goNextText_container.setSafeOnClickListener {
      LogUtils.logD("TicketPrepaidCartActivity : goNextText_container clicked : ${customer?.name}")
      val checkoutCustomer = customer
      if (checkoutCustomer != null) {
        CheckoutConfirmActivityArgs(
            PaidType(),
            totalPrice,
            null,
            checkoutCustomer,
            mSaleTypeKeys = selectedTypes,
            mTicketMenus = ticketMenus,
            mPrepaidMenus = prepaidMenus,
            mProducts = productMenus,
            mCollapsedPadding = priceRatio
        ).launch(this, 962)
      }
    }
  }

  /**
   * A result other than OK re-collapses the sheet on phones and does nothing elsewhere.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    if (resultCode == Activity.RESULT_OK) {
      when (requestCode) {
        960 -> {
          if (data == null) {
            return
          }
          ticketMenus?.clear()
          ticketMenus = data.getSerializableExtra("INTENT_TICKET_MENUS") as HashMap<String, TicketMenu>
        }
        961 -> {
          if (data == null) {
            return
          }
          prepaidMenus?.clear()
          prepaidMenus = data.getSerializableExtra("INTENT_PREPAID_MENUS") as HashMap<String, PrepaidMenu>
        }
        // OK from the confirm screen is passed back to this screen's caller, and refreshCart is
        // skipped.
        962 -> {
          setResult(Activity.RESULT_OK)
          finish()
          return
        }
        else -> return
      }
      // Reached only for codes 960 and 961 with non-null data.
      refreshCart()
    } else if (SalonMainActivity.isPhone(this)) {
      animateSheetState(PanelState.COLLAPSED)
    }
  }

  private fun refreshCart() {
    // The types, the items and the total are rebuilt from the three maps each time.
    itemMap.clear()
    selectedTypes.clear()
    totalPrice = 0.0
    // Flags are set inside the loop, so an empty or null map leaves its type out of selectedTypes.
    ticketMenus?.onEach {
      itemMap[it.key] = it.value
      selectedTypes["ticket"] = true
    }
    prepaidMenus?.onEach {
      itemMap[it.key] = it.value
      selectedTypes["prepaid"] = true
    }
    productMenus?.onEach {
      itemMap[it.key] = it.value
      selectedTypes["product"] = true
    }
    // Example: a 30.0 ticket and a 50.0 prepaid item total 80.0; any other type adds 0.
    for ((_, value) in itemMap) {
      totalPrice += when (value) {
        is TicketMenu -> value.price
        is PrepaidMenu -> value.price
        is Product -> value.price
        else -> 0.0
      }
    }
    // The ticker animates from the previous amount to the new one.
    resultPriceTextView.apply {
      setAnimationDelay(300L)
      setAnimateMeasurementChange(true)
      setPreferredScrollingDirection(TickerView.ScrollingDirection.DOWN)
      text = ViewUtils.formatCurrency(totalPrice)
    }
    items.clear()
    // The order follows HashMap iteration rather than insertion, so rows may move after a refresh.
    for (item in itemMap) {
      items.add(item.value)
    }
    mAdapter.notifyDataSetChanged()
  }

  /**
   * COLLAPSED and EXPANDED also set the behavior state, which reports back through onStateChanged;
   * SHRINKED only animates the summary and the corners.
   */
  private fun animateSheetState(state: PanelState) {
    when (state) {
      PanelState.COLLAPSED -> {
        close_iv.setState(1, true)
        ViewUtils.animateCornerRadius(bottom_sheet_checkout_edit_rounded, 0f, 48f)

        com.github.florent37.kotlin.pleaseanimate.please(1000L, OvershootInterpolator()) { val anim = this;
          anim.animate(bottom_sheet_checkout_edit_rounded).toBe{
            originalPosition()
            originalScale()
          }
        }.start()

        com.github.florent37.kotlin.pleaseanimate.please(800L, AccelerateDecelerateInterpolator()) { val anim = this;
          anim.animate(container_summary).toBe{ originalPosition() }
          anim.animate(touch_outside_checkout_edit).toBe{ alpha(1f) }
        }.start()

        ViewUtils.clearStatusBar(this, null)
        BottomSheetBehavior.from(bottom_sheet_checkout_edit_rounded).state = BottomSheetBehavior.STATE_COLLAPSED
      }
      PanelState.EXPANDED -> {
        close_iv.setState(0, true)
        ViewUtils.animateCornerRadius(bottom_sheet_checkout_edit_rounded, 48f, 0f)

        com.github.florent37.kotlin.pleaseanimate.please(1000L, AccelerateDecelerateInterpolator()) { val anim = this;
          anim.animate(container_summary).toBe{ originalPosition() }
          anim.animate(touch_outside_checkout_edit).toBe{ alpha(1f) }
        }.start()

        BottomSheetBehavior.from(bottom_sheet_checkout_edit_rounded).state = BottomSheetBehavior.STATE_EXPANDED
        ViewUtils.setLightStatusBar(this)
      }
      PanelState.SHRINKED -> {
        val shrinkAnimation = com.github.florent37.kotlin.pleaseanimate.please(1000L, AccelerateDecelerateInterpolator()) { val anim = this;
          anim.animate(container_summary).toBe{ bottomOfItsParent(-100f) }
        }
        shrinkAnimation.start()
        // The icon and corners change only once the summary has finished moving.
        shrinkAnimation.withEndAction {
          close_iv.setState(1, true)
          ViewUtils.animateCornerRadius(bottom_sheet_checkout_edit_rounded, 0f, 48f)
        }
      }
    }
  }

  /**
   * Order matters: the adapter must exist before refreshCart calls notifyDataSetChanged, and the
   * layout must be set before the synthetic views are touched.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_ticket_prepaid_cart)

    backBtn.apply {
      ViewUtils.setNavigationBarLightIcons(this)
    }
    ViewUtils.setNavigationBarWhite(window)
    backBtn.setSafeOnClickListener { closeActivity() }

    mContext = this
    salon = App.salonPair.salon
    employee = args.mEmployee
    customer = args.mCustomer
    ticketMenus = args.mTicketMenus
    prepaidMenus = args.mPrepaidMenus
    productMenus = args.mProducts

    toolbarTitle.text = customer?.name
    toolbarDate.text = getString(R.string.title_checkout_list)
    addService.text = getString(R.string.title_ticket)
    addDiscount.text = getString(R.string.title_prepaid)

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      resultPriceTextView.typeface = resources.getFont(R.font.quicksand_bold)
    }

    // RecyclerView rejects setHasStableIds once the adapter has observers, so it is set before the
    // adapter is attached.
    mAdapter = CheckoutAdapter(items, this, mContext).apply {
      setHasStableIds(true)
    }

    checkoutList.adapter = mAdapter
    refreshCart()

    addTicket_container.setSafeOnClickListener {
      TicketPrepaidListActivityArgs(
          TicketListMode.ticketListSelectModeSub,
          customer,
          null
      ).launch(this, 960)
    }
    addPrepaid_container.setSafeOnClickListener {
      TicketPrepaidListActivityArgs(
          TicketListMode.prepaidListSelectModeSub,
          customer,
          null
      ).launch(this, 961)
    }

    backBtn.setSafeOnClickListener { closeActivity() }

    ViewUtils.animateCornerRadius(bottom_sheet_checkout_edit_rounded, 0f, 48f)

    com.github.florent37.kotlin.pleaseanimate.please(800L, OvershootInterpolator()) { val anim = this;
      anim.animate(touch_outside_checkout_edit).toBe{ alpha(1f) }
    }.start()
    touch_outside_checkout_edit.setSafeOnClickListener { closeActivity() }

    initBottomSheet()
    // On phones this overrides the collapsed state set in initBottomSheet, so the sheet opens
    // expanded.
    animateSheetState(PanelState.EXPANDED)
  }

  fun closeActivity() {
    finish()
  }

  override fun onBackPressed() {
    super.onBackPressed()
    closeActivity()
    ActivityTransitions.overrideSlideDownTransition(this)
  }

  override fun onDestroy() {
    super.onDestroy()
    window.exitTransition = null
    supportFinishAfterTransition()
    ActivityTransitions.overrideSlideDownTransition(this)
  }

  override fun onNavigateUp(): Boolean {
    return super.onNavigateUp()
  }

  override fun onResume() {
    super.onResume()
    // Tracked on every resume with the salon key read in onCreate.
    App.trackScreen(ScreenName.calculate_price, this, salon.key)
  }

  /**
   * Only the source map matters, since refreshCart rebuilds itemMap from the three maps; a null
   * key removes nothing but still refreshes the cart.
   */
  override fun onItemClick(v: View, position: Int, description: TextView, data: Any) {
    when (data) {
      is TicketMenu -> {
        val ticketKey = data.key
        if (ticketKey != null) {
          itemMap.remove(ticketKey)
          ticketMenus?.remove(ticketKey)
        }
      }
      is PrepaidMenu -> {
        val prepaidKey = data.key
        if (prepaidKey != null) {
          itemMap.remove(prepaidKey)
          prepaidMenus?.remove(prepaidKey)
        }
      }
      is Product -> {
        val productKey = data.key
        if (productKey != null) {
          itemMap.remove(productKey)
          productMenus?.remove(productKey)
        }
      }
    }
    refreshCart()
  }


}
