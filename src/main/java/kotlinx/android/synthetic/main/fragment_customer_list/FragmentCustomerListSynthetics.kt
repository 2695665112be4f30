// Hand-written stand-in for the removed kotlin-android-extensions synthetic properties of layout fragment_customer_list.
package kotlinx.android.synthetic.main.fragment_customer_list

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.lorbefen.android.R

/**
 * The receiver is Activity, not Fragment, so lookups search the activity window. They find these
 * views only while the fragment's view is attached inside that window.
 */
val Activity.add_customer_layout: ConstraintLayout get() = findViewById(R.id.add_customer_layout)
val Activity.backBtn: ImageView get() = findViewById(R.id.backBtn)
val Activity.customers_recyclerView: RecyclerView get() = findViewById(R.id.customers_recyclerView)
val Activity.empty_customer: ConstraintLayout get() = findViewById(R.id.empty_customer)
val Activity.fab_customer: FloatingActionButton get() = findViewById(R.id.fab_customer)
/**
 * Has the same name and id as loaderLayout in the activity_time_select package.
 */
val Activity.loaderLayout: ConstraintLayout get() = findViewById(R.id.loaderLayout)
val Activity.searchBtn: ImageView get() = findViewById(R.id.searchBtn)
val Activity.text_empty_body: TextView get() = findViewById(R.id.text_empty_body)
val Activity.text_empty_title: TextView get() = findViewById(R.id.text_empty_title)
val Activity.toolBar_customer: ConstraintLayout get() = findViewById(R.id.toolBar_customer)
/**
 * toolbarTitle_Num and toolbarTitleCustomer are ids of their own, not the shared
 * R.id.toolbarTitle.
 */
val Activity.toolbarTitle_Num: TextView get() = findViewById(R.id.toolbarTitle_Num)
val Activity.toolbarTitleCustomer: TextView get() = findViewById(R.id.toolbarTitleCustomer)
