// Hand-written stand-in for the removed kotlin-android-extensions synthetic properties of layout activity_image.
package kotlinx.android.synthetic.main.activity_image

import android.app.Activity
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lorbefen.android.R

/**
 * These are three getters on Activity. Each read calls findViewById with the matching id and
 * throws if the id is not in the window or has a different class.
 */
val Activity.background_image_layout: ConstraintLayout get() = findViewById(R.id.background_image_layout)
val Activity.close: ImageView get() = findViewById(R.id.close)
val Activity.img: ImageView get() = findViewById(R.id.img)
