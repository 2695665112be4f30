/*
 * Loads an employee's thumbnail into a salon row's circular image as a Runnable, so the adapter
 * can post the load to the image view instead of starting it during binding.
 */
package com.lorbefen.android.ui.adapter

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.RequestOptions
import com.lorbefen.android.R
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.SalonSearchEntity

class LoadImageRunnable(
        private val context: Context,
        private val employee: Employee,
        private val adapter: SalonListAdapter,
        private val entity: SalonSearchEntity,
        private val position: Int,
        private val holder: SalonListAdapter.SalonViewHolder,
                        ) : Runnable {
    override fun run() {
        // The person placeholder shows while loading and stays if the request fails, and disk
        // caching keeps both the original and the transformed image, so a row scrolled back into
        // view can be filled without a new download.
        val requestOptions: RequestOptions = RequestOptions()
            .dontAnimate()
            .placeholder(R.drawable.ic_person_container)
            .error(R.drawable.ic_person_container)
            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL) as RequestOptions
        requestOptions.priority(Priority.HIGH
        )
        val glide: RequestManager =
            Glide.with(context)

        glide.load(employee.image_url?.thumb)
            .apply(requestOptions)
            .into(holder.ownerImage)
    }
}
