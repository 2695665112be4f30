/*
 * Shows ticket menus or prepaid menus for the current salon in a bottom sheet, filled live from
 * Firebase Realtime Database, and sends a tapped item to a cart, detail or grant screen depending
 * on the list mode. onCreate reads the mode and customer from the intent arguments, builds the
 * adapter over the shared items and itemsByKey collections, and sets up the toolbar and sheet.
 * onResume attaches the database listener, which refills both collections in place and notifies
 * the adapter. Sheet drags and state changes drive animations of the icon, corners, summary
 * container and dim overlay, and hiding the sheet closes the screen.
 */
package com.lorbefen.android.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.OvershootInterpolator
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.model.Customer
import com.lorbefen.android.model.PrepaidMenu
import com.lorbefen.android.model.Salon
import com.lorbefen.android.model.TicketMenu
import com.lorbefen.android.ui.SalonMainActivity
import com.lorbefen.android.ui.adapter.TicketAdapter
import com.lorbefen.android.utils.ActivityTransitions
import com.lorbefen.android.utils.FontWeight
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.PanelState
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.TicketListMode
import com.lorbefen.android.utils.TicketListMode.*
import com.lorbefen.android.utils.TicketMenuDetailActivityArgs
import com.lorbefen.android.utils.TicketPrepaidCartActivityArgs
import com.lorbefen.android.utils.TicketPrepaidListActivityArgs
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.setSafeOnClickListener
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import kotlinx.android.synthetic.main.activity_ticket_list.*
import kotlin.math.roundToInt

/**
 * Registered as the adapter's item listener in onCreate, so taps on rows arrive in onItemAction.
 */
class TicketListActivity : BaseActivity(), TicketAdapter.TicketItemListener {

    /**
     * Reference and listener that subscribeToMenus attaches for the menu kind chosen by listType;
     * both are kept so unsubscribeListeners can detach the same pair.
     */
    private var ticketQuery: DatabaseReference? = null
    private var ticketListener: ValueEventListener? = null
    private var prepaidQuery: DatabaseReference? = null
    private var prepaidListener: ValueEventListener? = null
    private lateinit var mAdapter: TicketAdapter
    /**
     * Latest slideOffset from onSlide; the delayed runnable reads it 150 ms later to compare
     * against the offset captured when it was posted.
     */
    private var sheetOffset = 0f
    /**
     * Multiplier of the 16dp padding used for the phone peek height, also forwarded to the next
     * screens as their collapsed padding.
     */
    private var ratio = 0.0
    private var customer: Customer? = null

    private var salon = Salon()
    /**
     * Shared by reference with TicketAdapter, so they are cleared and refilled in place rather
     * than reassigned, or the adapter would keep showing the old instances.
     */
    var items = ArrayList<Any>()
    var itemsByKey = HashMap<String, Any>()
    /**
     * Only a default until onCreate replaces it with args.type.
     */
    var listType = prepaidList

    /**
     * Lazy, so the intent is parsed on first use from onCreate onward.
     */
    private val args: TicketPrepaidListActivityArgs by lazy { TicketPrepaidListActivityArgs.fromIntent(intent) }

