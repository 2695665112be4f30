/*
 * Completes the customer events screen when its shared element enter transition ends. On tablets,
 * the average labels are set first. If the intent carries profile image bytes and the customer has
 * a non-empty full image URL, the image is shown. A palette is then generated from a 100×100 copy.
 * The result travels through PaletteCallbackListener, PaletteUiRunnable and UiUpdateRunnable back
 * to the UI thread, which applies colours and the customer UI. In every other case, the customer
 * UI is applied directly.
 */
package com.lorbefen.android.ui.activity

import android.graphics.BitmapFactory
import android.transition.Transition
import android.transition.TransitionListenerAdapter
import android.widget.TextView
import androidx.palette.graphics.Palette
import com.lorbefen.android.R
import com.lorbefen.android.ui.SalonMainActivity
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.ViewUtils
import de.hdodenhof.circleimageview.CircleImageView

class PaletteTransitionListener(val activity: CustomerEventsActivity) : TransitionListenerAdapter() {
  override fun onTransitionEnd(transition: Transition) {
    super.onTransitionEnd(transition)
    LogUtils.log("sharedElementEnterTransition : End")
    // The checkout adapter gets its items once the shared element transition ends; phones set them
    // again after applyCustomerUi.
    activity.checkoutAdapter?.setItems(activity.checkoutItems)
    if (SalonMainActivity.isTablet(activity)) {
      val averageSpendTextView = activity.findViewById<TextView>(R.id.EVENTSAVERAGESPEND)
      averageSpendTextView.setText(activity.getString(R.string.desc_Average) + " " + activity.getString(R.string.receipt_factor_item))

      val averageVisitCycleTextView = activity.findViewById<TextView>(R.id.EVENTSAVERAGEVISITCYCLES)
      averageVisitCycleTextView.setText(activity.getString(R.string.desc_Average_visit_cycle))

      val averageSpendTextView1 = activity.findViewById<TextView>(R.id.EVENTSAVERAGESPEND)
      val styler = TextStyler(null, null, averageSpendTextView1)
      val averageVisitCycleTextView1 = activity.findViewById<TextView>(R.id.EVENTSAVERAGEVISITCYCLES)
      val styler1 = TextStyler(null, null, averageVisitCycleTextView1)
      // Both the intent extra and a non-empty full URL are required. A null image_url falls to the
      // else branch, which applies the customer UI and starts the postponed enter transition.
      if (activity.intent.hasExtra("INTENT_IMAGE_BITMAP") && null != activity.customer.image_url && "" != activity.customer.image_url!!.full) {
        LogUtils.log("CustomerEventsActivity : onCreate() : profile_image has bitmap ")
        val byteArray : ByteArray? = activity.intent.getByteArrayExtra("INTENT_IMAGE_BITMAP")
        val bitmapprofile = BitmapFactory.decodeByteArray(byteArray!!, 0, byteArray!!.size)
        val imageView = activity.findViewById<CircleImageView>(R.id.EVENTSPROFILEIMAGE)
        imageView.setImageBitmap(bitmapprofile)

        // Generation with a listener runs asynchronously, so applyPalette happens later on the UI
        // thread, not here.
        var paletteBitmap = ViewUtils.resizeBitmap(bitmapprofile, 100, 100)
        Palette.Builder(paletteBitmap!!).generate(
            PaletteCallbackListener(
                this
            )
        )
      } else {
        activity.applyCustomerUi(activity.customer)
        activity.supportStartPostponedEnterTransition()
      }
    } else {
      // Phones skip the image and palette and apply the customer UI straight away.
      activity.applyCustomerUi(activity.customer)
      activity.checkoutAdapter?.setItems(activity.checkoutItems)
    }
  }
}
