// Hand-written stand-in for the removed kotlin-android-extensions synthetic properties of layout activity_asset_edit.
package kotlinx.android.synthetic.main.activity_asset_edit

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
 * Every property here is a getter with no backing field. Each read calls findViewById on the
 * activity's window and searches the view tree again, so code that uses a view many times in a
 * loop can keep it in a local val.
 */
val Activity.activity_root: ConstraintLayout get() = findViewById(R.id.activity_root)
/**
 * Kotlin infers the type argument of findViewById from the declared ImageView, so the result is
 * cast at the call site. A view with this id of another class throws ClassCastException when read.
 */
val Activity.backBtn: ImageView get() = findViewById(R.id.backBtn)
val Activity.bottom_sheet: FrameLayout get() = findViewById(R.id.bottom_sheet)
/**
 * The result is a platform type returned as a non-null EditText, so Kotlin inserts a null check.
 * Reading this before setContentView, or while the id is not in the window, throws
 * NullPointerException rather than yielding null.
 */
val Activity.changes_note: EditText get() = findViewById(R.id.changes_note)
val Activity.delete_btn_container: ConstraintLayout get() = findViewById(R.id.delete_btn_container)
val Activity.delete_btn_title: TextView get() = findViewById(R.id.delete_btn_title)
val Activity.delete_ic: ImageView get() = findViewById(R.id.delete_ic)
val Activity.edit_container: ConstraintLayout get() = findViewById(R.id.edit_container)
val Activity.expand_icon: ExpandIconView get() = findViewById(R.id.expand_icon)
val Activity.name_title: TextView get() = findViewById(R.id.name_title)
val Activity.occurrence_container: ConstraintLayout get() = findViewById(R.id.occurrence_container)
val Activity.occurrence_title: TextView get() = findViewById(R.id.occurrence_title)
val Activity.occurrence_value: TextView get() = findViewById(R.id.occurrence_value)
val Activity.price_container: ConstraintLayout get() = findViewById(R.id.price_container)
val Activity.price_title: TextView get() = findViewById(R.id.price_title)
/**
 * CurrencyEditText is named by its full package here instead of imported, and the layout must use
 * that class or a subclass of it for the cast to pass.
 */
val Activity.priceEditText: com.lorbefen.android.utils.CurrencyEditText get() = findViewById(R.id.priceEditText)
val Activity.scroll_view: NestedScrollView get() = findViewById(R.id.scroll_view)
val Activity.settingBtn: ImageView get() = findViewById(R.id.settingBtn)
val Activity.settingTextBtnContainer: ConstraintLayout get() = findViewById(R.id.settingTextBtnContainer)
val Activity.subtitle_service_menu_title: TextView get() = findViewById(R.id.subtitle_service_menu_title)
val Activity.title_salon_additional: TextView get() = findViewById(R.id.title_salon_additional)
val Activity.toolbar_layout: ConstraintLayout get() = findViewById(R.id.toolbar_layout)
val Activity.toolbarTitle: TextView get() = findViewById(R.id.toolbarTitle)
val Activity.touch_outside: View get() = findViewById(R.id.touch_outside)
val Activity.usage_period_container: ConstraintLayout get() = findViewById(R.id.usage_period_container)
val Activity.usage_period_title: TextView get() = findViewById(R.id.usage_period_title)
val Activity.usage_period_value: TextView get() = findViewById(R.id.usage_period_value)
