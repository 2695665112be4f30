// Hand-written stand-in for the removed kotlin-android-extensions synthetic properties of layout activity_lab.
package kotlinx.android.synthetic.main.activity_lab

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import com.github.zagum.expandicon.ExpandIconView
import com.lorbefen.android.R

/**
 * Properties on Activity search only the activity's window. A fragment inside that window is
 * reached once its view is attached, but a view that is inflated and not attached is not, and the
 * non-null check then throws.
 */
val Activity.backBtn: ImageView get() = findViewById(R.id.backBtn)
val Activity.bottom_sheet: FrameLayout get() = findViewById(R.id.bottom_sheet)
val Activity.breaktime_layout: ConstraintLayout get() = findViewById(R.id.breaktime_layout)
val Activity.expand_icon_view: ExpandIconView get() = findViewById(R.id.expand_icon_view)
val Activity.infoText: TextView get() = findViewById(R.id.infoText)
val Activity.input_phone: EditText get() = findViewById(R.id.input_phone)
/**
 * input_phone_del is an ImageView lookup independent of input_phone, and nothing here ties the two
 * together.
 */
val Activity.input_phone_del: ImageView get() = findViewById(R.id.input_phone_del)
val Activity.phone_checked: ImageView get() = findViewById(R.id.phone_checked)
val Activity.progressBarTotal: ConstraintLayout get() = findViewById(R.id.progressBarTotal)
val Activity.resultText: TextView get() = findViewById(R.id.resultText)
val Activity.save_btn_layout: ConstraintLayout get() = findViewById(R.id.save_btn_layout)
val Activity.scrollview: NestedScrollView get() = findViewById(R.id.scrollview)
/**
 * Typed as the framework SeekBar, whose listener and progress live on the returned view. Since
 * each read finds the same object, a listener set through one read stays after later reads.
 */
val Activity.seekBar: SeekBar get() = findViewById(R.id.seekBar)
val Activity.settingBtn: ImageView get() = findViewById(R.id.settingBtn)
val Activity.shareTo: ConstraintLayout get() = findViewById(R.id.shareTo)
val Activity.toolbar_customer_edit_layout: ConstraintLayout get() = findViewById(R.id.toolbar_customer_edit_layout)
val Activity.touch_outside: View get() = findViewById(R.id.touch_outside)
