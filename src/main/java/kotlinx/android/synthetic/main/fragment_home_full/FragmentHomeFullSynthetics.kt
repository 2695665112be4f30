// Hand-written stand-in for the removed kotlin-android-extensions synthetic properties of layout fragment_home_full.
package kotlinx.android.synthetic.main.fragment_home_full

import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.lorbefen.android.R

/**
 * These search from requireView(), the fragment's root, so only views in the fragment's own tree
 * are found. Reading outside the span from onCreateView to onDestroyView throws
 * IllegalStateException.
 */
val Fragment.current_language: TextView get() = requireView().findViewById(R.id.current_language)
val Fragment.fund_layout_horizontal: ConstraintLayout get() = requireView().findViewById(R.id.fund_layout_horizontal)
val Fragment.language_container: ConstraintLayout get() = requireView().findViewById(R.id.language_container)
val Fragment.notiBtn_bell: com.richpath.RichPathView get() = requireView().findViewById(R.id.notiBtn_bell)
/**
 * Uses the same id as View.viewPager in the view subpackage, but this one always starts its search
 * at the fragment root.
 */
val Fragment.viewPager: com.github.islamkhsh.CardSliderViewPager get() = requireView().findViewById(R.id.viewPager)
