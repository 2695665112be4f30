// Hand-written stand-in for the removed kotlin-android-extensions synthetic properties of layout activity_ticket_prepaid_cart.
package kotlinx.android.synthetic.main.activity_ticket_prepaid_cart

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.github.zagum.expandicon.ExpandIconView
import com.lorbefen.android.R
import com.robinhood.ticker.TickerView

/**
 * All getters search the window content at read time. Before setContentView, or with a layout that
 * lacks an id, they throw NullPointerException instead of returning null.
 */
val Activity.addDiscount: TextView get() = findViewById(R.id.addDiscount)
val Activity.addPrepaid_container: ConstraintLayout get() = findViewById(R.id.addPrepaid_container)
val Activity.addService: TextView get() = findViewById(R.id.addService)
val Activity.addTicket_container: ConstraintLayout get() = findViewById(R.id.addTicket_container)
val Activity.backBtn: ImageView get() = findViewById(R.id.backBtn)
val Activity.bottom_sheet_checkout_edit_rounded: FrameLayout get() = findViewById(R.id.bottom_sheet_checkout_edit_rounded)
val Activity.checkoutList: RecyclerView get() = findViewById(R.id.checkoutList)
/**
 * close_iv must be an ExpandIconView or a subclass, or the read throws ClassCastException.
 */
val Activity.close_iv: ExpandIconView get() = findViewById(R.id.close_iv)
val Activity.container_summary: ConstraintLayout get() = findViewById(R.id.container_summary)
val Activity.container_toolbar: ConstraintLayout get() = findViewById(R.id.container_toolbar)
val Activity.goNextText_container: ConstraintLayout get() = findViewById(R.id.goNextText_container)
/**
 * resultPriceTextView must be a TickerView or a subclass, so an ordinary TextView with this id
 * fails the cast.
 */
val Activity.resultPriceTextView: TickerView get() = findViewById(R.id.resultPriceTextView)
/**
 * toolbarDate is its own id. toolbarTitle below shares R.id.toolbarTitle with the same-named
 * properties in other packages, so each of them finds the same view.
 */
val Activity.toolbarDate: TextView get() = findViewById(R.id.toolbarDate)
val Activity.toolbarTitle: TextView get() = findViewById(R.id.toolbarTitle)
val Activity.touch_outside_checkout_edit: View get() = findViewById(R.id.touch_outside_checkout_edit)
