/*
 * Loads a designer's image with Glide into the popup's round image view, showing the designer
 * drawable while loading. It follows the same steps as the customer loader and differs only in the
 * drawables it sets. If building or starting the request throws, it logs and sets the designer
 * drawable directly.
 */
package com.lorbefen.android.utils

import android.view.View
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.RequestOptions
import com.lorbefen.android.R
import com.lorbefen.android.ui.fragment.CheckoutSectionFragment
import de.hdodenhof.circleimageview.CircleImageView

internal class DesignerImageLoader(
    private val glideRequestManager: RequestManager,
    private val imageUrl: String?,
    private val dialogView: View
) : Runnable {
    override fun run() {
        try {
            glideRequestManager
                .load(imageUrl)
                .apply(
                    RequestOptions()
                        .dontAnimate()
                        .placeholder(R.drawable.ic_person_container_designer)
                        .error(R.drawable.ic_person_container_designer)
                )
                .error(R.drawable.ic_person_container)
                .transition(GenericTransitionOptions.with(R.anim.profile_anim))
                .into(dialogView.findViewById<CircleImageView>(R.id.pop_customer_image))
        } catch (ex: Exception) {
            // load default
            logger.log("Popup : Customer Update : ${CheckoutSectionFragment.defaultCustomer.image_url?.thumb} ->  FAIL")

            // The fallback uses the designer drawable, matching the placeholder, rather than the
            // person drawable passed to the request's outer error call.
            dialogView.findViewById<CircleImageView>(R.id.pop_customer_image)
                .setImageResource(R.drawable.ic_person_container_designer)
        }

    }
}
