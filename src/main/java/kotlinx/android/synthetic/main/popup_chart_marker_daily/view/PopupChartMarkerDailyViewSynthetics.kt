// Hand-written stand-in for the removed kotlin-android-extensions synthetic properties of layout popup_chart_marker_daily (view receivers).
package kotlinx.android.synthetic.main.popup_chart_marker_daily.view

import android.view.View
import android.widget.TextView
import com.lorbefen.android.R

/**
 * The search starts at the receiver view and covers its subtree. It resolves when called on a view
 * that holds these ids, such as a root inflated from this layout, and throws NullPointerException
 * otherwise.
 */
val View.complete: TextView get() = findViewById(R.id.complete)
val View.dailySaleButton: TextView get() = findViewById(R.id.dailySaleButton)
val View.dailySaleButton_sale: TextView get() = findViewById(R.id.dailySaleButton_sale)
/**
 * date and price are common names. Importing another package that declares them on View makes the
 * name ambiguous.
 */
val View.date: TextView get() = findViewById(R.id.date)
val View.price: TextView get() = findViewById(R.id.price)
