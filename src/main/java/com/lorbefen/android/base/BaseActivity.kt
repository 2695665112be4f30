/*
 * Shared base for activities. In onCreate it stores itself in activity, tints the status and
 * navigation bars light gray below API 23, and locks portrait on API 28+ when the portrait_only
 * resource is true. setContentView binds ButterKnife once the layout is set. onResume registers
 * this activity with SalonMainActivity and checks for a popup 300 ms later.
 */
package com.lorbefen.android.base

import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import butterknife.ButterKnife
import com.lorbefen.android.R
import com.lorbefen.android.ui.SalonMainActivity
import com.lorbefen.android.utils.LogUtils

abstract class BaseActivity : AppCompatActivity{

    constructor()


    protected override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase);
    }


    var activity : AppCompatActivity? = null


    override fun onCreate(savedInstanceState: Bundle?) {



        super.onCreate(savedInstanceState)
        activity = this

        val systemVersion = android.os.Build.VERSION.SDK_INT
        if (systemVersion < 23) {
            window.statusBarColor = Color.LTGRAY
            window.navigationBarColor = Color.LTGRAY

        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (resources.getBoolean(R.bool.portrait_only)) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }

    }


    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        // Binding must follow super.setContentView, because the annotated views do not exist until
        // the layout is inflated.
        ButterKnife.bind(this)
    }

    override fun onResume() {
        super.onResume()

        LogUtils.log("BaseActivity : onResume()")

        SalonMainActivity.setCurrentActivity(this)




        // Handler() uses the calling thread's looper, so the popup check runs on the main thread
        // after the delay.
        Handler().postDelayed({
            SalonMainActivity.checkPopup(activity = this)
        }, 300)

    }
}
