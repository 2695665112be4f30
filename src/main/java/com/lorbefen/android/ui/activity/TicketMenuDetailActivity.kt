/*
 * Shows a bottom-sheet form for creating, editing, deleting or granting a salon ticket menu or
 * prepaid menu, and sends the result through CloudFunctionCaller. onCreate reads the launch
 * arguments into isCreateMode, listType, ticketMenu and prepaidMenu, builds the sheet with
 * setupBottomSheet and appApplySheetState, then fills the form in initData2 according to listType.
 * The pickers write directly into ticketMenu, prepaidMenu or expiredAt, and saveData copies the
 * remaining form fields into the same objects before choosing between submitWrite (create, update,
 * delete) and submitGrant (grant to a customer). Both submit paths disable the Progress view,
 * re-enable it when the call fails, and finish with RESULT_OK when it succeeds.
 */
package com.lorbefen.android.ui.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.data.CloudFunctionCaller
import com.lorbefen.android.data.DataService
import com.lorbefen.android.model.CallGrantPrepaidReq
import com.lorbefen.android.model.CallGrantTicketReq
import com.lorbefen.android.model.CallWriteSalonPrepaidMenuReq
import com.lorbefen.android.model.CallWriteSalonTicketMenuReq
import com.lorbefen.android.model.PrepaidMenu
import com.lorbefen.android.model.Salon
import com.lorbefen.android.model.TicketMenu
import com.lorbefen.android.ui.SalonMainActivity
import com.lorbefen.android.utils.ActivityTransitions
import com.lorbefen.android.utils.CurrencyEditText
import com.lorbefen.android.utils.DateFormatter2
import com.lorbefen.android.utils.DisplayType
import com.lorbefen.android.utils.FontWeight
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.PanelState
import com.lorbefen.android.utils.PopupPickerHelper
import com.lorbefen.android.utils.ResultCallback
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.TicketListMode
import com.lorbefen.android.utils.TicketMenuDetailActivityArgs
import com.lorbefen.android.utils.WriteAction
import com.lorbefen.android.utils.animateCornerRadius
import com.lorbefen.android.utils.clearStatusBar
import com.lorbefen.android.utils.formatCurrency
import com.lorbefen.android.utils.formatDateWithPattern
import com.lorbefen.android.utils.getCompatColor
import com.lorbefen.android.utils.getScreenHeight
import com.lorbefen.android.utils.hasSoftKeys
import com.lorbefen.android.utils.scaleDpToPx
import com.lorbefen.android.utils.setLightStatusBar
import com.lorbefen.android.utils.setNavigationBarLightIcons
import com.lorbefen.android.utils.setNavigationBarWhite
import com.lorbefen.android.utils.setSafeOnClickListener
import com.lorbefen.android.utils.toast
import com.github.florent37.kotlin.pleaseanimate.please
import com.github.zagum.expandicon.ExpandIconView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import kotlin.math.roundToInt

/**
 * One screen serves both menu kinds. Every branch that must tell them apart tests listType against
 * the ticket modes or the prepaid modes, so a new TicketListMode value has to be added to those
 * checks.
 */
class TicketMenuDetailActivity : BaseActivity() {

  /**
   * True only when neither a ticket menu nor a prepaid menu came with the intent. It hides the
   * delete row and makes saveData send WriteAction.create instead of update or grant.
   */
  private var isCreateMode = false

  /**
   * Together with valueListener, this is read only by detachPrepaidListener, which removes the
   * listener from this reference.
   */
  private lateinit var databaseRef: DatabaseReference
  private lateinit var valueListener: ValueEventListener

  /**
   * Working copy of the ticket being edited, or null in create mode until a picker or saveData
   * creates one. Picker callbacks write into it immediately, and saveData fills the rest before
   * submitWrite sends it as ticket_menu.
   */
  var ticketMenu: TicketMenu? = null
  /**
   * Prepaid counterpart of ticketMenu. It follows the same lazy creation and is sent as
   * prepaid_menu by submitWrite.
   */
  var prepaidMenu: PrepaidMenu? = null
  /**
   * Expiry timestamp in the same units as DateFormatter2.nowSeconds, used only by the grant modes.
   * initData2 sets it from expired_in_month and the date picker replaces it. submitGrant sends it
   * as expired_at, so it is null when neither of those set it.
   */
  var expiredAt: Double? = null

  /**
   * Latest slideOffset seen by onSlide. The delayed runnable compares it with the offset it
   * captured 150 ms earlier to work out the drag direction.
   */
  private var sheetOffset = 0.0f
  /**
   * Multiplier on the 16 dp side padding that is subtracted from the screen height to get the
   * compact peek height. It is set in setupBottomSheet.
   */
  private var scaleFactor = 0.0

  /**
   * Removes the listener only when both lateinit fields hold values. Without the isInitialized
   * checks, touching them before assignment would throw UninitializedPropertyAccessException.
   */
  private fun detachPrepaidListener() {
    if (::databaseRef.isInitialized && ::valueListener.isInitialized) {
      databaseRef.removeEventListener(valueListener)
      LogUtils.log(" TicketListActivity : ticketPrepadListener() Detached")
    }
  }

  /**
   * Replaced in onCreate by the salon of App.currentSalonPair. In this class it is read only by
   * the startup log line. Requests take the salon key from App.currentSalonPair.key instead.
   */
  private var salon: Salon = Salon()

  /**
   * Overwritten from args.type in onCreate. It selects the title, the visible fields, the picker
   * behaviour and the request type for the whole screen.
   */
  private var listType: TicketListMode = TicketListMode.prepaidList

  /**
   * Parsed from the launch intent on first access, which is in onCreate. submitGrant reads the
   * customer and menu keys from here again, not from the editable copies.
   */
  private val args: TicketMenuDetailActivityArgs by lazy {
    TicketMenuDetailActivityArgs.fromIntent(intent)
  }



