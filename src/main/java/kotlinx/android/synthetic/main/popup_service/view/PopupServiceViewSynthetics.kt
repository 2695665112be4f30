// Hand-written stand-in for the removed kotlin-android-extensions synthetic properties of layout popup_service (view receivers).
package kotlinx.android.synthetic.main.popup_service.view

import android.view.View
import android.widget.TextView
import com.lorbefen.android.R

/**
 * Each button is found by searching the receiver view's subtree. A root without the id makes the
 * getter throw NullPointerException rather than return null.
 */
val View.popupDoneBtn: TextView get() = findViewById(R.id.popupDoneBtn)
val View.popupEditBtn: TextView get() = findViewById(R.id.popupEditBtn)
val View.popupRemoveBtn: TextView get() = findViewById(R.id.popupRemoveBtn)
val View.popupTitleText: TextView get() = findViewById(R.id.popupTitleText)
