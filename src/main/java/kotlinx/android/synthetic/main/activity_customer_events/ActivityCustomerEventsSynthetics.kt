// Hand-written stand-in for the removed kotlin-android-extensions synthetic properties of layout activity_customer_events.
package kotlinx.android.synthetic.main.activity_customer_events

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.lorbefen.android.R
import de.hdodenhof.circleimageview.CircleImageView
import ooo.oxo.library.widget.PullBackLayout

/**
 * Each getter repeats a tree search on every read, so reading several of these per frame or per
 * list bind costs one search each.
 */
val Activity.access_icon: ImageView get() = findViewById(R.id.access_icon)
val Activity.add_asset_bt: TextView get() = findViewById(R.id.add_asset_bt)
/**
 * AppBarLayout and CollapsingToolbarLayout come from the Material components library, and the
 * inferred cast requires those classes or subclasses in the layout.
 */
val Activity.app_bar_layout: AppBarLayout get() = findViewById(R.id.app_bar_layout)
val Activity.back_container: ConstraintLayout get() = findViewById(R.id.back_container)
val Activity.backBtn: ImageView get() = findViewById(R.id.backBtn)
val Activity.booking_link_layout: ConstraintLayout get() = findViewById(R.id.booking_link_layout)
val Activity.callBtn: ImageView get() = findViewById(R.id.callBtn)
val Activity.callBtn_num: TextView get() = findViewById(R.id.callBtn_num)
val Activity.callBtnLayout: ConstraintLayout get() = findViewById(R.id.callBtnLayout)
val Activity.collapsing_toolbar: CollapsingToolbarLayout get() = findViewById(R.id.collapsing_toolbar)
val Activity.customer_display_name: TextView get() = findViewById(R.id.customer_display_name)
/**
 * Views added at run time with one of these ids are found too, because the lookup runs at each
 * read rather than once at setContentView.
 */
val Activity.customer_event_fragment_container: FrameLayout get() = findViewById(R.id.customer_event_fragment_container)
val Activity.customer_memo: TextView get() = findViewById(R.id.customer_memo)
val Activity.customer_name_layout: TextView get() = findViewById(R.id.customer_name_layout)
val Activity.dateContainer: ConstraintLayout get() = findViewById(R.id.dateContainer)
val Activity.dateText: TextView get() = findViewById(R.id.dateText)
val Activity.event_list: RecyclerView get() = findViewById(R.id.event_list)
val Activity.headerImage: ImageView get() = findViewById(R.id.headerImage)
val Activity.imageViewplaces: ImageView get() = findViewById(R.id.imageViewplaces)
val Activity.imageViewplacesOverlay: ImageView get() = findViewById(R.id.imageViewplacesOverlay)
val Activity.loaderLayout: ConstraintLayout get() = findViewById(R.id.loaderLayout)
val Activity.loaderLayoutSales: ConstraintLayout get() = findViewById(R.id.loaderLayoutSales)
val Activity.memo_layout: ConstraintLayout get() = findViewById(R.id.memo_layout)
val Activity.noCheckout: TextView get() = findViewById(R.id.noCheckout)
val Activity.profile_image: CircleImageView get() = findViewById(R.id.profile_image)
/**
 * CircleProgressBar is named by its full package, so importing another class with that simple name
 * would not clash here.
 */
val Activity.progressCircle: com.lorbefen.android.progressbarControl.CircleProgressBar get() = findViewById(R.id.progressCircle)
val Activity.progressCircleClose: ImageView get() = findViewById(R.id.progressCircleClose)
/**
 * PullBackLayout comes from a third-party library. The getter only finds it, so any callback on it
 * must be set on the returned view.
 */
val Activity.pullBackLayout: PullBackLayout get() = findViewById(R.id.pullBackLayout)
val Activity.recent_access: TextView get() = findViewById(R.id.recent_access)
val Activity.resultsList: RecyclerView get() = findViewById(R.id.resultsList)
/**
 * event_list, resultsList and sale_list are three distinct lookups. sale_list is typed as the
 * app's OrientationAwareRecyclerView, so its layout entry must be that class, not a plain
 * RecyclerView.
 */
val Activity.sale_list: com.lorbefen.android.utils.OrientationAwareRecyclerView get() = findViewById(R.id.sale_list)
val Activity.sale_list_container: ConstraintLayout get() = findViewById(R.id.sale_list_container)
val Activity.stat_money_Price: TextView get() = findViewById(R.id.stat_money_Price)
val Activity.stat_money_title: TextView get() = findViewById(R.id.stat_money_title)
val Activity.stat_money_total: TextView get() = findViewById(R.id.stat_money_total)
val Activity.stat_visit_duration: TextView get() = findViewById(R.id.stat_visit_duration)
val Activity.stat_visit_duration_total: TextView get() = findViewById(R.id.stat_visit_duration_total)
val Activity.stat_visit_title: TextView get() = findViewById(R.id.stat_visit_title)
val Activity.toolbar_container: ConstraintLayout get() = findViewById(R.id.toolbar_container)
/**
 * Toolbar here is the androidx.appcompat class imported above, not android.widget.Toolbar, and a
 * framework Toolbar in the layout fails the cast.
 */
val Activity.toolbar_customer_event: Toolbar get() = findViewById(R.id.toolbar_customer_event)
val Activity.toolBar_memo: TextView get() = findViewById(R.id.toolBar_memo)
/**
 * toolBar_title and toolBar_memo differ in case from toolbar_container and toolbar_customer_event.
 * The names stand as declared, and each is tied only to the R.id of the same spelling.
 */
val Activity.toolBar_title: TextView get() = findViewById(R.id.toolBar_title)