  /**
   * Order matters here. The fields are assigned from args before setupTitle and initData2 read
   * them, and the sheet is built before initData2 fills its views.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_ticket_detail)

    val closeButton = findViewById<ImageView>(R.id.backBtn)
    setNavigationBarLightIcons(closeButton)
    setNavigationBarWhite(window)

    salon = App.currentSalonPair.salon
    // Example: editing an existing ticket passes ticketMenu, so this is false. Opening the screen
    // with no menu makes it true, even in a grant mode.
    isCreateMode = args.prepaidMenu == null && args.ticketMenu == null
    listType = args.type
    ticketMenu = args.ticketMenu
    prepaidMenu = args.prepaidMenu

    LogUtils.log(
      "TicketMenuDetailActivity : " + "salon:Key: " + salon.name + ':' + salon.key + "::" + App.currentSalonPair.key +
          " --> " + isCreateMode + " : ListMode: " + args.type.name + " PrepaidMenu: " +
          (args.prepaidMenu?.name ?: "null") + " ::: Ticket: " + (args.ticketMenu?.name ?: "null"))


    setupTitle()

    findViewById<ConstraintLayout>(R.id.backBtnLayout).setSafeOnClickListener { closeWithAnimation() }

    findViewById<LinearLayout>(R.id.settingTextBtnLayout).setSafeOnClickListener { saveData() }

    // This is the same corner animation the COLLAPSED branch of appApplySheetState uses, applied
    // before the sheet state is chosen.
    findViewById<FrameLayout>(R.id.bottom_sheet_checkout_edit_rounded).animateCornerRadius(0f, 48f)


    // Fades the outside scrim to 0.8, the alpha the collapsed state also uses. Tapping that scrim
    // closes the screen.
    please(800, OvershootInterpolator()) {
      animate(findViewById<View>(R.id.touch_outside_checkout_edit)) toBe { alpha(0.8f) }
    }.start()

    val mIllustrationView = findViewById<View>(R.id.touch_outside_checkout_edit)

    mIllustrationView.setSafeOnClickListener { closeWithAnimation() }

    setupBottomSheet()
    // This uses the same isCompactLayout test that setupBottomSheet uses, so compact screens start
    // collapsed and others start expanded.
    appApplySheetState(if (SalonMainActivity.isCompactLayout(this)) PanelState.COLLAPSED else PanelState.EXPANDED)
    // Must run after the layout is set and listType and the menus are assigned, because it reads
    // them to decide what to show.
    initData2()
  }

  /**
   * Removes the database listener when the activity is destroyed, so it no longer calls into this
   * activity.
   */
  override fun onDestroy() {
    super.onDestroy()
    detachPrepaidListener()
    window.exitTransition = null
    supportFinishAfterTransition()
    ActivityTransitions.overrideSlideDownTransition(this)
  }

  /**
   * A non-OK result from a child screen collapses the sheet, but only when
   * SalonMainActivity.shouldCollapseSheet allows it. RESULT_OK leaves the sheet as it is.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    if (resultCode != RESULT_OK && SalonMainActivity.shouldCollapseSheet(this)) {
      appApplySheetState(PanelState.COLLAPSED)
    }
  }


  override fun onNavigateUp(): Boolean {
    return super.onNavigateUp()
  }

  override fun onBackPressed() {
    super.onBackPressed()
    closeWithAnimation()
  }

  /**
   * Fades the scrim out over 200 ms and finishes only in the end action, so the fade is visible
   * before the slide-down transition set by ActivityTransitions runs.
   */
  fun closeWithAnimation() {
    val closeAnim = please(200, AccelerateDecelerateInterpolator()) {
      animate(findViewById<View>(R.id.touch_outside_checkout_edit)) toBe { alpha(0f) }
    }
    closeAnim.start()
    closeAnim.withEndAction {
      window.exitTransition = null
      supportFinishAfterTransition()
      ActivityTransitions.overrideSlideDownTransition(this)
    }
  }

  private fun showToast(message: String) {
    toast(message)
  }

  /**
   * The four ticket modes get the ticket title and the four prepaid modes get the prepaid title.
   * Any other mode keeps the layout's text, and the title font weight is applied in every case.
   */
  private fun setupTitle() {
    if (listType == TicketListMode.ticketList || listType == TicketListMode.ticketListSelectModeSub || listType == TicketListMode.ticketListGrantMode || listType == TicketListMode.ticketListSelectMode) {
      findViewById<TextView>(R.id.toolbarTitle).text = getString(R.string.title_ticket)
    } else if (listType == TicketListMode.prepaidList || listType == TicketListMode.prepaidListSelectMode || listType == TicketListMode.prepaidListSelectModeSub || listType == TicketListMode.prepaidListGrantMode) {
      findViewById<TextView>(R.id.toolbarTitle).text = getString(R.string.title_prepaid)
    }
    TextStyler(null, FontWeight.TITLE, findViewById<TextView>(R.id.toolbarTitle))
  }

