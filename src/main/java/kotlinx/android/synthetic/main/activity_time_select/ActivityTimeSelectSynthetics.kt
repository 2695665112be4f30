// Hand-written stand-in for the removed kotlin-android-extensions synthetic properties of layout activity_time_select.
package kotlinx.android.synthetic.main.activity_time_select

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.github.zagum.expandicon.ExpandIconView
import com.lorbefen.android.R

val Activity.backBtn: ImageView get() = findViewById(R.id.backBtn)
val Activity.bottom_sheet_rounded: FrameLayout get() = findViewById(R.id.bottom_sheet_rounded)
/**
 * The view must be the ClockImageView class from the rm.com.clocks library or a subclass, or the
 * read throws ClassCastException.
 */
val Activity.clock: rm.com.clocks.ClockImageView get() = findViewById(R.id.clock)
val Activity.dayOff: TextView get() = findViewById(R.id.dayOff)
val Activity.empty_dayoff: ConstraintLayout get() = findViewById(R.id.empty_dayoff)
val Activity.infoText_help: ImageView get() = findViewById(R.id.infoText_help)
/**
 * loaderLayout is also declared, with the same receiver and id, in the fragment_customer_list
 * package. Using it with both packages imported is ambiguous.
 */
val Activity.loaderLayout: ConstraintLayout get() = findViewById(R.id.loaderLayout)
val Activity.no_item_desc: TextView get() = findViewById(R.id.no_item_desc)
val Activity.setting_time: TextView get() = findViewById(R.id.setting_time)
val Activity.showalltime_bt_container: ConstraintLayout get() = findViewById(R.id.showalltime_bt_container)
val Activity.showalltime_container: ConstraintLayout get() = findViewById(R.id.showalltime_container)
val Activity.sw_expand_icon: ExpandIconView get() = findViewById(R.id.sw_expand_icon)
/**
 * Every read returns the same view object, so a listener set through one read stays on the switch
 * for later reads.
 */
val Activity.switch_show_alltime: SwitchCompat get() = findViewById(R.id.switch_show_alltime)
/**
 * Returns the RecyclerView itself. If the layout lacks the id, the getter throws
 * NullPointerException.
 */
val Activity.timeslot_list: RecyclerView get() = findViewById(R.id.timeslot_list)
val Activity.toolbarSub_duration: TextView get() = findViewById(R.id.toolbarSub_duration)
val Activity.toolbarTitle: TextView get() = findViewById(R.id.toolbarTitle)
/**
 * Typed as plain View, so any view class may carry this id.
 */
val Activity.touch_outside: View get() = findViewById(R.id.touch_outside)
