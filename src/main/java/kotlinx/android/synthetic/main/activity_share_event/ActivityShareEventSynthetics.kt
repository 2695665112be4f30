// Hand-written stand-in for the removed kotlin-android-extensions synthetic properties of layout activity_share_event.
package kotlinx.android.synthetic.main.activity_share_event

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.github.zagum.expandicon.ExpandIconView
import com.google.android.material.textfield.TextInputEditText
import com.lorbefen.android.R
import de.hdodenhof.circleimageview.CircleImageView

/**
 * Every property in this package is looked up in the activity window at read time. They work only
 * once the activity's content holds these ids, and a missing id throws NullPointerException.
 */
val Activity.backBtn: ImageView get() = findViewById(R.id.backBtn)
val Activity.bookingDateString2: TextView get() = findViewById(R.id.bookingDateString2)
val Activity.bookingTimeString2: TextView get() = findViewById(R.id.bookingTimeString2)
val Activity.bottom_sheet: FrameLayout get() = findViewById(R.id.bottom_sheet)
/**
 * The three customerAndDesignerName views are separate ids, so setting the text of one leaves the
 * other two as they were.
 */
val Activity.customerAndDesignerName_customer: TextView get() = findViewById(R.id.customerAndDesignerName_customer)
val Activity.customerAndDesignerName_designer: TextView get() = findViewById(R.id.customerAndDesignerName_designer)
val Activity.customerAndDesignerName_x: TextView get() = findViewById(R.id.customerAndDesignerName_x)
val Activity.customerProfile: CircleImageView get() = findViewById(R.id.customerProfile)
val Activity.designerProfile: CircleImageView get() = findViewById(R.id.designerProfile)
val Activity.ekn_sheet_toggle: ExpandIconView get() = findViewById(R.id.ekn_sheet_toggle)
val Activity.event_status: TextView get() = findViewById(R.id.event_status)
/**
 * The three hide switches must each be a SwitchCompat or a subclass. A platform Switch is a
 * different class and makes the read throw ClassCastException.
 */
val Activity.hide_Switch: SwitchCompat get() = findViewById(R.id.hide_Switch)
val Activity.hide_Switch_memo: SwitchCompat get() = findViewById(R.id.hide_Switch_memo)
val Activity.hide_Switch_price: SwitchCompat get() = findViewById(R.id.hide_Switch_price)
/**
 * Returns the edit text itself, not a TextInputLayout around it, so text is read and set through
 * this view.
 */
val Activity.input_name_for_share: TextInputEditText get() = findViewById(R.id.input_name_for_share)
val Activity.lct_main: ConstraintLayout get() = findViewById(R.id.lct_main)
val Activity.ll_share: ConstraintLayout get() = findViewById(R.id.ll_share)
val Activity.pop_memo: TextView get() = findViewById(R.id.pop_memo)
/**
 * poptip_memo_layout must be a LinearLayout or a subclass, whatever pop_memo's parent is.
 */
val Activity.poptip_memo_layout: LinearLayout get() = findViewById(R.id.poptip_memo_layout)
val Activity.popup_event: ConstraintLayout get() = findViewById(R.id.popup_event)
val Activity.scrollView: NestedScrollView get() = findViewById(R.id.scrollView)
val Activity.serviceFeeText: TextView get() = findViewById(R.id.serviceFeeText)
val Activity.serviceList: RecyclerView get() = findViewById(R.id.serviceList)
val Activity.servicePrice: TextView get() = findViewById(R.id.servicePrice)
val Activity.toolbar_create_service: ConstraintLayout get() = findViewById(R.id.toolbar_create_service)
/**
 * Typed as plain View, so any view class may carry this id.
 */
val Activity.touch_outside: View get() = findViewById(R.id.touch_outside)
