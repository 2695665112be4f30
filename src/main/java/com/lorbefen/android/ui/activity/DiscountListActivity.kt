/*
 * Loads a salon's discounts from a Firebase query ordered by created_at, shows them in a list and
 * lets the user pick some, returning the picked pairs as the activity result. onCreate reads the
 * intent args, hands the same selection list to the adapter and sets up the screen by mode.
 * onResume attaches a value listener through loadDiscounts, which first removes any earlier one,
 * and onDestroy removes it again. Item taps either toggle an entry in the shared selection or, in
 * checkout-edit mode, open the discount editor. The next button's look and clickability follow
 * whether the selection is empty.
 */
package com.lorbefen.android.ui.activity

import android.graphics.Color
import com.lorbefen.android.utils.ViewUtils.animateStatusBarColor
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnticipateOvershootInterpolator
import android.widget.RelativeLayout
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.data.ScreenName
import com.lorbefen.android.model.Discount
import com.lorbefen.android.model.Event
import com.lorbefen.android.ui.adapter.ServiceDiscountAdapter
import com.lorbefen.android.utils.AddNewDiscountArgs
import com.lorbefen.android.utils.DiscountListArgs
import com.lorbefen.android.utils.FontWeight
import com.lorbefen.android.utils.Logger
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.dpToPx
import com.lorbefen.android.utils.setNavigationBarLightIcons
import com.lorbefen.android.utils.setSafeOnClickListener
import com.lorbefen.android.utils.setViewSize
import com.lorbefen.android.utils.setViewVisibilityAnimated
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import kotlinx.android.synthetic.main.activity_select_service.*

class DiscountListActivity : BaseActivity(), ServiceDiscountAdapter.ItemClickListener {
    private var salonReference: DatabaseReference? = null
    // The query and listener are kept together so detachListeners can remove the listener from the
    // exact query it was added to.
    private var createdAtQuery: Query? = null
    private var discountListener: ValueEventListener? = null
    private var salonKey: String = ""

    // The adapter holds this same instance, so it is cleared and refilled in place rather than
    // replaced.
    val allDiscountPairs = ArrayList<Pair<String, Discount>>()
    // Shared with the adapter and changed in place by onItemClick; it is reassigned only in
    // onCreate, before the adapter is built.
    var selectedDiscountPairArray: ArrayList<Pair<String, Discount>> = ArrayList()
        private set

    lateinit var mAdapter: ServiceDiscountAdapter
    // Compared against Mode_To_ManageDiscount and CheckoutEditActivity.SELECT_TYPE_CHECKOUT_EDIT
    // to choose the layout and the tap behaviour.
    private var mode: Int = 0

    private val args by lazy {
        DiscountListArgs.fromIntent(intent)
    }

    init {
        Event()
    }

    private fun openAddDiscount() {
        val intent = Intent(this, DiscountDetailActivity::class.java)
        intent.putExtra("DISCOUNT_IS_NEW", true)
        intent.putExtra("SALON_KEY", this@DiscountListActivity.salonKey)
        // onActivityResult only logs request 115, so a newly added discount shows up through the
        // live listener rather than through the result.
        startActivityForResult(intent, 115)
    }

    private fun updateNextButton() {
        // An empty selection dims the button to 0.4 alpha at normal scale and makes it
        // unclickable; any selection restores full alpha, enlarges it to 1.2 with an overshoot and
        // makes it clickable again.
        if (selectedDiscountPairArray.size == 0) {
            com.github.florent37.kotlin.pleaseanimate.please(200L, AccelerateDecelerateInterpolator()) {
                animate(nextBtn).toBe{
                    alpha(0.4f)
                    scale(1f, 1f)
                }
            }.start()
            nextBtn.isClickable = false
        } else {
            com.github.florent37.kotlin.pleaseanimate.please(500L, AnticipateOvershootInterpolator()) {
                animate(nextBtn).toBe{
                    alpha(1f)
                    scale(1.2f, 1.2f)
                }
            }.start()
            nextBtn.isClickable = true
        }
    }

    private fun detachListeners() {
        val ref = createdAtQuery
        val listener = discountListener

        // When nothing has been attached yet, both values are null and only the final log line
        // runs.
        if (listener != null && ref != null) {
            ref.removeEventListener(listener)
            Logger.log("DiscountListActivity : detachListeners() discountListener Detached")
        }
        Logger.log("DiscountListActivity : detachListeners() ALL Detached")
    }

    private fun loadDiscounts(salonKey: String) {
        // loadDiscounts runs on every resume. Without this step each resume would add another
        // listener to the query, and onDataChange would run once per stacked listener.
        detachListeners()

        Progress.setViewVisibilityAnimated(true, false)
        salonReference = DataService().discountChildRef(salonKey)
        val query = salonReference?.orderByChild("created_at")!!
        createdAtQuery = query
        val listener = object : ValueEventListener {
            override fun onCancelled(p0: DatabaseError) {
                showLoadError()
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                if (dataSnapshot.exists()) {
                    Progress.setViewVisibilityAnimated(false, false)
                    emptyData?.visibility = View.GONE

                    // A value listener delivers the whole node on every change, so the list is
                    // rebuilt from scratch each time.
                    allDiscountPairs.clear()
                    dataSnapshot.children.forEach {
                        // A child that fails conversion is still added, with an empty key and a
                        // default Discount. For example, three children with one malformed give
                        // three rows.
                        var key = ""
                        var discount = Discount()
                        try {
                            discount = FireModelConverter.convert(it, Discount::class.java)!!
                            key = it.key!!
                        } catch (e: Exception) {
                            Logger.log("AddDiscountActivity : getSalonDiscount() : Exception : ${e.localizedMessage}")
                        }
                        allDiscountPairs.add(key to discount)
                    }
                    mAdapter.notifyDataSetChanged()
                } else {
                    showLoadError()
                }
            }
        }
        query.addValueEventListener(listener)
        discountListener = listener
    }

