// Hand-written stand-in for the removed kotlin-android-extensions synthetic properties of layout activity_select_service.
package kotlinx.android.synthetic.main.activity_select_service

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.lorbefen.android.R

/**
 * Each read repeats the tree search and returns the same view object, so when setting up an
 * adapter it is cheaper to read it once into a local.
 */
val Activity.addList: RecyclerView get() = findViewById(R.id.addList)
val Activity.backBtn: ImageView get() = findViewById(R.id.backBtn)
val Activity.bottom_layout: ConstraintLayout get() = findViewById(R.id.bottom_layout)
val Activity.bt_reload_text: TextView get() = findViewById(R.id.bt_reload_text)
val Activity.empty_image: ImageView get() = findViewById(R.id.empty_image)
val Activity.empty_text: TextView get() = findViewById(R.id.empty_text)
val Activity.emptyData: ConstraintLayout get() = findViewById(R.id.emptyData)
val Activity.fab_service: FloatingActionButton get() = findViewById(R.id.fab_service)
val Activity.infoText: TextView get() = findViewById(R.id.infoText)
val Activity.infoText_help: ImageView get() = findViewById(R.id.infoText_help)
val Activity.nextBtn: TextView get() = findViewById(R.id.nextBtn)
/**
 * R.id.Progress is one id for the whole app, so this property and the Progress properties in the
 * onboarding and online packages find the same view. Importing two of those packages together
 * makes the name ambiguous.
 */
val Activity.Progress: ConstraintLayout get() = findViewById(R.id.Progress)
val Activity.reorderBtn: ImageView get() = findViewById(R.id.reorderBtn)
val Activity.toolbarTitle: TextView get() = findViewById(R.id.toolbarTitle)
