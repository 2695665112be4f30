/*
 * Sets an image resource on the UI thread, reading the shared IntRef when run, so changes made
 * after construction take effect.
 */
package com.lorbefen.android.utils

import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import kotlin.jvm.internal.Ref

internal class UiThreadImageRunnable(
    private val activity:AppCompatActivity,
    private val imageView:ImageView,
    private val imageResource:Ref.IntRef):Runnable{

    override fun run(){
        activity.runOnUiThread{
            imageView.setImageResource(imageResource.element)
        }
    }

}
