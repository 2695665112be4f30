// Hand-written stand-in for the removed kotlin-android-extensions synthetic properties of layout fragment_calendar.
package kotlinx.android.synthetic.main.fragment_calendar

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.lorbefen.android.R

/**
 * requireView() throws IllegalStateException when the fragment has no view, that is before
 * onCreateView returns or after onDestroyView. The search covers only the fragment's own view
 * tree.
 */
val Fragment.calendarAddFab: FloatingActionButton get() = requireView().findViewById(R.id.calendarAddFab)
val Fragment.calendarToolbarLayout: ConstraintLayout get() = requireView().findViewById(R.id.calendarToolbarLayout)