    /**
     * Detaches any earlier listener first, so calling this on every onResume does not stack
     * duplicate listeners on the same reference.
     */
    private fun subscribeToMenus() {
        unsubscribeListeners()
        when (listType) {
            ticketList, ticketListSelectMode, ticketListSelectModeSub, ticketListGrantMode -> {
                ticketQuery = DataService().getTicketMenusRef()
            }
            prepaidList, prepaidListSelectMode, prepaidListSelectModeSub, prepaidListGrantMode -> {
                // Prepaid menus are looked up under the salon key, so salon must be set in
                // onCreate before onResume calls this.
                ticketQuery = DataService().getPrepaidMenusRef(salon.key)
            }
            else -> {
            }
        }
        // Builds the listener only when a reference exists and attaches it immediately; it fires
        // once with current data and again on each change. With no reference, ticketListener
        // becomes null.
        ticketListener = ticketQuery?.let { query ->
            object : ValueEventListener {
                // A cancelled read is ignored, so the list keeps whatever it last showed.
                override fun onCancelled(p0: DatabaseError) {}

                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // Clear the lists
                    items.clear()
                    itemsByKey.clear()
                    // An empty snapshot shows the empty-state view and leaves both collections
                    // empty; the adapter is still notified below, so old rows disappear.
                    if (dataSnapshot.childrenCount == 0L) {
                        noItem.visibility = View.VISIBLE
                    } else {
                        noItem.visibility = View.GONE

                        // Each child is converted to the model that matches listType; a null
                        // conversion adds nothing, and a child that throws is skipped while the
                        // loop goes on. Because items.add runs before key!!, a converted item with
                        // a null key lands in items but not in itemsByKey.
                        for (itemSnapshot in dataSnapshot.children) {
                            try {
                                when (listType) {
                                    ticketList, ticketListSelectMode, ticketListSelectModeSub, ticketListGrantMode -> {
                                        FireModelConverter.fromSnapshot(itemSnapshot, TicketMenu::class.java)
                                            ?.apply {
                                                items.add(this)
                                                itemsByKey.put(key!!, this)
                                            }
                                    }
                                    prepaidList, prepaidListSelectMode, prepaidListSelectModeSub, prepaidListGrantMode -> {
                                        FireModelConverter.fromSnapshot(itemSnapshot, PrepaidMenu::class.java)
                                            ?.apply {
                                                items.add(this)
                                                itemsByKey.put(key!!, this)
                                            }
                                    }
                                    else -> {
                                    }
                                }
                            } catch (e: Exception) {
                            }
                        }
                    }
                    // Runs on every change, including the empty case, after both collections are
                    // complete.
                    mAdapter.notifyDataSetChanged()
                }
            }.also { query.addValueEventListener(it) }
        }
    }

    private fun setupBottomSheet() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // setOnScrollChangeListener on a View needs API 23, hence the guard; the toolbar is
            // marked selected whenever the list can still scroll up, that is, when it is not at
            // the top.
            ticketPrepaidList.setOnScrollChangeListener { _, _, _, _, _ -> container_toolbar.isSelected = ticketPrepaidList.canScrollVertically(-1) }
        }

        BottomSheetBehavior.from(bottom_sheet_checkout_edit_rounded).setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // Rebuilt on each slide event: fades the overlay to 0 and moves the summary to 200
                // below its parent's bottom, and setPercent below picks a point along that path.
                val dimAnimation = com.github.florent37.kotlin.pleaseanimate.please {
                    animate(touch_outside_checkout_edit).toBe{ alpha(0f) }
                    animate(container_summary).toBe{ bottomOfItsParent(-200f) }
                }

                sheetOffset = slideOffset
                // After 150 ms, the difference between the newest offset and the one captured
                // here, times 10 and clamped to [-1, 1], sets the icon fraction. For example, a
                // move from 0.30 to 0.25 gives (0.25 - 0.30) * 10 = -0.5 and a fraction of 0.25.
                // This only applies while the sheet is still in state 1, BottomSheetBehavior's
                // dragging state.
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        var normalizedSlide = (sheetOffset - slideOffset) * 10
                        normalizedSlide = if (normalizedSlide > 1) 1f else normalizedSlide
                        normalizedSlide = if (normalizedSlide < -1) -1f else normalizedSlide
                        if (BottomSheetBehavior.from(bottom_sheet_checkout_edit_rounded).state == 1) {
                            ivIconOpenMenuDialog.setFraction(.5f + .5f * normalizedSlide, false)
                        }
                    }
                }, 150)

                // Slide offsets run from -1 (hidden) through 0 (collapsed) to 1 (expanded), so
                // only the collapsed-to-hidden range gives a positive percent; for example -0.5
                // gives 50 / 620, about 8.06 percent.
                dimAnimation.setPercent(-1 * slideOffset * 100 / 620)

                com.github.florent37.kotlin.pleaseanimate.please {
                    animate(bottom_sheet_checkout_edit_rounded).toBe{
                        translationY(0f)
                        translationX(0f)
                        translationZ(0f)
                    }
                }.setPercent(slideOffset / 400 * 100)
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Dragging the sheet hidden closes the screen; expanded and collapsed are mirrored
                // into setSheetState, and other states are ignored.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    closeTicketList()
                } else {
                    when (newState) {
                        BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.STATE_COLLAPSED -> setSheetState(if (newState == BottomSheetBehavior.STATE_EXPANDED) PanelState.EXPANDED else PanelState.COLLAPSED)
                    }
                }
            }
        })

        val padding = ViewUtils.scaleDpToPx(16f, this).toInt()
        val behavior = BottomSheetBehavior.from(bottom_sheet_checkout_edit_rounded)
        // A null collapsedPadding gives 2.5; otherwise it is the value plus one, for example 1.5
        // becomes 2.5.
        ratio = args.collapsedPadding?.plus(1) ?: 2.5
        val sheetPeekHeight: Int

        if (SalonMainActivity.Companion.isPhone(this)) {
            // Phone peek height is the screen height minus ratio times the 16dp padding; for
            // example, at 3x density the padding is 48 px, so a 2000 px screen with ratio 2.5
            // peeks at 2000 - 120 = 1880.
            sheetPeekHeight = (ViewUtils.getScreenHeight(this) - padding * ratio).roundToInt()
            setSheetState(PanelState.COLLAPSED)
        } else {
            // Tablets use a fixed peek of 450dp, or 620dp when the device has soft keys, and start
            // expanded.
            sheetPeekHeight = ViewUtils.scaleDpToPx(if (!ViewUtils.hasSoftKeys(this)) 450f else 620f, this).toInt()
            setSheetState(PanelState.EXPANDED)
            ViewUtils.animateCornerRadius(bottom_sheet_checkout_edit_rounded, 50f, 0f)
        }

        // Hideable, so a downward drag can reach STATE_HIDDEN and close the screen through
        // onStateChanged.
        behavior.isHideable = true

        // Soft keys get a 52dp top inset instead of 16dp for the list content.
        val expandedPadding = ViewUtils.scaleDpToPx(if (ViewUtils.hasSoftKeys(this)) 52f else 16f, this).toInt()
        behavior.peekHeight = sheetPeekHeight
        llTicketListContent.setPadding(padding, expandedPadding, padding, padding)
    }

    override fun onItemAction(v: View, position: Int, data: Any) {
        LogUtils.log("TicketListActivity : onItemClickedListener : position:$position : mListType: ${listType.name}")

        // On phones the sheet collapses before any next screen opens.
        if (SalonMainActivity.Companion.isPhone(this)) setSheetState(PanelState.COLLAPSED)

        when (listType) {

            // Select modes wrap the tapped item in a one-entry map keyed by its key. The Sub
            // variants return that map to the caller and close, while the others open the cart.
            ticketListSelectMode, ticketListSelectModeSub, prepaidListSelectMode, prepaidListSelectModeSub -> {

                val args: TicketPrepaidCartActivityArgs

                if (data is TicketMenu) {
                    val selectMenusMap = HashMap<String, TicketMenu>()
                    selectMenusMap[data.key!!] = data

                    if (listType == ticketListSelectModeSub) {
                        Intent().apply {
                            // The map travels as a Serializable extra under a fixed key the caller
                            // reads back; only a tapped TicketMenu or PrepaidMenu gets here, and
                            // any other data type returns without action.
                            putExtra("INTENT_TICKET_MENUS", selectMenusMap)
                            setResult(Activity.RESULT_OK, this)
                        }
                        closeTicketList()
                        return
                    }

                    args = TicketPrepaidCartActivityArgs(
                            selectMenusMap,
                            null,
                            null,
                            App.getLoggedEmployeePair().employee,
                            customer,
                            ratio
                    )
                } else if (data is PrepaidMenu) {
                    val selectMenusMap = HashMap<String, PrepaidMenu>()
                    selectMenusMap[data.key!!] = data

                    if (listType == prepaidListSelectModeSub) {
                        Intent().apply {
                            putExtra("INTENT_PREPAID_MENUS", selectMenusMap)
                            setResult(Activity.RESULT_OK, this)
                        }
                        closeTicketList()
                        return
                    }

                    args = TicketPrepaidCartActivityArgs(
                            null,
                            selectMenusMap,
                            null,
                            App.getLoggedEmployeePair().employee,
                            customer,
                            ratio
                    )
                } else {
                    return
                }

                // Request 954 comes back to onActivityResult, where a successful cart result
                // finishes this screen too.
                args.startForResult(this, 954)
            }

            // Grant modes open the detail screen with the customer attached and wait for its
            // result under 955.
            ticketListGrantMode, prepaidListGrantMode -> {

                val args: TicketMenuDetailActivityArgs

                if (data is TicketMenu)
                    args = TicketMenuDetailActivityArgs(
                            mType = listType,
                            mTicketMenu = data,
                            mPrepaidMenu = null,
                            mCustomer = customer,
                            mCollapsedPadding = ratio
                    )
                else if (data is PrepaidMenu)
                    args = TicketMenuDetailActivityArgs(
                            mType = listType,
                            mTicketMenu = null,
                            mPrepaidMenu = data,
                            mCustomer = customer,
                            mCollapsedPadding = ratio
                    )
                else
                    return

                args.startForResult(this, 955)
            }

            else -> {

                val args: TicketMenuDetailActivityArgs

                if (data is TicketMenu)
                    args = TicketMenuDetailActivityArgs(
                            mType = listType,
                            mTicketMenu = data,
                            mPrepaidMenu = null,
                            mCollapsedPadding = ratio
                    )
                else if (data is PrepaidMenu)
                    args = TicketMenuDetailActivityArgs(
                            mType = listType,
                            mTicketMenu = null,
                            mPrepaidMenu = data,
                            mCollapsedPadding = ratio
                    )
                else
                    return

                // Plain list modes open the detail screen without a customer and without a result,
                // so onActivityResult is not involved.
                args.start(this)
            }
        }
    }

    private fun openMenuDialog() {
        if (SalonMainActivity.Companion.isPhone(this)) setSheetState(PanelState.COLLAPSED)
        // Folds every ticket mode into ticketList and every prepaid mode into prepaidList, so the
        // detail screen opens in the plain mode with no menu selected.
        var type: TicketListMode = listType
        when (listType) {
            ticketList, ticketListSelectMode, ticketListSelectModeSub, ticketListGrantMode -> {
                type = ticketList
            }
            prepaidList, prepaidListSelectMode, prepaidListSelectModeSub, prepaidListGrantMode -> {
                type = prepaidList
            }
            else -> {
            }
        }
        TicketMenuDetailActivityArgs(mType = type, mTicketMenu = null, mPrepaidMenu = null, mCollapsedPadding = ratio).start(this)
    }

    private fun setupToolbar() {

        // The title and add-button label follow the menu kind only; select and grant variants
        // share the plain mode's text.
        when (listType) {
            ticketList, ticketListSelectMode, ticketListSelectModeSub, ticketListGrantMode -> {
                toolbarTitle.text = getString(R.string.title_menus_ticket)
                bt_reload_text.text = getString(R.string.btn_Add_menus_ticket)
            }
            prepaidList, prepaidListSelectMode, prepaidListSelectModeSub, prepaidListGrantMode -> {
                toolbarTitle.text = getString(R.string.title_menus_prepaid)
                bt_reload_text.text = getString(R.string.btn_Add_menus_prepaid)
            }
            else -> {
            }
        }

        TextStyler(null, FontWeight.TITLE, toolbarTitle)

        ViewUtils.expandTouchArea(backBtn, 400)
        backBtn.setSafeOnClickListener { closeTicketList() }
    }

    /**
     * EXPANDED and COLLAPSED move the behavior to the matching state and animate the icon, corner
     * radius, summary and overlay; SHRINKED only moves the summary and leaves the behavior state
     * as it is.
     */
    private fun setSheetState(state: PanelState) {
        when (state) {

            PanelState.EXPANDED -> {
                // Icon state 0 marks expanded and 1 collapsed; the corner radius animates from 48
                // to 0 here and the reverse on collapse.
                ivIconOpenMenuDialog.setState(0, true)

                ViewUtils.animateCornerRadius(bottom_sheet_checkout_edit_rounded, 48f, 0f)

                com.github.florent37.kotlin.pleaseanimate.please(1000L, AccelerateDecelerateInterpolator()) {
                    animate(container_summary).toBe{ originalPosition() }
                    animate(touch_outside_checkout_edit).toBe{ alpha(1f) }
                }.start()

                BottomSheetBehavior.from(bottom_sheet_checkout_edit_rounded).state = BottomSheetBehavior.STATE_EXPANDED

                ViewUtils.setLightStatusBar(this)
            }

            PanelState.COLLAPSED -> {
                ivIconOpenMenuDialog.setState(1, true)

                ViewUtils.animateCornerRadius(bottom_sheet_checkout_edit_rounded, 0f, 48f)

                com.github.florent37.kotlin.pleaseanimate.please(1000L, OvershootInterpolator()) {
                    animate(bottom_sheet_checkout_edit_rounded).toBe{
                        originalPosition()
                        originalScale()
                    }
                }.start()
                com.github.florent37.kotlin.pleaseanimate.please(800L, AccelerateDecelerateInterpolator()) {
                    animate(container_summary).toBe{ originalPosition() }
                    animate(touch_outside_checkout_edit).toBe{ alpha(1f) }
                }.start()

                // Collapsing clears the status bar styling that expanding set to light.
                ViewUtils.clearStatusBar(this, null)

                BottomSheetBehavior.from(bottom_sheet_checkout_edit_rounded).state = BottomSheetBehavior.STATE_COLLAPSED
            }

            PanelState.SHRINKED -> {
                com.github.florent37.kotlin.pleaseanimate.please(1000L, AccelerateDecelerateInterpolator()) {
                    // The icon and corners switch to their collapsed look only after the summary
                    // has finished moving.
                    animate(container_summary).toBe{ bottomOfItsParent(-100f) }
                }.apply {
                    start()
                    withEndAction {
                        ivIconOpenMenuDialog.setState(1, true)
                        ViewUtils.animateCornerRadius(bottom_sheet_checkout_edit_rounded, 0f, 48f)
                    }
                }
            }

            else -> {
            }
        }
    }

    // Detaches the menu listeners
    private fun unsubscribeListeners() {
        // Each pair is removed only when both the reference and the listener are set; the fields
        // keep their values, and the next subscribe overwrites them.
        if (prepaidQuery != null && prepaidListener != null) {
            prepaidQuery!!.removeEventListener(prepaidListener!!)
            LogUtils.log(" TicketListActivity : ticketPrepaidListener() Detached")
        }
        if (ticketQuery != null && ticketListener != null) {
            ticketQuery!!.removeEventListener(ticketListener!!)
            LogUtils.log(" TicketListActivity : ticketPrepaidMenuListener() Detached")
        }
    }

    /**
     * Shared exit path for the back button, the outside tap, the hidden sheet, back presses and
     * Sub-mode selections: fades the overlay for 200 ms, then finishes with the shared-element
     * transition.
     */
    fun closeTicketList() {
        com.github.florent37.kotlin.pleaseanimate.please(200L, AccelerateDecelerateInterpolator()) {
            animate(touch_outside_checkout_edit).toBe{ alpha(0f) }
        }.apply {
            start()
            withEndAction { supportFinishAfterTransition() }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result from 954 or 955 ends this screen with RESULT_OK; a successful
        // result under any other code does nothing. On tablets, any non-OK result collapses the
        // sheet again.
        if (resultCode == Activity.RESULT_OK) {
            // 954: cart screen, 955: grant detail screen
            when (requestCode) {
                954, 955 -> {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        } else if (SalonMainActivity.Companion.isTablet(this)) {
            setSheetState(PanelState.COLLAPSED)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Order matters: the arguments and salon are read before the adapter and sheet are set up,
        // and the final setSheetState runs after setupBottomSheet has set the peek height.
        setContentView(R.layout.activity_ticket_list)

        ViewUtils.setNavigationBarLightIcons(backBtn)

        // The salon is captured here because the prepaid query in onResume reads its key.
        salon = App.currentSalonPair.salon
        listType = args.type
        customer = args.customer

        // The adapter receives the same collections that the listener refills, and this activity
        // as both its context and its item listener.
        mAdapter = TicketAdapter(items, itemsByKey, this, this)
        ticketPrepaidList.adapter = mAdapter

        setupToolbar()

        bt_reload.setSafeOnClickListener { openMenuDialog() }
        settingBtnLayout.setSafeOnClickListener { openMenuDialog() }

        backBtnLayout.setSafeOnClickListener { closeTicketList() }

        ViewUtils.animateCornerRadius(bottom_sheet_checkout_edit_rounded, 0f, 48f)

        com.github.florent37.kotlin.pleaseanimate.please(800L, OvershootInterpolator()) {
            animate(touch_outside_checkout_edit).toBe{ alpha(1f) }
        }.start()

        touch_outside_checkout_edit.setSafeOnClickListener { closeTicketList() }
        setupBottomSheet()
        // Applies the starting state again after setupBottomSheet, which already set it before the
        // peek height was assigned.
        setSheetState(if (SalonMainActivity.Companion.isPhone(this)) PanelState.COLLAPSED else PanelState.EXPANDED)
    }

    override fun onNavigateUp(): Boolean {
        return super.onNavigateUp()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The default back handling runs first, then the fade-out close.
        closeTicketList()
    }

    override fun onResume() {
        super.onResume()
        // Subscribes on every resume; subscribeToMenus detaches the previous listener first, and
        // onDestroy detaches the current one.
        subscribeToMenus()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the live menu listener so database updates stop reaching this destroyed
        // activity's views.
        unsubscribeListeners()
        window.exitTransition = null
        // The exit transition is cleared before finishing, and the slide-down transition is then
        // applied.
        supportFinishAfterTransition()
        ActivityTransitions.overrideSlideDownTransition(this)
    }
}
