/*
 * Glide request listener that leaves both outcomes to Glide's default behaviour.
 */
package com.lorbefen.android.utils

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class ImageLoadListener:RequestListener<Drawable>{

    override fun onLoadFailed(
        e:GlideException?, model:Any?, target:Target<Drawable>,
        isFirstResource:Boolean,
    ):Boolean{
        // False means the failure is not consumed, so Glide's own error handling still runs.
        return false
    }

    override fun onResourceReady(
        resource:Drawable, model:Any?, target:Target<Drawable>,
        dataSource:DataSource, isFirstResource:Boolean,
    ):Boolean{
        // False means Glide still sets the drawable on the target itself.
        return false
    }
}
