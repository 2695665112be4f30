// Hand-written stand-in for the removed kotlin-android-extensions synthetic properties of layout fragment_add_contact_sheet.
package kotlinx.android.synthetic.main.fragment_add_contact_sheet

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import com.github.zagum.expandicon.ExpandIconView
import com.lorbefen.android.R

/**
 * The receiver is Activity, so every lookup searches only the activity's own window. Views that
 * sit in another window, such as a dialog's, are not found, and the getter throws
 * NullPointerException.
 */
val Activity.action_share_body_1: TextView get() = findViewById(R.id.action_share_body_1)
val Activity.action_share_text: TextView get() = findViewById(R.id.action_share_text)
val Activity.bottom_sheet_contact: FrameLayout get() = findViewById(R.id.bottom_sheet_contact)
val Activity.bottomSheetArrowIcon: ExpandIconView get() = findViewById(R.id.bottomSheetArrowIcon)
val Activity.contact_action_import: TextView get() = findViewById(R.id.contact_action_import)
val Activity.contact_action_import_container: ConstraintLayout get() = findViewById(R.id.contact_action_import_container)
val Activity.contact_action_manually: TextView get() = findViewById(R.id.contact_action_manually)
val Activity.contact_action_manually_container: ConstraintLayout get() = findViewById(R.id.contact_action_manually_container)
/**
 * nsvContent must be a NestedScrollView or a subclass, or the read throws ClassCastException.
 */
val Activity.nsvContent: NestedScrollView get() = findViewById(R.id.nsvContent)
/**
 * Typed as plain View, so any view class with this id passes the cast.
 */
val Activity.touch_outside_contact: View get() = findViewById(R.id.touch_outside_contact)
val Activity.wait_container: ConstraintLayout get() = findViewById(R.id.wait_container)
