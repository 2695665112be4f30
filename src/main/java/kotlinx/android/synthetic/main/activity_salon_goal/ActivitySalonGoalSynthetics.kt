// Hand-written stand-in for the removed kotlin-android-extensions synthetic properties of layout activity_salon_goal.
package kotlinx.android.synthetic.main.activity_salon_goal

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import com.github.zagum.expandicon.ExpandIconView
import com.lorbefen.android.R

/**
 * Reads the app-wide R.id.backBtn, so it returns the first such view, depth-first, in whatever
 * layout the activity inflated, not only in activity_salon_goal.
 */
val Activity.backBtn: ImageView get() = findViewById(R.id.backBtn)
val Activity.bottom_sheet: FrameLayout get() = findViewById(R.id.bottom_sheet)
val Activity.completeLayout: ConstraintLayout get() = findViewById(R.id.completeLayout)
val Activity.expandIcon: ExpandIconView get() = findViewById(R.id.expandIcon)
val Activity.name_title: TextView get() = findViewById(R.id.name_title)
/**
 * The view must be the app's CurrencyEditText or a subclass, or the read throws
 * ClassCastException.
 */
val Activity.priceEditText: com.lorbefen.android.utils.CurrencyEditText get() = findViewById(R.id.priceEditText)
val Activity.scrollView: NestedScrollView get() = findViewById(R.id.scrollView)
val Activity.settingBtn: ImageView get() = findViewById(R.id.settingBtn)
val Activity.subtitle_detail: TextView get() = findViewById(R.id.subtitle_detail)
val Activity.subtitle_service_menu_title: TextView get() = findViewById(R.id.subtitle_service_menu_title)
val Activity.toolbar_create_service: ConstraintLayout get() = findViewById(R.id.toolbar_create_service)
val Activity.toolbarTitle: TextView get() = findViewById(R.id.toolbarTitle)
/**
 * Typed as plain View, so any view class with this id passes the cast. A missing id still throws
 * NullPointerException.
 */
val Activity.touch_outside: View get() = findViewById(R.id.touch_outside)
