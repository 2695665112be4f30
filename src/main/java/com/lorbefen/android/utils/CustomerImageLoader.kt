/*
 * Loads a customer's image with Glide into the popup's round image view, showing a person drawable
 * while loading and on error. All work happens in run, against the dialog view passed to the
 * constructor.
 */
package com.lorbefen.android.utils

import android.view.View
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.RequestOptions
import com.lorbefen.android.R
import de.hdodenhof.circleimageview.CircleImageView

internal class CustomerImageLoader(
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
                        .placeholder(R.drawable.ic_person_container)
                        .error(R.drawable.ic_person_container)
                )
                .error(R.drawable.ic_person_container)
                .transition(GenericTransitionOptions.with(R.anim.profile_anim))
                .into(dialogView.findViewById<CircleImageView>(R.id.pop_customer_image))
        } catch (ex: Exception) {
            // An exception thrown while building or starting the request is logged, and the person
            // drawable is set directly so the view still shows the default image.
            logger.log("Popup : Customer Update : $imageUrl ->  FAIL")
            // load default image
            dialogView.findViewById<CircleImageView>(R.id.pop_customer_image)
                .setImageResource(R.drawable.ic_person_container)
        }

    }
}
