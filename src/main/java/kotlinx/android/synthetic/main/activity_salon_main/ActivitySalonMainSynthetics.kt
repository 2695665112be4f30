// Hand-written stand-in for the removed kotlin-android-extensions synthetic properties of layout activity_salon_main.
package kotlinx.android.synthetic.main.activity_salon_main

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import com.lorbefen.android.R
import com.lorbefen.android.bottombar.BottomBar
import com.lorbefen.android.weather.WeatherView

/**
 * The lookup goes through the activity's window, so views inside fragments already attached to it
 * are found too. The first match in depth-first order wins.
 */
val Activity.bottomBar: BottomBar get() = findViewById(R.id.bottomBar)
val Activity.constraintLayoutEmployees: ConstraintLayout get() = findViewById(R.id.constraintLayoutEmployees)
/**
 * The view must be the app's CustomViewPager or a subclass, or the read throws ClassCastException.
 */
val Activity.container: com.lorbefen.android.ui.CustomViewPager get() = findViewById(R.id.container)
val Activity.containerLayout: ConstraintLayout get() = findViewById(R.id.containerLayout)
val Activity.snowflakelayout: snowflakes.SnowFlakesLayout get() = findViewById(R.id.snowflakelayout)
val Activity.weather_view: WeatherView get() = findViewById(R.id.weather_view)
