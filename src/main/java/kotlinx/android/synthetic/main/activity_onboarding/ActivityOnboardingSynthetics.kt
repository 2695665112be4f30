// Hand-written stand-in for the removed kotlin-android-extensions synthetic properties of layout activity_onboarding.
package kotlinx.android.synthetic.main.activity_onboarding

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import com.github.zagum.expandicon.ExpandIconView
import com.lorbefen.android.R
import com.skydoves.transformationlayout.TransformationLayout
import de.hdodenhof.circleimageview.CircleImageView

/**
 * Every property here calls Activity.findViewById on each read, which searches the activity's
 * current window content. Nothing is cached, so a value read in a loop or hot path is best kept in
 * a local.
 */
val Activity.action_item_container: ConstraintLayout get() = findViewById(R.id.action_item_container)
val Activity.checked: ImageView get() = findViewById(R.id.checked)
val Activity.contentLayout: LinearLayout get() = findViewById(R.id.contentLayout)
val Activity.coordinator_layout: CoordinatorLayout get() = findViewById(R.id.coordinator_layout)
/**
 * The declared type sets findViewById's type argument. If the view with this id is not a
 * CircleImageView or a subclass, the read throws ClassCastException.
 */
val Activity.create_customer_image: CircleImageView get() = findViewById(R.id.create_customer_image)
val Activity.expandIconView_pop: ExpandIconView get() = findViewById(R.id.expandIconView_pop)
val Activity.importButton: TextView get() = findViewById(R.id.importButton)
/**
 * If read before setContentView, or if the inflated layout has no view with this id, findViewById
 * returns null and Kotlin's check for the non-null return type throws NullPointerException from
 * this getter.
 */
val Activity.input_phone: net.rimoto.intlphoneinput.IntlPhoneInput get() = findViewById(R.id.input_phone)
val Activity.myCardView: ConstraintLayout get() = findViewById(R.id.myCardView)
val Activity.nestedScrollView: NestedScrollView get() = findViewById(R.id.nestedScrollView)
val Activity.onboarding_make_user_desc: TextView get() = findViewById(R.id.onboarding_make_user_desc)
val Activity.onboarding_make_user_phone_desc: TextView get() = findViewById(R.id.onboarding_make_user_phone_desc)
val Activity.owner_name: EditText get() = findViewById(R.id.owner_name)
val Activity.poptip_body_content: TextView get() = findViewById(R.id.poptip_body_content)
val Activity.poptip_title: TextView get() = findViewById(R.id.poptip_title)
val Activity.poptip_title_sml: TextView get() = findViewById(R.id.poptip_title_sml)
/**
 * Progress is also declared in the activity_select_service and activity_select_service_online
 * packages with the same R.id.Progress, so all three find the same view. Importing two of those
 * packages and using the name makes it ambiguous.
 */
val Activity.Progress: ConstraintLayout get() = findViewById(R.id.Progress)
val Activity.registerButton: ConstraintLayout get() = findViewById(R.id.registerButton)
val Activity.sms_req_button: TextView get() = findViewById(R.id.sms_req_button)
val Activity.tempBtn: TextView get() = findViewById(R.id.tempBtn)
val Activity.transformationLayout: TransformationLayout get() = findViewById(R.id.transformationLayout)
val Activity.updateButtonText: TextView get() = findViewById(R.id.updateButtonText)
