// Hand-written stand-in for the removed kotlin-android-extensions synthetic properties of layout activity_notice.
package kotlinx.android.synthetic.main.activity_notice

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.lorbefen.android.R
import ooo.oxo.library.widget.PullBackLayout

val Activity.app_bar_layout: AppBarLayout get() = findViewById(R.id.app_bar_layout)
val Activity.backBtn: ImageView get() = findViewById(R.id.backBtn)
/**
 * empty_layout and loaderLayout are separate lookups, so showing or hiding one through its
 * returned view does not touch the other.
 */
val Activity.empty_layout: ConstraintLayout get() = findViewById(R.id.empty_layout)
val Activity.loaderLayout: ConstraintLayout get() = findViewById(R.id.loaderLayout)
val Activity.notice_title_text: TextView get() = findViewById(R.id.notice_title_text)
/**
 * CoordinatorLayout is named by its full androidx package, and the cast needs that class in the
 * layout.
 */
val Activity.notice_total_layout: androidx.coordinatorlayout.widget.CoordinatorLayout get() = findViewById(R.id.notice_total_layout)
val Activity.noticeList: RecyclerView get() = findViewById(R.id.noticeList)
/**
 * PullBackLayout and AppBarLayout come from libraries, and each getter returns the view found by
 * id at the moment of the read.
 */
val Activity.pullBackLayout: PullBackLayout get() = findViewById(R.id.pullBackLayout)
val Activity.toolbar_notice: Toolbar get() = findViewById(R.id.toolbar_notice)
