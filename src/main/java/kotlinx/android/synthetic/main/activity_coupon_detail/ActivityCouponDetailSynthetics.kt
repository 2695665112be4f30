// Hand-written stand-in for the removed kotlin-android-extensions synthetic properties of layout activity_coupon_detail.
package kotlinx.android.synthetic.main.activity_coupon_detail

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import com.github.zagum.expandicon.ExpandIconView
import com.lorbefen.android.R

/**
 * findViewById walks the hierarchy depth first and returns the first view carrying the id. If an
 * included layout repeats backBtn or toolbarTitle, the getter yields the earliest one found.
 */
val Activity.backBtn: ImageView get() = findViewById(R.id.backBtn)
val Activity.bottom_sheet: FrameLayout get() = findViewById(R.id.bottom_sheet)
val Activity.completeLayout: ConstraintLayout get() = findViewById(R.id.completeLayout)
val Activity.description_text: EditText get() = findViewById(R.id.description_text)
val Activity.duration_title: TextView get() = findViewById(R.id.duration_title)
val Activity.icon_expand: ExpandIconView get() = findViewById(R.id.icon_expand)
val Activity.nested_scroll: NestedScrollView get() = findViewById(R.id.nested_scroll)
val Activity.percent_container: ConstraintLayout get() = findViewById(R.id.percent_container)
val Activity.percent_title: TextView get() = findViewById(R.id.percent_title)
/**
 * percentEditText is a plain EditText while priceEditText uses the app's CurrencyEditText, so each
 * needs its own matching class in the layout for the casts to pass.
 */
val Activity.percentEditText: EditText get() = findViewById(R.id.percentEditText)
val Activity.periodDaysText: TextView get() = findViewById(R.id.periodDaysText)
val Activity.price_container: ConstraintLayout get() = findViewById(R.id.price_container)
val Activity.price_title: TextView get() = findViewById(R.id.price_title)
val Activity.priceEditText: com.lorbefen.android.utils.CurrencyEditText get() = findViewById(R.id.priceEditText)
/**
 * radio_percent and radio_price resolve independently. Any rule that only one is checked must come
 * from the views or the caller, since these getters only fetch.
 */
val Activity.radio_percent: RadioButton get() = findViewById(R.id.radio_percent)
val Activity.radio_price: RadioButton get() = findViewById(R.id.radio_price)
val Activity.settingBtn: ImageView get() = findViewById(R.id.settingBtn)
val Activity.toolbar_create_service: ConstraintLayout get() = findViewById(R.id.toolbar_create_service)
val Activity.toolbarTitle: TextView get() = findViewById(R.id.toolbarTitle)
/**
 * Typed as View, so any class of view with this id satisfies the cast.
 */
val Activity.touch_outside: View get() = findViewById(R.id.touch_outside)
