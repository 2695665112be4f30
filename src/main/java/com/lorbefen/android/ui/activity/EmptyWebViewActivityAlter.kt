/*
 * Shows a single web page in an AgentWeb view under a toolbar, taking the title and URL from the
 * launching intent, and offers a Share button that sends the URL as plain text. onCreate reads the
 * extras, builds the web view inside rootView and loads the page. The pause, resume and destroy
 * callbacks pass each lifecycle event to AgentWeb before the activity's own handling.
 */
package com.lorbefen.android.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.lorbefen.android.R
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.setSafeOnClickListener
import com.just.agentweb.AgentWeb

class EmptyWebViewActivityAlter: BaseActivity() {

    private var agentWeb: AgentWeb? = null
    private var title = ""
    var url = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view_alter)

        Glide.with(this.applicationContext)
        val backButton: ImageView = findViewById(R.id.backBtn)
        ViewUtils.expandTouchArea(backButton, 400)
        backButton.setSafeOnClickListener { finish() }

        // The caller must put both TITLE_STRING and URL_STRING in the intent as strings, because a
        // missing extra makes the cast throw here.
        title = intent.getSerializableExtra("TITLE_STRING") as String
        url = intent.getSerializableExtra("URL_STRING") as String

        findViewById<TextView>(R.id.toolbarTitle).text = title
        // Layout params of -1, -1 are MATCH_PARENT, so the web view fills rootView, and go(url)
        // starts loading right away.
        agentWeb = AgentWeb.with(this)
            .setAgentWebParent(findViewById<LinearLayout>(R.id.rootView), LinearLayout.LayoutParams(-1, -1))
            .useDefaultIndicator()
            .createAgentWeb()
            .ready()
            .go(url)


        ViewUtils.setNavigationBarLightIcons(findViewById<TextView>(R.id.toolbarTitle))

        val settingIcon: ImageView
        val settingsButton: RelativeLayout
        val shareText: TextView

        // Hiding the icon and showing the relabelled text button turns the toolbar's settings slot
        // into a Share button.
        settingIcon = findViewById(R.id.settingBtn)
        settingIcon.visibility = View.GONE
        settingsButton = findViewById(R.id.settingTextBtnContainer)
        settingsButton.visibility = View.VISIBLE
        shareText = findViewById(R.id.settingTextBtn)
        shareText.text = getText(R.string.btn_Share)

        findViewById<TextView>(R.id.settingTextBtn).setSafeOnClickListener {
            val sendIntent: Intent = Intent().apply {
                action = Intent.ACTION_SEND
                type = "text/plain"
                addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
                putExtra(Intent.EXTRA_TEXT, url)
            }
            // The chooser title reuses the button's current label.
            val shareIntent = Intent.createChooser(sendIntent, findViewById<TextView>(R.id.settingTextBtn).text)
            startActivity(shareIntent)
        }

    }

    override fun onPause() {
        // The safe calls skip forwarding while agentWeb is still null, which holds until onCreate
        // has built it.
        agentWeb?.webLifeCycle?.onPause()
        super.onPause()
    }

    override fun onResume() {
        agentWeb?.webLifeCycle?.onResume()
        super.onResume()
    }

    override fun onDestroy() {
        agentWeb?.webLifeCycle?.onDestroy()
        super.onDestroy();
    }

    override fun onBackPressed() {
        super.onBackPressed();
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

}
