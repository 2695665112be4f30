// Hand-written stand-in for the removed kotlin-android-extensions synthetic properties of layout activity_new_join.
package kotlinx.android.synthetic.main.activity_new_join

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lorbefen.android.R

/**
 * backBtn_default is a different id from backBtn in the other layout packages, so it does not
 * clash with them on import.
 */
val Activity.backBtn_default: ImageView get() = findViewById(R.id.backBtn_default)
val Activity.join_salon_desc: TextView get() = findViewById(R.id.join_salon_desc)
val Activity.join_salon_enter_button: ConstraintLayout get() = findViewById(R.id.join_salon_enter_button)
val Activity.logout_text: TextView get() = findViewById(R.id.logout_text)
/**
 * mail_btn is a TextView and mail_btn_layout a ConstraintLayout on separate ids, so a click
 * listener set on one is not seen on the other.
 */
val Activity.mail_btn: TextView get() = findViewById(R.id.mail_btn)
val Activity.mail_btn_layout: ConstraintLayout get() = findViewById(R.id.mail_btn_layout)
val Activity.new_or_join_layout: ConstraintLayout get() = findViewById(R.id.new_or_join_layout)
val Activity.new_salon_desc: TextView get() = findViewById(R.id.new_salon_desc)
val Activity.new_salon_description: TextView get() = findViewById(R.id.new_salon_description)
val Activity.new_salon_enter_button: ConstraintLayout get() = findViewById(R.id.new_salon_enter_button)
val Activity.new_salon_enter_button_layout: ConstraintLayout get() = findViewById(R.id.new_salon_enter_button_layout)
val Activity.onboarding_make_user_phone_btn_text: TextView get() = findViewById(R.id.onboarding_make_user_phone_btn_text)
val Activity.one_more_layout: ConstraintLayout get() = findViewById(R.id.one_more_layout)
/**
 * Each read runs findViewById, and the non-null return type makes Kotlin check the result. Reading
 * user_info_fail_layout when this layout is not the content view throws NullPointerException.
 */
val Activity.user_info_fail_layout: ConstraintLayout get() = findViewById(R.id.user_info_fail_layout)