    private fun showLoadError() {
        Progress.setViewVisibilityAnimated(false, false)
        emptyData?.visibility = View.VISIBLE

        empty_image.setImageDrawable(getDrawable(R.drawable.ic_empty_box))

        empty_text.visibility = View.GONE
        empty_text.text = getString(R.string.title_Discounts)

        bt_reload_text.text = getString(R.string.btn_Add_discount)

        TextStyler(null, null, empty_text)

        // On the empty state the reload button is repurposed to open the add-discount screen.
        bt_reload_text?.setSafeOnClickListener {
            openAddDiscount()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_service)

        infoText.setNavigationBarLightIcons()
        toolbarTitle.visibility = View.VISIBLE
        toolbarTitle.text = getString(R.string.title_menu_Discount)
        TextStyler(null, FontWeight.TITLE, toolbarTitle)
        reorderBtn.visibility = View.VISIBLE
        infoText_help.visibility = View.GONE
        infoText.text = getString(R.string.msg_select_discounts)

        backBtn.setViewSize(400)
        backBtn.setSafeOnClickListener {
            finish()
        }
        args.selectType
        mode = args.selectType

        args.event ?: Event()

        // Previously picked discounts from the caller start out selected; without any, the
        // selection starts empty.
        selectedDiscountPairArray = args.discountPairs ?: ArrayList()

        salonKey = App.currentSalon.key

        mAdapter = ServiceDiscountAdapter(this, allDiscountPairs, selectedDiscountPairArray, this)
        addList.adapter = mAdapter

        // The manage branch and the default branch set the same button text and the same purple
        // status bar. Checkout-edit mode instead hides the bottom layout, which contains the next
        // button, and moves the add button 16dp in from the right and bottom edges.
        if (mode == Mode_To_ManageDiscount) {
            nextBtn.text = getString(R.string.btn_Done)
            val color = resources.getString(R.color.bornPurple)
            animateStatusBarColor(window, null, Color.parseColor(color), 300)
        } else if (mode == CheckoutEditActivity.SELECT_TYPE_CHECKOUT_EDIT) {
            bottom_layout.visibility = View.GONE
            val color = resources.getString(R.color.backgroundWhite)
            animateStatusBarColor(window, null, Color.parseColor(color), 300)
            val params = fab_service.layoutParams as RelativeLayout.LayoutParams
            params.setMargins(0, 0, 16.dpToPx(this), 16.dpToPx(this))
            fab_service.layoutParams = params
        } else {
            nextBtn.text = getString(R.string.btn_Done)
            val color = resources.getString(R.color.bornPurple)
            animateStatusBarColor(window, null, Color.parseColor(color), 300)
        }

        nextBtn.setSafeOnClickListener {
                val intent = Intent()
                // The whole selection is returned under DISCOUNT_LIST with RESULT_OK.
                intent.putExtra("DISCOUNT_LIST", selectedDiscountPairArray)
                setResult(RESULT_OK, intent)
                finish()
        }
        // Run once so the button's first state matches any preselected discounts.
        updateNextButton()

        reorderBtn.visibility = View.GONE
        fab_service.setSafeOnClickListener {
            openAddDiscount()
        }
    }

    override fun onItemClick(v: View, position: Int, discountPair: Pair<String, Discount>, isSelected: Boolean) {
        Logger.log("AddDiscountActivity : onItemSelectedListener : $position \t -> discount: ${discountPair.second.value}")

        // In checkout-edit mode a tap opens the editor with request 228 and leaves the selection
        // alone.
        if (mode == CheckoutEditActivity.SELECT_TYPE_CHECKOUT_EDIT) {
            AddNewDiscountArgs(discountPair.second, false).startForResult(this, 228)
        } else {
            // isSelected is the row's state before the tap. True removes every selected entry
            // whose discount name matches, so two entries with the same name both go. False
            // appends the pair. For example, with [A, B] selected, tapping B leaves [A]; tapping A
            // then leaves an empty list and dims the button.
            if (isSelected) {
                val iterator = selectedDiscountPairArray.iterator()
                while (iterator.hasNext()) {
                    val item = iterator.next()
                    if (item.second.name == discountPair.second.name) {
                        iterator.remove()
                    }
                }
            } else {
                selectedDiscountPairArray.add(discountPair)
            }
        }
        mAdapter.notifyItemChanged(position)
        updateNextButton()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.log("AddDiscountActivity : $requestCode \t $resultCode\t")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the Firebase listener so it no longer calls into this activity after it has been
        // destroyed.
        detachListeners()
    }

    override fun onResume() {
        super.onResume()
        App.logScreen(ScreenName.update_discount, this, this.salonKey)
        // Reloading here also refreshes the list after returning from the add or edit screens.
        loadDiscounts(this.salonKey)
    }

    companion object {
        /**
         * Matched against args.selectType in onCreate and onItemClick.
         */
        private const val Mode_To_ManageDiscount: Int = 880
    }
}
