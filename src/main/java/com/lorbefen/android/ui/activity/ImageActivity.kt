/*
 * Shows one image full screen, entered through a shared-element transition. onCreate postpones the
 * enter transition until the image is placed. A local URI is loaded through Glide with a listener
 * that starts the transition on load or failure. Otherwise the URL is loaded after the view is
 * posted, and the transition starts immediately. Tapping the background or the close button fades
 * the background out, then finishes with the reverse transition.
 */
package com.lorbefen.android.ui.activity

import android.net.Uri
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.animation.AccelerateDecelerateInterpolator
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.lorbefen.android.R
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.utils.ActivityTransitions
import com.lorbefen.android.utils.setSafeOnClickListener
import kotlinx.android.synthetic.main.activity_image.*

class ImageActivity : BaseActivity() {
    // Bound to the application context and used only for the URL path, so those loads are not tied
    // to this activity's lifecycle.
    lateinit var mGlideRequestManager: RequestManager

    // Readable from outside but set only here; null when the URL extra is absent.
    var imageUrl: String? = ""
        private set

    private var uriString: String? = ""

    // Must match the name the caller gave its view, or the shared element cannot pair up.
    private var transitionName: String = ""

    override fun onBackPressed() {
        super.onBackPressed()
        ActivityTransitions.overrideZoomTransition(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Postponed before super.onCreate so the shared element does not animate before the image
        // is set; every branch below must start the transition again.
        supportPostponeEnterTransition()

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image)

        mGlideRequestManager = Glide.with(applicationContext)

        imageUrl = intent.getStringExtra("URL_STRING")
        uriString = intent.getStringExtra("URI_STRING")

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and up the caller must supply this extra, since a null cannot be assigned
            // to the non-null field.
            transitionName = intent.getStringExtra("INTENT_SHARED_ELEMENT_NAME")
            img.transitionName = transitionName
        }



        background_image_layout.setSafeOnClickListener { exitWithTransition() }
        close.setSafeOnClickListener { exitWithTransition() }


        val debugText = "uri" + uriString + ", url" + imageUrl
        // The literal text "null" is treated like a missing URI and falls through to the URL
        // branch.
        if (uriString != "null" && uriString != null) {

            //load the image, then start the postponed transition once it has loaded or failed
            Glide.with(this)
                .load(Uri.parse(uriString))
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                        supportStartPostponedEnterTransition()
                        // Returning false lets Glide go on with its default handling of the
                        // target.
                        return false
                    }

                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        supportStartPostponedEnterTransition()
                        return false
                    }

                })
                .into(img)


        }  else {
            // The load is deferred until img is attached, and the transition is started without
            // waiting for the image.
            img.post { mGlideRequestManager.load(imageUrl).into(img) }
            supportStartPostponedEnterTransition()
        }
    }


    // Shared by the background and close taps.
    fun exitWithTransition() {

        //animate the background layout, then finish with the shared element transition
        val animation = com.github.florent37.kotlin.pleaseanimate.please(
            200L,
            AccelerateDecelerateInterpolator()
        ) {
            animate(background_image_layout).toBe{
                alpha(0F)
            }
        }
        animation.start()
        // After the 200 ms fade ends, finishAfterTransition runs the shared element back to the
        // caller.
        animation.withEndAction {
            supportFinishAfterTransition()
        }

    }
}
