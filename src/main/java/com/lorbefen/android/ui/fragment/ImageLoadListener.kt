/*
 * Observes Glide load results without consuming them.
 */
package com.lorbefen.android.ui.fragment

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Glide request listener that leaves both outcomes to Glide's default handling.
 */
internal class ImageLoadListener : RequestListener<Drawable> {
    /**
     * Returning false lets Glide pass the failure on to the target, so any error placeholder still
     * applies.
     */
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable?>,
        isFirstResource: Boolean
    ): Boolean = false

    /**
     * Returning false lets Glide hand the drawable to the target as usual.
     */
    override fun onResourceReady(
        resource: Drawable,
        model: Any?,
        target: Target<Drawable?>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean = false
}
