// Hand-written stand-in for the removed kotlin-android-extensions synthetic properties of layout fragment_booking_share_sheet.
package kotlinx.android.synthetic.main.fragment_booking_share_sheet

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.github.zagum.expandicon.ExpandIconView
import com.lorbefen.android.R
import de.hdodenhof.circleimageview.CircleImageView

/**
 * Like the other Activity-receiver properties, these search only the activity's window content. A
 * view held in a separate window is not found, and the getter throws NullPointerException.
 */
val Activity.action_share_copy: TextView get() = findViewById(R.id.action_share_copy)
val Activity.action_share_qr: TextView get() = findViewById(R.id.action_share_qr)
val Activity.activate_btn: TextView get() = findViewById(R.id.activate_btn)
/**
 * animate_view must be an ExpandIconView or a subclass, or the read throws ClassCastException.
 */
val Activity.animate_view: ExpandIconView get() = findViewById(R.id.animate_view)
val Activity.backBtn: ImageView get() = findViewById(R.id.backBtn)
val Activity.bottom_sheet_share: FrameLayout get() = findViewById(R.id.bottom_sheet_share)
val Activity.copy_container: ConstraintLayout get() = findViewById(R.id.copy_container)
val Activity.customer_birthyear_title: TextView get() = findViewById(R.id.customer_birthyear_title)
val Activity.customer_message: TextView get() = findViewById(R.id.customer_message)
val Activity.disabledLayout: ConstraintLayout get() = findViewById(R.id.disabledLayout)
/**
 * The two avatars are separate CircleImageView lookups, so loading an image into each costs one
 * search per read.
 */
val Activity.iv_client_avatar: CircleImageView get() = findViewById(R.id.iv_client_avatar)
val Activity.iv_designer_avatar: CircleImageView get() = findViewById(R.id.iv_designer_avatar)
/**
 * no_item_desc is also declared in the activity_time_select package with the same id, so both find
 * the same view.
 */
val Activity.no_item_desc: TextView get() = findViewById(R.id.no_item_desc)
val Activity.no_item_title: TextView get() = findViewById(R.id.no_item_title)
val Activity.qr_container: ConstraintLayout get() = findViewById(R.id.qr_container)
val Activity.setting_booklink: TextView get() = findViewById(R.id.setting_booklink)
val Activity.settingBtn: ImageView get() = findViewById(R.id.settingBtn)
val Activity.share_sms_title: TextView get() = findViewById(R.id.share_sms_title)
val Activity.sms_container: ConstraintLayout get() = findViewById(R.id.sms_container)
val Activity.sms_message: TextView get() = findViewById(R.id.sms_message)
val Activity.toCustomerName: TextView get() = findViewById(R.id.toCustomerName)
val Activity.toLayout: ConstraintLayout get() = findViewById(R.id.toLayout)
val Activity.toText: TextView get() = findViewById(R.id.toText)
/**
 * touch_outside also appears in the activity_salon_goal, activity_share_event and
 * activity_time_select packages. All of them read R.id.touch_outside, and importing two of them
 * makes the name ambiguous.
 */
val Activity.touch_outside: View get() = findViewById(R.id.touch_outside)
