// Hand-written stand-in for the removed kotlin-android-extensions synthetic properties of layout fragment_qrcode.
package kotlinx.android.synthetic.main.fragment_qrcode

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.github.zagum.expandicon.ExpandIconView
import com.lorbefen.android.R
import de.hdodenhof.circleimageview.CircleImageView

/**
 * The receiver is Activity, so the search covers only the activity's window. Views in a separate
 * dialog window are not found, and the getter throws NullPointerException.
 */
val Activity.bottom_sheet_qr: FrameLayout get() = findViewById(R.id.bottom_sheet_qr)
val Activity.employee_image: CircleImageView get() = findViewById(R.id.employee_image)
val Activity.expand_icon: ExpandIconView get() = findViewById(R.id.expand_icon)
/**
 * Every read returns the same ImageView object, so a bitmap set through one read is what later
 * reads see.
 */
val Activity.QR_Image: ImageView get() = findViewById(R.id.QR_Image)
val Activity.salon_info_container: ConstraintLayout get() = findViewById(R.id.salon_info_container)
val Activity.salon_one_owner_name: TextView get() = findViewById(R.id.salon_one_owner_name)
val Activity.salon_one_title: TextView get() = findViewById(R.id.salon_one_title)
val Activity.saveButton: ConstraintLayout get() = findViewById(R.id.saveButton)
/**
 * Typed as plain View, so any view class with this id passes the cast.
 */
val Activity.touch_outside_qr: View get() = findViewById(R.id.touch_outside_qr)