  /**
   * Configures the toolbar elevation cue, the drag callbacks, the peek height and the content
   * padding of the checkout sheet.
   */
  private fun setupBottomSheet() {
    // View.setOnScrollChangeListener exists only from API 23. The toolbar container is marked
    // selected whenever the scroll view can still scroll up, which means it is not at the top.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      findViewById<NestedScrollView>(R.id.scroll_view).setOnScrollChangeListener(
        View.OnScrollChangeListener { _, _, _, _, _ ->
          findViewById<ConstraintLayout>(R.id.container_toolbar).isSelected =
            findViewById<NestedScrollView>(R.id.scroll_view).canScrollVertically(-1)
        })
    }

    val bottomSheetBehavior = BottomSheetBehavior.from<FrameLayout>(findViewById(R.id.bottom_sheet_checkout_edit_rounded))

    // Links the sheet's drag and state changes to the scrim, the summary scale, the expand icon
    // and appApplySheetState.
    bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
      override fun onSlide(bottomSheet: View, slideOffset: Float) {
        // This animation is built but never started. setPercent below drives it directly with a
        // value taken from the drag offset.
        val slideAnim = please {
          animate(findViewById<View>(R.id.touch_outside_checkout_edit)) toBe { alpha(1f) }
          animate(findViewById<ConstraintLayout>(R.id.container_summary)) toBe { scale(0f, 0f) }
        }
        sheetOffset = slideOffset

        // Runs 150 ms later. The offset change since this event is multiplied by 10, clamped to
        // [-1, 1] and mapped onto [0, 1] for the icon. Example: captured 0.30 and now 0.35 gives
        // 0.5, which becomes fraction 0.75. No further movement gives 0 and the midpoint 0.5. The
        // icon is updated only while the user is still dragging.
        Handler().postDelayed({
          val scaledOffset = (sheetOffset - slideOffset) * 10
          val clampedOffset = when {
            scaledOffset > 1 -> 1f
            scaledOffset < -1 -> -1f
            else -> scaledOffset
          }
          if (BottomSheetBehavior.from<FrameLayout>(findViewById(R.id.bottom_sheet_checkout_edit_rounded)).state == BottomSheetBehavior.STATE_DRAGGING) {
            findViewById<ExpandIconView>(R.id.expand_icon)
              .setFraction(clampedOffset * 0.5f + 0.5f, false)
          }
        }, 150)


        // Example: slideOffset 0.5 gives -50 / 620 ≈ -0.081, which is passed as the percent of the
        // scrim and summary animation.
        val the_value = -1 * slideOffset * 100f / 620
        LogUtils.log("onSlide : " + (slideOffset * 100f).toString() + " / 620 -> " + the_value + " %")
        slideAnim.setPercent(the_value)
        // Progress is slideOffset / 4. For example, a fully expanded offset of 1.0 sets 0.25 of
        // the fade-in.
        please {
          animate(findViewById<FrameLayout>(R.id.bottom_sheet_checkout_edit_rounded)) toBe { alpha(1f) }
        }.setPercent(slideOffset / 400 * 100)
      }

      // Settled states are sent through appApplySheetState so user drags and programmatic changes
      // share the same visuals. Hiding the sheet closes the whole screen.
      override fun onStateChanged(bottomSheet: View, newState: Int) {

        when (newState) {
          BottomSheetBehavior.STATE_HIDDEN -> closeWithAnimation()
          BottomSheetBehavior.STATE_COLLAPSED -> appApplySheetState(PanelState.COLLAPSED)
          BottomSheetBehavior.STATE_EXPANDED -> appApplySheetState(PanelState.EXPANDED)
          else -> Unit
        }
      }
    })

    // 16 dp converted to pixels. It is used as the left, right and bottom padding, and in the
    // compact peek height.
    val sidePadding = scaleDpToPx(16f, this).toInt()

    // When topOffset is given, one is added to it; otherwise 2.5 is used. Example: at 3 px per dp,
    // sidePadding is 48 and 2.5 × 48 = 120 px is taken off the screen height.
    scaleFactor = args.topOffset?.plus(1) ?: 2.5
    bottomSheetBehavior.setGestureInsetBottomIgnored(true)

    val bottomSheetHeight: Int
    // Compact layouts peek almost the full screen height and start collapsed. Other layouts use a
    // fixed height of 450 dp without soft keys or 620 dp with them, and start expanded.
    if (SalonMainActivity.isCompactLayout(this)) {
      bottomSheetHeight = (getScreenHeight(this) - sidePadding * scaleFactor).roundToInt()
      appApplySheetState(PanelState.COLLAPSED)
    } else {
      bottomSheetHeight = scaleDpToPx(if (!hasSoftKeys(this)) 450f else 620f, this).toInt()
      appApplySheetState(PanelState.EXPANDED)
      findViewById<FrameLayout>(R.id.bottom_sheet_checkout_edit_rounded).animateCornerRadius(50f, 0f)
    }

    // Soft navigation keys get a 52 dp top padding on the content, compared with 16 dp otherwise.
    val bottomPadding = scaleDpToPx(if (hasSoftKeys(this)) 52f else 16f, this).toInt()
    bottomSheetBehavior.setPeekHeight(bottomSheetHeight)
    findViewById<LinearLayout>(R.id.content_layout).setPadding(sidePadding, bottomPadding, sidePadding, sidePadding)
  }

  /**
   * EXPANDED and COLLAPSED each set the icon, the corner radius, the summary scale, the scrim
   * alpha, the status bar style and the behaviour state together. SHRINKED only scales the summary
   * to zero and changes the icon and corners after that finishes; it leaves the behaviour state
   * alone.
   */
  private fun appApplySheetState(state: PanelState) {
    when (state) {
      PanelState.EXPANDED -> {
        findViewById<ExpandIconView>(R.id.expand_icon).setState(0, true)
        findViewById<FrameLayout>(R.id.bottom_sheet_checkout_edit_rounded).animateCornerRadius(48f, 0f)
        please(1000, AccelerateDecelerateInterpolator()) {
          animate(findViewById<ConstraintLayout>(R.id.container_summary)) toBe { scale(1f, 1f) }
          animate(findViewById<View>(R.id.touch_outside_checkout_edit)) toBe { alpha(1f) }
        }.start()
        BottomSheetBehavior.from<FrameLayout>(findViewById(R.id.bottom_sheet_checkout_edit_rounded))
          .setState(BottomSheetBehavior.STATE_EXPANDED)

        setLightStatusBar(this)
      }

      PanelState.COLLAPSED -> {
        findViewById<ExpandIconView>(R.id.expand_icon).setState(1, true)
        findViewById<FrameLayout>(R.id.bottom_sheet_checkout_edit_rounded).animateCornerRadius(0f, 48f)
        please(1000, OvershootInterpolator()) {
          animate(findViewById<FrameLayout>(R.id.bottom_sheet_checkout_edit_rounded)) toBe { alpha(1f) }
        }.start()
        please(800, AccelerateDecelerateInterpolator()) {
          animate(findViewById<ConstraintLayout>(R.id.container_summary)) toBe { scale(0.85f, 0.85f) }
          animate(findViewById<View>(R.id.touch_outside_checkout_edit)) toBe { alpha(0.8f) }
        }.start()
        clearStatusBar(this, null)
        BottomSheetBehavior.from<FrameLayout>(findViewById(R.id.bottom_sheet_checkout_edit_rounded))
          .setState(BottomSheetBehavior.STATE_COLLAPSED)
      }

      // The icon and corner changes wait for the shrink animation's end action, so they appear
      // only after the summary has disappeared.
      PanelState.SHRINKED -> {
        val shrinkAnim = please(1000, AccelerateDecelerateInterpolator()) {
          animate(findViewById<ConstraintLayout>(R.id.container_summary)) toBe { scale(0f, 0f) }
        }
        shrinkAnim.start()
        shrinkAnim.withEndAction {
          findViewById<ExpandIconView>(R.id.expand_icon)
            .setState(1, true)
          findViewById<FrameLayout>(R.id.bottom_sheet_checkout_edit_rounded)
            .animateCornerRadius(0f, 48f)
        }
      }

      else -> Unit
    }
  }

  /**
   * Works in two passes. The first sets row visibility for create, grant and edit modes. The
   * second fills the fields for ticketList or ticketListGrantMode, or for prepaidList or
   * prepaidListGrantMode. The select modes match neither branch of the second pass, so their
   * fields keep the layout defaults.
   */
  private fun initData2() {
    if (isCreateMode) {
      LogUtils.log("TicketMenuDetailActivity : initData() : Create mode " + listType.name)
      findViewById<ConstraintLayout>(R.id.delete_layout).visibility = View.GONE
    } else {

      if (listType == TicketListMode.ticketListGrantMode) {
        findViewById<ConstraintLayout>(R.id.delete_layout).visibility = View.GONE
        ticketMenu?.desc = getString(R.string.btn_Transfer_ticket_data)
        findViewById<ConstraintLayout>(R.id.name_layout).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.duration_container).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.orignial_price_layout).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.sales_price_container).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.payment_layout).visibility = View.GONE
      } else if (listType == TicketListMode.prepaidListGrantMode) {
        findViewById<ConstraintLayout>(R.id.delete_layout).visibility = View.GONE
        prepaidMenu?.desc = getString(R.string.btn_Transfer_prepaid_ticket_data)
        findViewById<ConstraintLayout>(R.id.name_layout).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.duration_container).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.orignial_price_layout).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.sales_price_container).visibility = View.VISIBLE
        findViewById<TextView>(R.id.sales_price_title).text = getString(R.string.value_remains_common)
        findViewById<ConstraintLayout>(R.id.payment_layout).visibility = View.GONE
      } else {
        findViewById<ConstraintLayout>(R.id.delete_layout).visibility = View.VISIBLE
      }

      // The listener is attached in every edit mode, but the grant modes have already hidden this
      // row.
      val mDeleteView = findViewById<ConstraintLayout>(R.id.delete_layout)

      mDeleteView.setSafeOnClickListener {
        showDeleteDialog()
      }
    }

    if (listType == TicketListMode.ticketList || listType == TicketListMode.ticketListGrantMode) {

      findViewById<ConstraintLayout>(R.id.applied_service_layout).visibility = View.GONE
      LogUtils.log("TicketMenuDetailActivity : Ticket case : ${ticketMenu?.name} -> ${ticketMenu?.original_price}")

      findViewById<TextView>(R.id.name_title_text).text = getString(R.string.title_ticket_title)
      findViewById<TextInputEditText>(R.id.name_title_edittext).setText(ticketMenu?.name ?: "")
      findViewById<ConstraintLayout>(R.id.applied_service_layout).visibility = View.GONE
      findViewById<TextInputEditText>(R.id.note_editText).setText(ticketMenu?.desc ?: "")
      // With no stored duration the label shows 0, while the picker opens at 3600. The value is
      // written only when the user confirms a pick.
      findViewById<TextView>(R.id.duration_editText).text = PopupPickerHelper(this).formatDuration(ticketMenu?.ticket_service_duration?.toInt() ?: 0)
      findViewById<ConstraintLayout>(R.id.duration_container).setSafeOnClickListener {
        val popupPickerHelper = PopupPickerHelper(this)

        popupPickerHelper.openDateHourPicker6(
          findViewById<TextView>(R.id.duration_editText),
          this.window,
          PopupPickerHelper.PickerMode.DURATION.ordinal,
          ticketMenu?.ticket_service_duration?.toInt() ?: 3600,
          object : ResultCallback {
            override fun onResult(success: Boolean, result: Any?) {
              if (success) {
                // The picker's result must be an Int; any other type throws ClassCastException
                // here.
                val duration = result as Int
                // Creates the menu on first pick in create mode, so the chosen value survives
                // until saveData reuses this same object.
                if (ticketMenu == null) {
                  ticketMenu = TicketMenu()
                }
                ticketMenu!!.ticket_service_duration = duration.toDouble()
                val popupPickerHelper = PopupPickerHelper(this@TicketMenuDetailActivity)
                findViewById<TextView>(R.id.duration_editText).text =
                  popupPickerHelper.formatDuration(ticketMenu?.ticket_service_duration?.toInt() ?: 0)
              }
            }
          })
      }

      // The label shows 10 when ticket_max_count is null, but saveData never reads this label. A
      // ticket saved without using the picker keeps whatever ticket_max_count already holds.
      findViewById<TextView>(R.id.uasge_editText).text = String.format(
        getString(R.string.value_times_s), ticketMenu?.ticket_max_count ?: 10)

      findViewById<ConstraintLayout>(R.id.usage_layout).setSafeOnClickListener {
        val popupPickerHelper = PopupPickerHelper(this)

        val max_count_callback = object : ResultCallback {
          override fun onResult(success: Boolean, result: Any?) {
            if (success) {
              val max_count = result as Int
              if (ticketMenu == null) {
                ticketMenu = TicketMenu()
              }
              ticketMenu!!.ticket_max_count = max_count
              findViewById<TextView>(R.id.uasge_editText).text = String.format(
                getString(R.string.value_times_s), ticketMenu?.ticket_max_count)
            }
          }
        }

        // Allows 1 to 100 uses, starting from the current count or 10. The same callback is passed
        // for both callback parameters.
        popupPickerHelper.openPicker(
          this,
          findViewById<TextView>(R.id.uasge_editText),
          ticketMenu?.ticket_max_count ?: 10,
          1, 100,
          getString(R.string.title_usage_occurrence),
          DisplayType.number_type, max_count_callback, max_count_callback
        )
      }

      // When no original price is stored, the optional placeholder is shown over the field.
      // Tapping it hides the placeholder and focuses the currency input.
      if (ticketMenu?.original_price == null) {
        findViewById<TextView>(R.id.orignial_price_editText_optional).visibility = View.VISIBLE

        findViewById<TextView>(R.id.orignial_price_editText_optional).setSafeOnClickListener {
          findViewById<TextView>(R.id.orignial_price_editText_optional).visibility = View.GONE
          findViewById<CurrencyEditText>(R.id.orignial_price_editText).requestFocus()
        }
      } else {
        findViewById<TextView>(R.id.orignial_price_editText_optional).visibility = View.GONE
        findViewById<CurrencyEditText>(R.id.orignial_price_editText).setValue(
          ticketMenu?.original_price?.toLong() ?: 0
        )
      }

      // Gaining focus hides the placeholder. Losing focus with rawValue 0.0 shows it again, and
      // saveData treats a visible placeholder as "no original price".
      findViewById<CurrencyEditText>(R.id.orignial_price_editText).onFocusChangeListener =
        View.OnFocusChangeListener { _, hasFocus ->
          if (hasFocus) {
            LogUtils.log("TicketMenuDetailActivity : orignial_price_editText has Focus!")

            findViewById<TextView>(R.id.orignial_price_editText_optional).visibility = View.GONE
          } else {
            LogUtils.log("TicketMenuDetailActivity : orignial_price_editText lose Focus!")
            if (findViewById<CurrencyEditText>(R.id.orignial_price_editText).rawValue == 0.0) {
              findViewById<TextView>(R.id.orignial_price_editText_optional).visibility = View.VISIBLE
            }
          }
        }

      findViewById<CurrencyEditText>(R.id.orignial_price_editText).addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        // Any non-zero amount hides the optional placeholder.
        override fun afterTextChanged(s: Editable?) {
          if (findViewById<CurrencyEditText>(R.id.orignial_price_editText).rawValue != 0.0) {
            findViewById<TextView>(R.id.orignial_price_editText_optional).visibility = View.GONE
          } else {
            if (findViewById<CurrencyEditText>(R.id.orignial_price_editText).rawValue > 1000000000.0) {
              findViewById<CurrencyEditText>(R.id.orignial_price_editText).setText(
                formatCurrency(1000000000.0).toString())
            }
          }
        }

      })

      findViewById<CurrencyEditText>(R.id.sales_price_editText).setValue(ticketMenu?.price?.toLong() ?: 0)

      // Payment is matched by the exact strings "Cash" and "Credit card", which saveData writes
      // back. Null or any other value selects the "none" radio button.
      val method = ticketMenu?.payment_method_name
      (if (method == "Cash") findViewById<RadioButton>(R.id.payment_radio_cash)
      else if (method == "Credit card")  findViewById<RadioButton>(R.id.payment_radio_creditCard)
      else findViewById<RadioButton>(R.id.payment_radio_none)).isChecked = true

      // Plain ticket editing stores the usage period as a month count. Null shows the optional
      // placeholder in the secondary colour.
      if (listType == TicketListMode.ticketList  ) {
        if (ticketMenu?.expired_in_month == null) {
          findViewById<TextView>(R.id.usage_period_editText).text = getString(R.string.title_optional)
          findViewById<TextView>(R.id.usage_period_editText).setTextColor(
            getCompatColor(
              R.color.secondaryTextColor
            )
          )
        } else {
          findViewById<TextView>(R.id.usage_period_editText).setTextColor(
            getCompatColor(
              R.color.bornBlack
            )
          )
          findViewById<TextView>(R.id.usage_period_editText).text = String.format(
            getString(R.string.date_symbol_short_d_month),
            ticketMenu?.expired_in_month ?: 12
          )
        }
        // The month picker runs from 1 to 100 and starts at the stored count or 12. The first
        // callback stores the chosen count. The second clears it to null and restores the
        // placeholder, which saveData then also reads as null.
        findViewById<ConstraintLayout>(R.id.usage_period_layout).setSafeOnClickListener {
          val popupPickerHelper = PopupPickerHelper(this)
          popupPickerHelper.openPicker(
            this,
            it,
            ticketMenu?.expired_in_month ?: 12,
            1, 100,
            getString(R.string.title_usage_period),
            DisplayType.month_type, object : ResultCallback {
              override fun onResult(success: Boolean, result: Any?) {
                if (success) {
                  val month = result as Int
                  if (ticketMenu == null) {
                    ticketMenu = TicketMenu()
                  }
                  ticketMenu!!.expired_in_month = month
                  findViewById<TextView>(R.id.usage_period_editText).text = String.format(
                    getString(R.string.date_symbol_short_d_month),
                    ticketMenu?.expired_in_month ?: 1
                  )
                }
              }
            }, object : ResultCallback {
              override fun onResult(success: Boolean, result: Any?) {
                if (success) {
                  if (ticketMenu == null) {
                    ticketMenu = TicketMenu()
                  }
                  ticketMenu!!.expired_in_month = null
                  findViewById<TextView>(R.id.usage_period_editText).text = getString(R.string.title_optional)
                  findViewById<TextView>(R.id.usage_period_editText).setTextColor(
                    getCompatColor(
                      R.color.secondaryTextColor
                    )
                  )
                }
              }
            })
        }
      } else if (listType == TicketListMode.ticketListGrantMode) {

        // Start value for the date picker below. The click lambda captures this local, so its
        // value at setup time is where the picker opens.
        var grantPeriodTimestamp = 0.0

        if (ticketMenu?.expired_in_month == null) {
          findViewById<TextView>(R.id.usage_period_editText).text = getString(R.string.title_optional)
          findViewById<TextView>(R.id.usage_period_editText).setTextColor(
            getCompatColor(
              R.color.secondaryTextColor
            )
          )
          val dateFormatter = DateFormatter2()
          // With no expiry months the picker opens at now + 7889229.0, which is 3 × 2629743.0.
          // expiredAt itself stays null until a date is picked.
          grantPeriodTimestamp = dateFormatter.nowSeconds + 7889229.0
        } else {
          val dateFormatter = DateFormatter2()

          // Example: expired_in_month 6 gives nowSeconds + 15778458.0. The result becomes both the
          // shown date and the picker's starting point.
          expiredAt =
            dateFormatter.nowSeconds + (ticketMenu?.expired_in_month ?: 0) * 2629743.0
          grantPeriodTimestamp = expiredAt!!

          findViewById<TextView>(R.id.usage_period_editText).setTextColor(
            getCompatColor(
              R.color.bornBlack
            )
          )

          findViewById<TextView>(R.id.usage_period_editText).text =
            formatDateWithPattern(expiredAt!!, "yyyy-MM-dd")
        }

        findViewById<ConstraintLayout>(R.id.usage_period_layout).setSafeOnClickListener {
          val popupPickerHelper = PopupPickerHelper(this)
          popupPickerHelper.openDateHourMinPicker2(
            it,
            this.window,
            grantPeriodTimestamp,
            object : ResultCallback {
              override fun onResult(success: Boolean, result: Any?) {
                if (success) {

                  // The picked value is stored for submitGrant and shown as yyyy-MM-dd.
                  expiredAt = result as Double

                  findViewById<TextView>(R.id.usage_period_editText).text =
                    formatDateWithPattern(expiredAt!!, "yyyy-MM-dd")
                }
              }
            })
        }
      }
    } else if (listType == TicketListMode.prepaidList || listType == TicketListMode.prepaidListGrantMode) {

      findViewById<ConstraintLayout>(R.id.applied_service_layout).visibility = View.GONE

      findViewById<TextView>(R.id.name_title_text).text = getString(R.string.title_prepaid_title)


      LogUtils.log(
        "TicketMenuDetailActivity : PrepaidMenu case : " + prepaidMenu?.name + " -> " + prepaidMenu?.prepaid_balance_price)

      findViewById<TextView>(R.id.name_title_text).text = getString(R.string.title_prepaid_title)
      findViewById<TextInputEditText>(R.id.name_title_edittext).setText(prepaidMenu?.name ?: "")

      // Prepaid menus have no duration or usage count. The original price field is relabelled as
      // the redeem price and holds prepaid_balance_price.
      findViewById<TextView>(R.id.uasge_editText).visibility = View.GONE
      findViewById<ConstraintLayout>(R.id.duration_container).visibility = View.GONE
      findViewById<ConstraintLayout>(R.id.usage_layout).visibility = View.GONE

      findViewById<TextView>(R.id.orignial_price_title).text = getString(R.string.title_redeem_price)

      // Unlike the ticket branch, the placeholder depends on whether a prepaid menu was passed at
      // all, not on whether the amount is null.
      if (prepaidMenu == null) {
        findViewById<TextView>(R.id.orignial_price_editText_optional).visibility = View.VISIBLE

        findViewById<TextView>(R.id.orignial_price_editText_optional).setSafeOnClickListener {
          findViewById<TextView>(R.id.orignial_price_editText_optional).visibility = View.GONE
          findViewById<CurrencyEditText>(R.id.orignial_price_editText).requestFocus()
        }
      } else {
        findViewById<TextView>(R.id.orignial_price_editText_optional).visibility = View.GONE
        findViewById<CurrencyEditText>(R.id.orignial_price_editText).setValue(
          prepaidMenu?.prepaid_balance_price?.toLong() ?: 0
        )
      }

      // Losing focus does not bring the placeholder back here. saveData copies this field into
      // prepaid_balance_price without checking the placeholder.
      findViewById<CurrencyEditText>(R.id.orignial_price_editText).onFocusChangeListener =
        View.OnFocusChangeListener { _, hasFocus ->
          if (hasFocus) {
            LogUtils.log("TicketMenuDetailActivity : orignial_price_editText has Focus!")

            findViewById<TextView>(R.id.orignial_price_editText_optional).visibility = View.GONE
          } else {
            LogUtils.log("TicketMenuDetailActivity : orignial_price_editText lose Focus!")

          }
        }

      // The grant mode shows the remaining balance in the sales field, while other prepaid modes
      // show the sale price. A null value shows 0.
      findViewById<CurrencyEditText>(R.id.sales_price_editText).setValue((if (listType == TicketListMode.prepaidListGrantMode) prepaidMenu?.prepaid_balance_price else prepaidMenu?.price)?.toLong() ?: 0)

      val method = prepaidMenu?.payment_method_name
      (if (method == "Cash") findViewById<RadioButton>(R.id.payment_radio_cash)
      else if (method == "Credit card") findViewById<RadioButton>(R.id.payment_radio_creditCard)
      else findViewById<RadioButton>(R.id.payment_radio_none)).isChecked = true

      findViewById<TextInputEditText>(R.id.note_editText).setText(prepaidMenu?.desc ?: "")

      // Same month-count picker as the ticket branch, but it writes to prepaidMenu.
      if (listType == TicketListMode.prepaidList) {

        if (prepaidMenu?.expired_in_month == null) {
          findViewById<TextView>(R.id.usage_period_editText).text = getString(R.string.title_optional)
          findViewById<TextView>(R.id.usage_period_editText).setTextColor(
            getCompatColor(R.color.secondaryTextColor)
          )
        } else {
          findViewById<TextView>(R.id.usage_period_editText).text =
            String.format(
              getString(R.string.date_symbol_short_d_month),
              prepaidMenu?.expired_in_month ?: 12
            )
          findViewById<TextView>(R.id.usage_period_editText).setTextColor(getCompatColor(R.color.bornBlack))
        }

        findViewById<ConstraintLayout>(R.id.usage_period_layout).setSafeOnClickListener {
          val popupPickerHelper = PopupPickerHelper(this)

          popupPickerHelper.openPicker(
            this,
            findViewById<TextView>(R.id.usage_period_editText),
            prepaidMenu?.expired_in_month ?: 12, 1, 100,
            getString(R.string.title_usage_period),
            DisplayType.month_type, object : ResultCallback {
              override fun onResult(success: Boolean, result: Any?) {
                if (success) {
                  val month = result as Int
                  if (prepaidMenu == null) {
                    prepaidMenu = PrepaidMenu()
                  }
                  prepaidMenu!!.expired_in_month = month
                  findViewById<TextView>(R.id.usage_period_editText).text =
                    String.format(
                      getString(R.string.date_symbol_short_d_month),
                      prepaidMenu?.expired_in_month ?: 12
                    )
                }
              }
            }, object : ResultCallback {
              override fun onResult(success: Boolean, result: Any?) {
                if (success) {
                  // The cast only checks the result type; the value is not used.
                  result as Int
                  if (prepaidMenu == null) {
                    prepaidMenu = PrepaidMenu()
                  }
                  if (ticketMenu?.expired_in_month != null) {
                    ticketMenu!!.expired_in_month = null
                  }

                  // Restoring the placeholder text is what makes saveData null
                  // prepaidMenu.expired_in_month at save time.
                  findViewById<TextView>(R.id.usage_period_editText).text = getString(R.string.title_optional)
                  findViewById<TextView>(R.id.usage_period_editText).setTextColor(
                    getCompatColor(
                      R.color.secondaryTextColor
                    )
                  )
                }
              }
            })
        }
      } else if (listType == TicketListMode.prepaidListGrantMode) {

        if (prepaidMenu?.expired_in_month == null) {
          findViewById<TextView>(R.id.usage_period_editText).text = getString(R.string.title_optional)
          findViewById<TextView>(R.id.usage_period_editText).setTextColor(
            getCompatColor(
              R.color.secondaryTextColor
            )
          )
        } else {

          val dateFormatter = DateFormatter2()

          // Example: 2 months gives nowSeconds + 5259486.0.
          expiredAt =
            dateFormatter.nowSeconds + (prepaidMenu?.expired_in_month ?: 0) * 2629743.0

          findViewById<TextView>(R.id.usage_period_editText).setTextColor(
            getCompatColor(
              R.color.bornBlack
            )
          )
          findViewById<TextView>(R.id.usage_period_editText).text =
            formatDateWithPattern(expiredAt!!, "yyyy-MM-dd")
        }

        // Unlike the ticket grant branch, this passes the current expiredAt at click time, so
        // reopening starts from the last picked date.
        findViewById<ConstraintLayout>(R.id.usage_period_layout).setSafeOnClickListener {
          val popupPickerHelper = PopupPickerHelper(this)
          popupPickerHelper.openDateHourMinPicker2(
            it,
            this.window,
            expiredAt,
            object : ResultCallback {
              override fun onResult(success: Boolean, result: Any?) {
                if (success) {
                  expiredAt = result as Double
                  findViewById<TextView>(R.id.usage_period_editText).text =
                    formatDateWithPattern(expiredAt!!, "yyyy-MM-dd")
                }
              }
            })
        }
      }
    }

    // Title styling is applied in every mode, including the modes whose fields were left unfilled.
    TextStyler(null, null, findViewById<TextView>(R.id.name_title_text))
    TextStyler(null, null, findViewById<TextView>(R.id.durationTitle))
    TextStyler(null, null, findViewById<TextView>(R.id.usage_title))
    TextStyler(null, null, findViewById<TextView>(R.id.orignial_price_title))
    TextStyler(null, null, findViewById<TextView>(R.id.sales_price_title))
    TextStyler(null, null, findViewById<TextView>(R.id.payment_title))
    TextStyler(null, null, findViewById<TextView>(R.id.usage_period_title))
    TextStyler(null, null, findViewById<TextView>(R.id.note_title))
  }

  /**
   * Validates the trimmed name, copies the form into ticketMenu or prepaidMenu, then sends an
   * edited grant-mode menu to submitGrant and every other case to submitWrite. An empty or
   * whitespace-only name stops the save and returns focus to the name field.
   */
  private fun saveData() {

      val nameText = findViewById<TextInputEditText>(R.id.name_title_edittext).text?.trim()
      if (nameText.isNullOrEmpty()) {
        showToast(getString(R.string.msg_Enter_name))
        findViewById<TextInputEditText>(R.id.name_title_edittext).requestFocus()
        return
      }

      // The same four ticket modes as setupTitle. The menu is created here if no picker has
      // created it yet.
      if (listType == TicketListMode.ticketList || listType == TicketListMode.ticketListSelectModeSub || listType == TicketListMode.ticketListGrantMode || listType == TicketListMode.ticketListSelectMode) {

        if (ticketMenu == null) {
          ticketMenu = TicketMenu()
        }

        // Both timestamps get the current epoch seconds on every save, updates included. Integer
        // division drops the milliseconds, so 12345678 ms becomes 12345.0.
        ticketMenu!!.created_at = (System.currentTimeMillis() / 1000).toDouble()
        ticketMenu!!.updated_at = (System.currentTimeMillis() / 1000).toDouble()

        ticketMenu!!.salon_key = App.currentSalonPair.key

        ticketMenu!!.is_activated = true

        // The placeholder text is the signal for "no usage period". Comparing against the label
        // also catches a period cleared through the picker.
        if (findViewById<TextView>(R.id.usage_period_editText).text == getString(R.string.title_optional)) {
          ticketMenu!!.expired_in_month = null
        }

        ticketMenu!!.name = "${findViewById<TextInputEditText>(R.id.name_title_edittext).text?.trim()}"


        // The emptiness check uses the untrimmed text. A note of only spaces therefore becomes ""
        // instead of null.
        if (findViewById<TextInputEditText>(R.id.note_editText).text.isNullOrEmpty()) {
          ticketMenu!!.desc = null
        } else {
          ticketMenu!!.desc = "${findViewById<TextInputEditText>(R.id.note_editText).text?.trim()}"
        }


        // The original price is stored as null when the placeholder is showing or the amount is
        // 0.0; otherwise rawValue is stored.
        if (findViewById<TextView>(R.id.orignial_price_editText_optional).visibility == View.VISIBLE || findViewById<CurrencyEditText>(
            R.id.orignial_price_editText).rawValue == 0.0) {
          ticketMenu!!.original_price = null
        } else {
          ticketMenu!!.original_price = findViewById<CurrencyEditText>(R.id.orignial_price_editText).rawValue
        }

        ticketMenu!!.price = findViewById<CurrencyEditText>(R.id.sales_price_editText).rawValue

        // Writes back the same literals that initData2 matches. No selection gives null.
        if (findViewById<RadioButton>(R.id.payment_radio_cash).isChecked) {
          ticketMenu!!.payment_method_name = "Cash"
        } else if (findViewById<RadioButton>(R.id.payment_radio_creditCard).isChecked) {
          ticketMenu!!.payment_method_name = "Credit card"
        } else {
          ticketMenu!!.payment_method_name = null
        }
      } else if (listType == TicketListMode.prepaidList || listType == TicketListMode.prepaidListSelectModeSub || listType == TicketListMode.prepaidListGrantMode || listType == TicketListMode.prepaidListSelectMode) {

        if (prepaidMenu == null) {
          prepaidMenu = PrepaidMenu()
        }

        prepaidMenu!!.created_at = (System.currentTimeMillis() / 1000).toDouble()
        prepaidMenu!!.updated_at = (System.currentTimeMillis() / 1000).toDouble()

        prepaidMenu!!.salon_key = App.currentSalonPair.key

        prepaidMenu!!.is_activated = true

        if (findViewById<TextView>(R.id.usage_period_editText).text == getString(R.string.title_optional)) {
          prepaidMenu!!.expired_in_month = null
        }

        // The !! relies on the name check at the top of saveData having seen non-empty text in
        // this same field.
        prepaidMenu!!.name = findViewById<TextInputEditText>(R.id.name_title_edittext).text!!.trim().toString()

        if (findViewById<TextInputEditText>(R.id.note_editText).text.isNullOrEmpty()) {
          prepaidMenu!!.desc = null
        } else {
          prepaidMenu!!.desc = findViewById<TextInputEditText>(R.id.note_editText).text!!.trim().toString()
        }

        // The redeem-price field is stored as the prepaid balance, including 0.0.
        prepaidMenu!!.prepaid_balance_price = findViewById<CurrencyEditText>(R.id.orignial_price_editText).rawValue

        prepaidMenu!!.price = findViewById<CurrencyEditText>(R.id.sales_price_editText).rawValue

        if (findViewById<RadioButton>(R.id.payment_radio_cash).isChecked) {
          prepaidMenu!!.payment_method_name = "Cash"
        } else if (findViewById<RadioButton>(R.id.payment_radio_creditCard).isChecked) {
          prepaidMenu!!.payment_method_name = "Credit card"
        } else {
          prepaidMenu!!.payment_method_name = null
        }
      }

      // Create mode always writes with create. Edit mode writes with update, except that the grant
      // modes hand off to submitGrant and skip the menu write.
      var requestType = WriteAction.create
      if (isCreateMode) {
        LogUtils.log("TicketMenuDetailActivity : initData() : Create mode " + listType.name)
        findViewById<ConstraintLayout>(R.id.delete_layout).visibility = View.GONE
      } else {
        LogUtils.log("TicketMenuDetailActivity : initData() : Edit mode " + listType.name)
        requestType = WriteAction.update
        if (listType == TicketListMode.ticketListGrantMode || listType == TicketListMode.prepaidListGrantMode) {
          submitGrant(listType)
          return
        }
      }

      submitWrite(requestType)
  }

  /**
   * A bottom-sheet confirmation whose Delete button sends WriteAction.delete through submitWrite.
   * Cancel only dismisses it. lifecycleOwner links the dialog to this activity's lifecycle.
   */
  private fun showDeleteDialog() {
    val dialog = MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT))
    setTheme(R.style.AppTheme_Custom)
    dialog.cornerRadius(res = R.dimen.bottom_sheet_corner_radius)
    dialog.title(R.string.msg_Sure_delete)
    dialog.negativeButton(R.string.btn_Cancel) { d -> d.dismiss() }
    dialog.positiveButton(R.string.btn_Delete) { submitWrite(WriteAction.delete) }
    dialog.lifecycleOwner(this)
    dialog.show()
    dialog.show()
  }

  /**
   * Builds a ticket or prepaid write request with the author, salon key, action name and menu
   * object. It then calls callWriteSalonMenu, finishes with RESULT_OK on success and re-enables
   * the Progress view on failure.
   */
  private fun submitWrite(requestType: WriteAction) {
    val cs = findViewById<ConstraintLayout>(R.id.Progress)
    cs.isEnabled = false

    val data: Any
    // Ticket modes build a ticket request. Every other mode builds a prepaid request.
    if (listType == TicketListMode.ticketList || listType == TicketListMode.ticketListSelectModeSub || listType == TicketListMode.ticketListGrantMode || listType == TicketListMode.ticketListSelectMode) {
      LogUtils.log("TicketMenuDetailActivity : mTicketMenu payment_method_name : ${ticketMenu?.payment_method_name}")

      val callWriteSalonTicketMenuReq = CallWriteSalonTicketMenuReq()
      callWriteSalonTicketMenuReq.author_employee_key = App.currentEmployee.key
      callWriteSalonTicketMenuReq.request_type = requestType.name
      callWriteSalonTicketMenuReq.salon_key = App.currentSalonPair.key
      callWriteSalonTicketMenuReq.ticket_menu = ticketMenu


      // An existing non-blank key is reused, so update and delete target that record. Otherwise a
      // new key is generated with push() on the ticket menus reference.
      if (ticketMenu?.key.isNullOrBlank() == false) {
        ticketMenu?.key?.let { callWriteSalonTicketMenuReq.ticket_menu_key = it }
      } else {
        val dataService = DataService()
        val mTicketMenusGetter = dataService.salonTicketMenusGetter()
        val mTicketMenuRef = mTicketMenusGetter?.push()
        val mTicketMenuKey = mTicketMenuRef?.key

        if (!mTicketMenuKey.isNullOrEmpty()) {
          callWriteSalonTicketMenuReq.ticket_menu_key = mTicketMenuKey
        } else {
          showToast("TicketMenuKey failed.")
        }
      }

      data = callWriteSalonTicketMenuReq
    } else {
      val callWriteSalonPrepaidMenuReq = CallWriteSalonPrepaidMenuReq()
      callWriteSalonPrepaidMenuReq.author_employee_key = App.currentEmployee.key
      callWriteSalonPrepaidMenuReq.request_type = requestType.name
      callWriteSalonPrepaidMenuReq.salon_key = App.currentSalonPair.key
      callWriteSalonPrepaidMenuReq.prepaid_menu = prepaidMenu


      // Same key rule as the ticket branch, but the reference comes from prepaidMenuRef for the
      // current salon key.
      if (prepaidMenu?.key.isNullOrBlank() == false) {
        prepaidMenu?.key?.let { callWriteSalonPrepaidMenuReq.prepaid_menu_key = it }
      } else {
        val dataService = DataService()
        val mPrepaidMenusGetter = dataService.prepaidMenuRef(callWriteSalonPrepaidMenuReq.salon_key)
        val mTicketMenuRef = mPrepaidMenusGetter?.push()
        val mTicketMenuKey = mTicketMenuRef?.key

        if (!mTicketMenuKey.isNullOrEmpty()) {
          callWriteSalonPrepaidMenuReq.prepaid_menu_key = mTicketMenuKey
        } else {
          showToast("PrepaidMenuKey failed.")
        }
      }

      data = callWriteSalonPrepaidMenuReq
    }

    val callFunction = CloudFunctionCaller(this)

    callFunction.callWriteSalonMenu(
      this, findViewById(R.id.Progress),
      listType, data, object : ResultCallback {
        // On success the result must be a String, or the cast throws. The Progress view is
        // re-enabled only on failure, because success finishes the activity.
        override fun onResult(success: Boolean, result: Any?) {
          if (success) {
            val data = result as String
            LogUtils.log("TicketMenuDetailActivity : callFunc : Result : $data")
            setResult(RESULT_OK)
            finish()
          } else {
            val dialog = findViewById<ConstraintLayout>(R.id.Progress)
            dialog.isEnabled = true
          }
        }
      })
  }

  /**
   * Builds a grant request for the customer and menu keys taken from the launch args. The customer
   * key and the matching menu key must be non-empty; otherwise a toast is shown and nothing is
   * sent.
   */
  private fun submitGrant(listType: TicketListMode) {
    val cs =  findViewById<ConstraintLayout>(R.id.Progress)
    cs.isEnabled = false

    val customerKey = args.customer?.key
    if (customerKey.isNullOrEmpty()) {
      showToast("Customer Key is absent")
      return
    }

    val data: Any
    if (listType == TicketListMode.ticketListGrantMode) {
      val ticketMenuKey = args.ticketMenu?.key
      if (ticketMenuKey.isNullOrEmpty()) {
        showToast("Ticket Menu Key is absent")
        return
      }

      val callGrantTicketReq = CallGrantTicketReq()
      callGrantTicketReq.salon_key = App.currentSalonPair.key
      callGrantTicketReq.author_employee_key = App.currentEmployee.key
      // Both keys were checked non-empty above, so the !! operators here do not fail.
      callGrantTicketReq.customer_key = args.customer?.key!!
      callGrantTicketReq.ticket_menu_key = args.ticketMenu?.key!!
      // The count and expiry come from the edited copy and expiredAt, so values picked on this
      // screen are sent instead of the stored menu's values.
      callGrantTicketReq.max_count = ticketMenu?.ticket_max_count
      callGrantTicketReq.expired_at = expiredAt
      LogUtils.log("grantPeriodTimestamp() : grantPeriodTimestamp : ${expiredAt}")
      // The note is sent untrimmed as a String. In this mode it starts as the transfer message
      // that initData2 placed in desc.
      callGrantTicketReq.annotation = "${findViewById<TextInputEditText>(R.id.note_editText).text}"

      data = callGrantTicketReq
    } else {
      val prepaidMenuKey = args.prepaidMenu?.key
      if (prepaidMenuKey.isNullOrEmpty()) {
        showToast("Prepaid Menu Key is absent")
        return
      }

      val callGrantPrepaidReq = CallGrantPrepaidReq()
      callGrantPrepaidReq.salon_key = App.currentSalonPair.key
      callGrantPrepaidReq.author_employee_key = App.currentEmployee.key
      callGrantPrepaidReq.customer_key = args.customer?.key!!
      callGrantPrepaidReq.prepaid_menu_key = args.prepaidMenu?.key!!
      // The granted balance is whatever the sales field holds, initially prepaid_balance_price.
      callGrantPrepaidReq.balance_price = findViewById<CurrencyEditText>(R.id.sales_price_editText).rawValue
      callGrantPrepaidReq.expired_at = expiredAt
      callGrantPrepaidReq.annotation = "${findViewById<TextInputEditText>(R.id.note_editText).text}"
      LogUtils.log("grantPeriodTimestamp() : grantPeriodTimestamp : Prepaid : ${expiredAt}")

      data = callGrantPrepaidReq
    }

    // Same completion handling as submitWrite: RESULT_OK and finish on success, re-enable Progress
    // on failure.
    val mCloudFunctionCaller = CloudFunctionCaller(this)
    mCloudFunctionCaller.callGrantPrepaidOrTicket(
      this, findViewById(R.id.Progress),
      data, object : ResultCallback {
        override fun onResult(success: Boolean, result: Any?) {
          if (success) {
            val data = result as String
            LogUtils.log("TicketMenuDetailActivity : grantFunc : Result : $data")
            setResult(RESULT_OK)
            finish()
          } else {
            val dialog = findViewById<ConstraintLayout>(R.id.Progress)
            dialog.isEnabled = true
          }
        }
      })
  }
}
