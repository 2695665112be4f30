// Hand-written stand-in for the removed kotlin-android-extensions synthetic properties of layout activity_month_chart.
package kotlinx.android.synthetic.main.activity_month_chart

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.lorbefen.android.R
import com.robinhood.ticker.TickerView

/**
 * avgPrice and price are TickerView lookups from a third-party library, so the layout must declare
 * that class for the cast.
 */
val Activity.avgPrice: TickerView get() = findViewById(R.id.avgPrice)
val Activity.avgPrice_desc: TextView get() = findViewById(R.id.avgPrice_desc)
val Activity.backBtn: ImageView get() = findViewById(R.id.backBtn)
/**
 * LineChart and HorizontalScrollView are written with full packages instead of imports, and the
 * inferred cast targets exactly those classes.
 */
val Activity.checkoutChart: com.github.mikephil.charting.charts.LineChart get() = findViewById(R.id.checkoutChart)
val Activity.checkoutChart_container: android.widget.HorizontalScrollView get() = findViewById(R.id.checkoutChart_container)
val Activity.dateAndComplete: TextView get() = findViewById(R.id.dateAndComplete)
val Activity.loaderLayout: ConstraintLayout get() = findViewById(R.id.loaderLayout)
/**
 * Each read returns the RecyclerView in the current content view. After the activity calls
 * setContentView again, the getter finds the new view, since nothing is cached.
 */
val Activity.monthlyCheckoutList: RecyclerView get() = findViewById(R.id.monthlyCheckoutList)
val Activity.nestedScrollView: NestedScrollView get() = findViewById(R.id.nestedScrollView)
val Activity.price: TickerView get() = findViewById(R.id.price)
val Activity.price_average_container: ConstraintLayout get() = findViewById(R.id.price_average_container)
val Activity.price_today_container: ConstraintLayout get() = findViewById(R.id.price_today_container)
val Activity.sale_title_date: TextView get() = findViewById(R.id.sale_title_date)
val Activity.sale_title_employee_name: TextView get() = findViewById(R.id.sale_title_employee_name)
/**
 * Toolbar here is androidx.appcompat.widget.Toolbar, written in full, so a framework
 * android.widget.Toolbar with this id fails the cast.
 */
val Activity.toolbar_month_checkout: androidx.appcompat.widget.Toolbar get() = findViewById(R.id.toolbar_month_checkout)
