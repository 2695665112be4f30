// Hand-written stand-in for the removed kotlin-android-extensions synthetic properties of layout activity_select_service_online.
package kotlinx.android.synthetic.main.activity_select_service_online

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.lorbefen.android.R

val Activity.backBtn: ImageView get() = findViewById(R.id.backBtn)
/**
 * The view must be a NestedScrollView or a subclass. A plain ScrollView with this id makes the
 * read throw ClassCastException.
 */
val Activity.contentContainer: NestedScrollView get() = findViewById(R.id.contentContainer)
val Activity.fab_service: FloatingActionButton get() = findViewById(R.id.fab_service)
val Activity.Progress: ConstraintLayout get() = findViewById(R.id.Progress)
val Activity.recoverBtnContainer: ConstraintLayout get() = findViewById(R.id.recoverBtnContainer)
val Activity.settingBtn: ImageView get() = findViewById(R.id.settingBtn)
val Activity.settingTextBtn: TextView get() = findViewById(R.id.settingTextBtn)
/**
 * settingTextBtnContainer and settingTextBtn are looked up separately. Hiding the container leaves
 * settingTextBtn reachable but makes its isShown false.
 */
val Activity.settingTextBtnContainer: ConstraintLayout get() = findViewById(R.id.settingTextBtnContainer)
val Activity.title_extended_desc: TextView get() = findViewById(R.id.title_extended_desc)
val Activity.title_extended_title: TextView get() = findViewById(R.id.title_extended_title)
val Activity.toolbar_layout: ConstraintLayout get() = findViewById(R.id.toolbar_layout)
/**
 * Read before setContentView, or on an activity whose layout lacks this id, the getter throws
 * NullPointerException rather than returning null.
 */
val Activity.toolbarTitle: TextView get() = findViewById(R.id.toolbarTitle)
