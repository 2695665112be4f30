/*
 * Sets a customer's avatar on a CustomerViewHolder. Started on a new thread, it at once hands its
 * work back to the activity's UI thread, which either queues a Glide load of the thumbnail URL or
 * shows the default person drawable. The holder's image view is written only on the UI thread.
 */
package com.lorbefen.android.ui.adapter

import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.RequestOptions
import androidx.appcompat.app.AppCompatActivity
import com.lorbefen.android.R
import com.lorbefen.android.model.Customer
import com.lorbefen.android.model.ImageUrl
import com.lorbefen.android.ui.adapter.CustomerSelectAdapter2.CustomerViewHolder

internal class ThumbnailLoader(
    private val activity: AppCompatActivity,
    private val holder: CustomerViewHolder,
    private val customer: Customer,
    private val requestManager: RequestManager
) : Runnable {


    override fun run() {
        activity.runOnUiThread(object : Runnable {
            override fun run() {
                // A Glide load needs a non-null image_url with a non-empty thumb. In every other
                // case the placeholder drawable is set directly.
                if (customer.image_url != null && customer.image_url?.thumb.isNullOrEmpty().not()) {
                    val img: ImageUrl = customer.image_url!!
                    // The same drawable serves as the placeholder while loading and as the error
                    // image. dontAnimate is combined with the profile_anim transition set below.
                    val requestOptions = RequestOptions()
                        .dontAnimate()
                        .placeholder(R.drawable.ic_person_container)
                        .error(R.drawable.ic_person_container)

                    // Posting to the image view delays the load until the view's message queue
                    // runs it.
                    holder.customerImage.post {
                        requestManager
                            .load(img.thumb)
                            .apply(requestOptions)
                            .transition(
                                GenericTransitionOptions.with(
                                    R.anim.profile_anim
                                )
                            )
                            .into(holder.customerImage)
                    }
                } else {
                    holder.customerImage.setImageResource(R.drawable.ic_person_container)
                }
            }
        })
    }
}
