// Hand-written stand-in for the removed kotlin-android-extensions synthetic properties of layout popup_picker (view receivers).
package kotlinx.android.synthetic.main.popup_picker.view

import android.view.View
import android.widget.TextView
import com.lorbefen.android.R

/**
 * The lookup starts at the receiver view; if its subtree lacks the id, the getter throws
 * NullPointerException.
 */
val View.durationText: TextView get() = findViewById(R.id.durationText)
/**
 * The view must be the app's PickerView or a subclass, or the read throws ClassCastException.
 */
val View.pickerView: com.lorbefen.android.picker.PickerView get() = findViewById(R.id.pickerView)
val View.titleText_picker: TextView get() = findViewById(R.id.titleText_picker)
