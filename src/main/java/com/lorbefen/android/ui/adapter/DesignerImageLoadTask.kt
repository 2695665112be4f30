/*
 * Loads one employee's thumbnail into a list row's profile image with Glide, run later on the UI
 * thread after the adapter posts it to that image view during binding.
 */
package com.lorbefen.android.ui.adapter

import android.content.Context
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.lorbefen.android.R

internal class DesignerImageLoadTask(
    private val holder: DesignerSelectAdapter.ViewHolder,
    private val adapter: DesignerSelectAdapter,
    private val position: Int,
    context: Context
) : Runnable {


    override fun run() {

        val requestOptions = RequestOptions()
            .dontAnimate()
            .placeholder(R.drawable.ic_person_container_designer)
            .error(R.drawable.ic_person_container_designer)
        // The placeholder and error share one drawable, so a slow, null or failed thumb URL shows
        // the same default picture.
        val thumbnailRequest = adapter.imageRequestManager
            .load(adapter.items[position].image_url?.thumb)
            .apply(requestOptions)
        thumbnailRequest
            .transition(GenericTransitionOptions.with(R.anim.profile_anim))
            .into(holder.profileView)
    }
}
