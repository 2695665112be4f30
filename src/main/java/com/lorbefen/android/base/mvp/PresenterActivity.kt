/*
 * Base activity that creates its presenter in onCreate through createPresenter, attaches itself as
 * the view and detaches it in onDestroy. A receiver built in onCreate handles "notification_type"
 * broadcasts only between onResume and onPause. By default these broadcasts call
 * onNotificationStateChanged(true). The lateinit receiver relies on onCreate running before
 * onResume registers it.
 */
package com.lorbefen.android.base.mvp

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.base.Marker
import com.lorbefen.android.base.presenter.BasePresenter2
import com.lorbefen.android.utils.LogUtils

abstract class PresenterActivity<VIEW : Marker, out P : BasePresenter2<VIEW>> : BaseActivity() {

    /**
     * Null until onCreate has run.
     */
    protected val presenter: P?
        get() = presenterInternal

    abstract fun createPresenter(): P

    private var presenterInternal: P? = null

    private fun handleIntent(intent: Intent) {
        // Only the "notification_type" action is handled; other actions are ignored.
        when (intent.action) {
            "notification_type" ->
                onNotificationReceived()
        }
    }

    protected override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase);
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenterInternal = createPresenter()


        // This unchecked cast requires each subclass to implement VIEW itself.
        presenterInternal?.attachView(this as VIEW)

        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                intent?.let {
                    handleIntent(it)
                }
            }
        }
    }

    /** Attaches the given view to the presenter, or detaches the presenter's view when it is null. */
    fun setMvpView(view: VIEW?) {
        if (view != null) presenterInternal?.attachView(view) else presenterInternal?.detachView()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenterInternal?.detachView()
    }

    override fun onPause() {
        super.onPause()
        // Unregistering here balances the registration in onResume, so each pause matches exactly
        // one prior registration.
        unregisterReceiver(broadcastReceiver)
    }

    override fun onResume() {
        super.onResume()
        registerReceiver(broadcastReceiver, IntentFilter("notification_type"))
    }

    private lateinit var broadcastReceiver: BroadcastReceiver

    protected open fun onNotificationReceived() {
        LogUtils.log("BaseActivity : Received Broadcast : onHandleActivity()")
        onNotificationStateChanged(true)
    }

    abstract fun onNotificationStateChanged(isOn: Boolean)
}
