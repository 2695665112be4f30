// Hand-written stand-in for the removed kotlin-android-extensions synthetic properties of layout activity_ticket_list.
package kotlinx.android.synthetic.main.activity_ticket_list

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.github.zagum.expandicon.ExpandIconView
import com.lorbefen.android.R

val Activity.backBtn: ImageView get() = findViewById(R.id.backBtn)
val Activity.backBtnLayout: ConstraintLayout get() = findViewById(R.id.backBtnLayout)
/**
 * Has the same name and id as the property in the activity_ticket_prepaid_cart package; both find
 * the first view with that id in the current window.
 */
val Activity.bottom_sheet_checkout_edit_rounded: FrameLayout get() = findViewById(R.id.bottom_sheet_checkout_edit_rounded)
val Activity.bt_reload: ConstraintLayout get() = findViewById(R.id.bt_reload)
val Activity.bt_reload_text: TextView get() = findViewById(R.id.bt_reload_text)
val Activity.container_summary: ConstraintLayout get() = findViewById(R.id.container_summary)
val Activity.container_toolbar: ConstraintLayout get() = findViewById(R.id.container_toolbar)
/**
 * The view must be an ExpandIconView or a subclass, or the read throws ClassCastException.
 */
val Activity.ivIconOpenMenuDialog: ExpandIconView get() = findViewById(R.id.ivIconOpenMenuDialog)
val Activity.llTicketListContent: LinearLayout get() = findViewById(R.id.llTicketListContent)
val Activity.noItem: ConstraintLayout get() = findViewById(R.id.noItem)
val Activity.settingBtnLayout: ConstraintLayout get() = findViewById(R.id.settingBtnLayout)
/**
 * Each access is a fresh lookup, so when attaching adapters or layout managers it is cheaper to
 * read once into a local.
 */
val Activity.ticketPrepaidList: RecyclerView get() = findViewById(R.id.ticketPrepaidList)
val Activity.toolbarTitle: TextView get() = findViewById(R.id.toolbarTitle)
/**
 * Typed as plain View, so any view class with this id passes the cast. A missing id still throws
 * NullPointerException.
 */
val Activity.touch_outside_checkout_edit: View get() = findViewById(R.id.touch_outside_checkout_edit)
