/*
 * Shows the salon's member-benefit bottom sheet. It lists share quests from the database and lets
 * the employee share a quest link through the Facebook share dialog. A successful share records a
 * completed quest and raises the salon's employee limit by one. onCreate reads the current salon
 * and employee from App, sets up the sheet, builds the quest adapter, then starts a one-time read
 * of the reward limit and a live quest listener, which onDestroy removes. In debug mode it also
 * hosts a bundled web page that talks to the activity through javascript: URLs, handleJsMessage
 * and a camera-or-file chooser whose result comes back through onActivityResult.
 */
package com.lorbefen.android.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.data.FirebaseInterface
import com.lorbefen.android.data.SalonPairCallback
import com.lorbefen.android.model.CompletedQuest
import com.lorbefen.android.model.DeviceInfo
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.EmployeeMembership
import com.lorbefen.android.model.HandlerParam
import com.lorbefen.android.model.Quest
import com.lorbefen.android.model.Salon
import com.lorbefen.android.model.SalonPair
import com.lorbefen.android.ui.SalonMainActivity
import com.lorbefen.android.ui.adapter.QuestListAdapter
import com.lorbefen.android.utils.ActivityTransitions
import com.lorbefen.android.utils.JavaScriptHandler
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.setSafeOnClickListener
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.FontWeight
import com.lorbefen.android.utils.ViewUtils
import com.github.zagum.expandicon.ExpandIconView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.facebook.share.model.ShareHashtag
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import org.json.JSONException
import org.json.JSONObject

/**
 * 회원 혜택을 조회하기 위해 표시하는 바텀시트 UI 입니다.
 */

class MemberExtendActivity:BaseActivity(), QuestListAdapter.OnQuestClickListener  {

    /**
     * Copied from App.currentSalonPair.key in onCreate. fetchSalon and the share-success write
     * both use it, and an empty key makes the share callback report failure instead of writing.
     */
    private var mSalonKey = ""
    /**
     * Starts as App.currentSalonPair.salon and is replaced by each successful fetchSalon.
     * onQuestClick reads its completed_quests and max_employee_count.
     */
    var mSalon = Salon()
    /**
     * Key of the logged-in employee. It is matched against CompletedQuest.employee_key to block
     * repeat shares and is stored on new completed quests.
     */
    private var mEmployeeKey = ""
    private var mEmployee = Employee()
    /**
     * Set to this in onCreate before any database listener is attached, so the getString calls
     * inside those listeners find it initialised.
     */
    lateinit var mContext: Context

    /**
     * Created in onCreate and fed every activity result, which is how the share dialog's
     * registered FacebookCallback gets its outcome.
     */
    private var callbackManager: CallbackManager? = null
    lateinit var shareDialog: ShareDialog

    /**
     * Latest slideOffset seen by onSlide. The delayed runnable reads it 150 ms later, after
     * further slides may have changed it.
     */
    private var sheetOffset = 0f
    private lateinit var mQuestListAdapter: QuestListAdapter
    /**
     * questRef and questListener are kept as a pair so detachQuestListener can remove exactly the
     * listener loadQuests attached.
     */
    private var questRef: DatabaseReference? = null
    private var questListener: ValueEventListener? = null
    /**
     * Holds the reference of the one-time reward-limit read. No listener stays attached to it, so
     * nothing needs removing on destroy.
     */
    private var maxEmployeeRef: DatabaseReference? = null
    lateinit var webDialog: Dialog

    companion object {

        /**
         * Kept in the companion so FileChooserClient, a nested class with no reference to the
         * activity, and onActivityResult share it. It holds the camera target path with a "file:"
         * prefix.
         */
        var cameraPhotoPath: String? = null

        /**
         * The WebView's pending file-chooser callback. It is set by FileChooserClient and answered
         * and cleared in onActivityResult. A new chooser request first answers any older one with
         * null.
         */
        var fileCallback: ValueCallback<Array<Uri>>? = null

        /**
         * Makes an empty .jpg in the public Pictures directory for the camera to write into.
         * Failure to create it surfaces as IOException to the caller.
         */
        @Throws(IOException::class)
        fun createImageFile(): File {
            // The pattern yields year-to-second digits, so the prefix reads like
            // img_<digits>_<digits>_.
            @SuppressLint("SimpleDateFormat") val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
            val imageFileName = "img_" + timeStamp + "_"
            val storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES
            )
            // createTempFile puts a generated unique part between prefix and suffix, so two calls
            // within the same second still get different files.
            return File.createTempFile(
                imageFileName,
                ".jpg",
                storageDir
            )
        }

    }

    /**
     * Removes the listener only when both the reference and the listener are set. The fields are
     * left as they are, and loadQuests overwrites them next.
     */
    private fun detachQuestListener() {
        questRef?.also { ref ->
            questListener?.also { listener ->
                ref.removeEventListener(listener)
                LogUtils.log(" MemberExtendActivity : mQuestListener() Detached")
            }
        }
    }

    /**
     * Detaches first so that reloading after a successful share replaces the live listener instead
     * of stacking a second one that would fill questList twice.
     */
    private fun loadQuests() {
        detachQuestListener()
        questRef = DataService().systemSettingRef?.child("quests")
        questListener = questRef?.let { ref ->
            object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // Every change delivers the whole quests node, so the list is rebuilt from
                    // empty each time. Without the clear, each update would append duplicates.
                    questList.clear()
                    if (dataSnapshot.exists()) {
                        for (snapshot in dataSnapshot.children) {
                            val quest = FireModelConverter.convert(snapshot, Quest::class.java)!!
                            val questKey = snapshot!!.key!!
                            // Each entry pairs the database key with the converted Quest; the
                            // adapter's click hands this pair back to onQuestClick.
                            questList.add(Pair(questKey, quest))
                            fetchSalon()
                        }

                    }
                }
                override fun onCancelled(p0: DatabaseError) {}
            }.also { listener -> ref.addValueEventListener(listener) }
        }
    }

    /**
     * The same list object is handed to QuestListAdapter in onCreate. The private setter keeps
     * callers outside from swapping the reference, and loadQuests only mutates it in place.
     */
    var questList = ArrayList<Pair<String,Quest>>()
        private set

    /**
     * Builds the sheet's entrance animation, drag feedback, state handling, peek height and the
     * debug-only web view.
     */
    private fun setupBottomSheet() {
        ViewUtils.animateCornerRadius(findViewById<FrameLayout>(R.id.bottom_sheet_checkout_edit_rounded), 0f, 48f)
        com.github.florent37.kotlin.pleaseanimate.please(800L, OvershootInterpolator()) { val builder = this;
            builder.animate(findViewById<View>(R.id.touch_outside_checkout_edit))
                .toBe{ alpha(1f) }
        }.start()
        // Tapping the dimmed area outside the sheet runs the same fade-and-finish path as the back
        // button.
        findViewById<View>(R.id.touch_outside_checkout_edit).setSafeOnClickListener { closeSheet() }

        BottomSheetBehavior.from(findViewById<FrameLayout>(R.id.bottom_sheet_checkout_edit_rounded)).setBottomSheetCallback(object:
            BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {

                // This animation is never started. onSlide drives it directly by setting its
                // percent, so the scrim's alpha follows the drag.
                val lAnimation = com.github.florent37.kotlin.pleaseanimate.please(block = { val builder = this;
                    builder.animate(findViewById<View>(R.id.touch_outside_checkout_edit))
                        .toBe{ alpha(0f) }
                })

                sheetOffset = slideOffset

                // The runnable compares the offset 150 ms later with the offset captured now. For
                // example, moving from 0.30 to 0.25 gives (0.25-0.30)*10 = -0.5. The value is
                // clamped to [-1, 1].
                Handler().postDelayed({
                    // compute value based on sheetOffset - slideOffset
                    var calculateAnimationValue = (sheetOffset-slideOffset) * 10
                    when {
                        calculateAnimationValue > 1 -> calculateAnimationValue = 1f
                        calculateAnimationValue < -1 -> calculateAnimationValue = -1f
                    }
                    // State 1 is BottomSheetBehavior.STATE_DRAGGING, so the arrow icon only tracks
                    // the finger while the user is dragging.
                    if(BottomSheetBehavior.from(findViewById<FrameLayout>(R.id.bottom_sheet_checkout_edit_rounded)).state == 1) {
                        // Maps the clamped value from [-1, 1] onto [0, 1]. For example, -0.5
                        // becomes 0.5 + (-0.25) = 0.25.
                        findViewById<ExpandIconView>(R.id.expand_bottom_sheet_button).setFraction((0.5f+calculateAnimationValue*0.5f), false)
                    }

                }, 150)

                // For a downward offset of -0.62 the percent is 0.62*100/620 = 0.1.
                lAnimation.setPercent(-1 * slideOffset * 100 / 620)
                // For an offset of 0.5 this sets the percent to 0.5/400*100 = 0.125 toward zero
                // translation.
                com.github.florent37.kotlin.pleaseanimate.please(block = { val builder = this;
                    builder.animate(findViewById<FrameLayout>(R.id.bottom_sheet_checkout_edit_rounded))
                        .toBe{ translationY(0f); translationX(0f); translationZ(0f) }
                }).setPercent(slideOffset / 400 * 100)
            }

            // Keeps the arrow, corners and scrim in step with the sheet's settled state. Hiding
            // the sheet closes the whole activity.
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        applySheetState(SheetState.EXPANDED)
                    }

                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        applySheetState(SheetState.COLLAPSED)
                    }

                    BottomSheetBehavior.STATE_HIDDEN -> {
                        closeSheet()
                    }

                    else -> {

                    }
                }
            }
        })

        // The starting state comes from SalonMainActivity.shouldCollapseSheet. The same check
        // reruns in onActivityResult when a result is not OK.
        if (SalonMainActivity.shouldCollapseSheet(this)) {
            applySheetState(SheetState.COLLAPSED)
        } else {
            applySheetState(SheetState.EXPANDED)
            ViewUtils.animateCornerRadius(findViewById<FrameLayout>(R.id.bottom_sheet_checkout_edit_rounded), 50f, 0f)
        }

        val isSoftKeysExist = ViewUtils.hasSoftKeys(this)
        ViewUtils.scaleDpToPx(16f, this)
        ViewUtils.scaleDpToPx(52f, this)

        BottomSheetBehavior.from(findViewById<FrameLayout>(R.id.bottom_sheet_checkout_edit_rounded)).apply {

            // dp values are converted to px before being applied
            val peekHeight = if(isSoftKeysExist)
                ViewUtils.scaleDpToPx(620f, this@MemberExtendActivity)
            else
                ViewUtils.scaleDpToPx(450f, this@MemberExtendActivity)

            setPeekHeight(peekHeight.toInt())

        }

        // In debug mode this wires the test buttons, asks for storage and camera permissions and
        // sets up the bundled page. Otherwise the web container is removed from layout.
        if(SalonMainActivity.isDebugMode(this)) {
            findViewById<TextView>(R.id.btnSimple).setSafeOnClickListener {
                showTestText("Gooooood Mooorning!")
            }

            findViewById<TextView>(R.id.btnCalc).setSafeOnClickListener {
                callJavascriptFunction(333, 444)
            }

            requestPermissions(this)
            findViewById<ConstraintLayout>(R.id.web_view_container).visibility = View.VISIBLE
            findViewById<WebView>(R.id.webview).settings.javaScriptEnabled = true
            findViewById<WebView>(R.id.webview).settings.domStorageEnabled = true
            findViewById<WebView>(R.id.webview).settings.allowContentAccess = true
            findViewById<WebView>(R.id.webview).settings.allowFileAccess = true
            findViewById<WebView>(R.id.webview).settings.setAppCacheEnabled(false)
            findViewById<WebView>(R.id.webview).settings.allowUniversalAccessFromFileURLs =
                false
            findViewById<WebView>(R.id.webview).settings.allowFileAccessFromFileURLs = true
            findViewById<WebView>(R.id.webview).settings.javaScriptCanOpenWindowsAutomatically =
                true
            findViewById<WebView>(R.id.webview).loadUrl("file:///android_asset/index.html")
            // Exposes JavaScriptHandler to the page as window.callbackHandler, which the
            // javascript: URLs built in callJavascriptFunction and getEmployeeMembership call
            // into.
            findViewById<WebView>(R.id.webview).addJavascriptInterface(
                JavaScriptHandler(
                    this,
                    findViewById<WebView>(R.id.webview)
                ), "callbackHandler"
            )
            // Lets the page's file inputs open the camera or file picker; the picked URIs return
            // through onActivityResult.
            findViewById<WebView>(R.id.webview).webChromeClient = FileChooserClient()
        }else {
            findViewById<ConstraintLayout>(R.id.web_view_container).visibility = View.GONE
        }

    }

    /**
     * Reads max_reward_employee_count once and fills the reward and contact texts with it. A later
     * change in the database is not reflected until the activity is recreated.
     */
    private fun observeMaxEmployeeCount() {
        maxEmployeeRef = DataService().systemSettingRef?.child("max_reward_employee_count")!!.also { ref ->
                 ref.addListenerForSingleValueEvent( object : ValueEventListener {
                     override fun onDataChange(dataSnapshot: DataSnapshot) {
                         val maxEmployee = dataSnapshot.getValue(Integer::class.java)!!
                         findViewById<TextView>(R.id.salonStateText).text = String.format(mContext.getString(
                             R.string.desc_Earn_up_to_d_as_reward), maxEmployee)

                         findViewById<TextView>(R.id.needMoreDesc).text = String.format(mContext.getString(
                             R.string.msg_Needs_more_d_person_salon_contact_us), maxEmployee)


                         // Build.VERSION_CODES.N and later need the flags overload of
                         // Html.fromHtml; older versions only have the one-argument form.
                         val htmlData = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                             Html.fromHtml(
                                 "<a href=\"mailto:help@support.example\">help@support.example</a>"
                                 , Html.FROM_HTML_MODE_LEGACY)
                         } else {
                             Html.fromHtml("<a href=\"mailto:help@support.example\">help@support.example</a>")
                         }

                         findViewById<TextView>(R.id.mail_btn).also{ textView ->
                             textView.text = htmlData
                             // LinkMovementMethod makes the mailto anchor clickable inside the
                             // TextView.
                             textView.movementMethod = LinkMovementMethod.getInstance()
                         }

                     }

                     override fun onCancelled(p0: DatabaseError) {

                     }

                 })

            }

    }

    /**
     * Loads the salon through FirebaseInterface.observeSalon and, on success, swaps mSalon, hands
     * it to the adapter and redraws the list. On failure the old salon stays in place.
     */
    private fun fetchSalon() {
        val interactor = FirebaseInterface(this)
        interactor.observeSalon(mSalonKey,
            object : SalonPairCallback {

                override fun onResult(success: Boolean, salonPair: SalonPair?) {
                    if(success){
                        mSalon = salonPair?.salon!!
                        mQuestListAdapter.submit(mSalon)
                        LogUtils.log("getQuests : mSalon : ${App.currentSalonPair.salon.completed_quests?.size}")
                        mQuestListAdapter.notifyDataSetChanged()
                    }
                }
            })
    }

    /**
     * Applies one SheetState to the arrow, the corner radius, the scrim and the
     * BottomSheetBehavior. onStateChanged and setup both route through here.
     */
    private fun applySheetState(state: SheetState) {
        when (state) {
            SheetState.COLLAPSED -> {
                findViewById<ExpandIconView>(R.id.expand_bottom_sheet_button).setState(1, true)
                ViewUtils.animateCornerRadius(findViewById<FrameLayout>(R.id.bottom_sheet_checkout_edit_rounded), 0f, 48f)

                com.github.florent37.kotlin.pleaseanimate.please(1000L, OvershootInterpolator()) { val builder = this;
                    builder.animate(findViewById<FrameLayout>(R.id.bottom_sheet_checkout_edit_rounded))
                        .toBe{ originalPosition(); originalScale() }
                }.start()

                com.github.florent37.kotlin.pleaseanimate.please(800L, AccelerateDecelerateInterpolator()) { val builder = this;
                    builder.animate(findViewById<View>(R.id.touch_outside_checkout_edit))
                        .toBe{ alpha(1f) }
                }.start()

                // Sets the behavior state after the animations start, so a call from setup
                // actually moves the sheet.
                findViewById<FrameLayout>(R.id.bottom_sheet_checkout_edit_rounded).also { view -> BottomSheetBehavior.from(view).setState(BottomSheetBehavior.STATE_COLLAPSED)
                }
            }
            SheetState.EXPANDED -> {
                findViewById<ExpandIconView>(R.id.expand_bottom_sheet_button).setState(0,true)
                ViewUtils.animateCornerRadius(findViewById<FrameLayout>(R.id.bottom_sheet_checkout_edit_rounded), 48f, 0f)
                findViewById<FrameLayout>(R.id.bottom_sheet_checkout_edit_rounded).also { view -> BottomSheetBehavior.from(view).setState(BottomSheetBehavior.STATE_EXPANDED)
                }
                com.github.florent37.kotlin.pleaseanimate.please(1000L, AccelerateDecelerateInterpolator()) { val builder = this;
                    builder.animate(findViewById<View>(R.id.touch_outside_checkout_edit))
                        .toBe{ alpha(1f) }
                }.start()

            }
            SheetState.SHRINKED -> {
                // The animation block is empty, so this only waits 1000 ms before the end action
                // resets the arrow and corners.
                val shrinkAnimation = com.github.florent37.kotlin.pleaseanimate.please(1000L, AccelerateDecelerateInterpolator()) { }
                shrinkAnimation.start()
                shrinkAnimation.withEndAction {
                    findViewById<ExpandIconView>(R.id.expand_bottom_sheet_button).setState(1, true)
                    ViewUtils.animateCornerRadius(findViewById<FrameLayout>(R.id.bottom_sheet_checkout_edit_rounded), 0f, 48f)
                }
            }

        }

    }

    /**
     * For 333 and 444 the URL becomes javascript:window.callbackHandler.setResult(
     * addSomething(333,444) ), so the page computes the value and passes it back through the
     * bridge.
     */
    fun callJavascriptFunction(val1: Int, val2: Int) {
        LogUtils.log("MyActivity.callJavascriptFunction is called")

        findViewById<WebView>(R.id.webview).loadUrl("javascript:window.callbackHandler.setResult( addSomething(" + val1 + "," + val2 + ") )")

    }

    fun showTestText(someText: String) {
        LogUtils.log("changeText is called")

        // The text is placed between single quotes in the script, so it is inserted as bold HTML
        // into the element with id test1.
        findViewById<WebView>(R.id.webview).loadUrl("javascript:document.getElementById('test1').innerHTML = '<strong>" + someText + "</strong>'")

    }

    /**
     * Builds the membership from the global current salon and employee. The object is concatenated
     * into the script through its string form.
     */
    fun getEmployeeMembership() {
        val membership = EmployeeMembership(App.currentSalonPair.key, App.loggedEmployee.key)
        LogUtils.log("MyActivity.getEmployeeMembership is called : ${membership.salon_key} -> ${membership.employee_key}")

        findViewById<WebView>(R.id.webview).loadUrl("javascript:window.callbackHandler.setResult( returnEmployeeMembership(" + membership + "))")
    }

    /**
     * The title update goes through runOnUiThread so it works when this is called from a non-main
     * thread, such as a JavaScript bridge callback.
     */
    fun showCallbackValue(val1: Int) {
        ViewUtils.showToast("Callback got val: $val1",this)

        runOnUiThread { findViewById<TextView>(R.id.toolbarTitle).text =  "Callback got val: $val1"}
    }

    /**
     * Fades the scrim out over 200 ms and finishes only when that ends. Clearing exitTransition
     * finishes without a window exit transition.
     */
    fun closeSheet() {
        val closeAnimation = com.github.florent37.kotlin.pleaseanimate.please(200L, AccelerateDecelerateInterpolator()) { val builder = this;
            builder.animate(findViewById<View>(R.id.touch_outside_checkout_edit))
                .toBe{ alpha(0f) }
        }
        closeAnimation.start()
        closeAnimation.withEndAction {
            window.exitTransition = null
            supportFinishAfterTransition()
        }
    }

    /**
     * Parses a bridge message with a required type and return_fn; if either is missing, getString
     * throws JSONException to the caller. params is optional and becomes null when absent. Replies
     * call return_fn with one single-quoted string argument, and unknown types are ignored.
     */
    @Throws(JSONException::class)
    fun handleJsMessage(jsonObject: JSONObject) {
        val param = HandlerParam()
        param.type = jsonObject.getString("type")
        param.return_fn = jsonObject.getString("return_fn")
        param.params = jsonObject.optJSONObject("params")


        LogUtils.log("postMessage() : ${param.type} -> ${param.return_fn}")
        when (param.type) {
            "getDeviceInfo" -> {

                // WebView and view calls must run on the main thread, so each reply is posted
                // there.
                runOnUiThread {
                    val deviceInfo = DeviceInfo()
                    val systemInfo = ViewUtils.getSystemInfo(this@MemberExtendActivity)
                    deviceInfo.device_model =
                        "${systemInfo.manufacturer_value}-${systemInfo.brand_value}-${systemInfo.model_value}"
                    deviceInfo.os_name = systemInfo.versionName
                    deviceInfo.os_version = systemInfo.API_level
                    deviceInfo.lorbefen_app_version = systemInfo.version

                    LogUtils.log("postMessage() : ${param.type} -> ${param.return_fn} -> ${deviceInfo.device_model}")
                    // deviceInfo is inserted through its string form, for example
                    // javascript:cb('<deviceInfo text>'); with cb as return_fn.
                    findViewById<WebView>(R.id.webview).loadUrl("javascript:${param.return_fn}('${deviceInfo}');")
                }

            }
            "getEmployeeMembership" -> {
                val membership = EmployeeMembership(App.currentSalonPair.key, App.loggedEmployee.key)
                LogUtils.log("postMessage() : ${param.type} -> ${param.return_fn} -> returnValue : ${membership.salon_key}->${membership.employee_key}")
                runOnUiThread {

                    // Gson turns the membership into a JSON text carrying its salon_key and
                    // employee_key fields. The page then receives that text as a quoted string.
                    val urlStringToRender = Gson().toJson(membership)
                    LogUtils.log("postMessage() : $urlStringToRender")
                    // Wrapped in an immediately invoked function, so the call runs as a statement
                    // inside the current page.
                    val urlString = "javascript:(function(){${param.return_fn}('${urlStringToRender}');})()"
                    LogUtils.log("postMessage():  urlString : $urlString")

                    findViewById<WebView>(R.id.webview).loadUrl(urlString)
                }
            }
            "dismiss" -> {
                runOnUiThread {
                    finish()
                }
            }
            "presentWebView" -> {

                // With no params the path is empty. With params lacking url_path, getString throws
                // JSONException.
                val urlPath = param.params?.getString("url_path") ?: ""
                runOnUiThread {
                    LogUtils.log("postMessage() : ${param.type} -> ${urlPath}")
                    showWebDialog(urlPath)
                }
            }
            "getLangCode" -> {
                runOnUiThread {
                    val valueToReturn = ViewUtils.getLocaleCode()
                    LogUtils.log("postMessage() : ${param.type} -> ${param.return_fn} -> " + "returnValue" + "webview.loadUrl(\"javascript:\" + param.return_fn + \"(\" + returnLangCode + \");\" ) : $valueToReturn")
                    findViewById<WebView>(R.id.webview).loadUrl("javascript:${param.return_fn}('$valueToReturn');")
                }
            }
            "toggleLoadingIndicator" -> {
                runOnUiThread {
                    LogUtils.log("postMessage() : ${param.type} -> ${param.params?.getString("is_on")}")
                    findViewById<ProgressBar>(R.id.Progress).visibility =
                        if (param.params?.getString("is_on") == "true") View.VISIBLE else View.GONE
                }
            }
            "executeMissionViralViaFacebook" -> {

            }
            "getToken" -> {

            }
        }
    }

    /**
     * Checks read storage (index 0), write storage (index 1) and camera (index 2). If any one is
     * missing it asks for all three at once with request code 1.
     */
    fun requestPermissions(activity: Activity) {
        val writeExternalStorage = androidx.core.content.ContextCompat.checkSelfPermission(activity,
            permissions[1])
        val readExternalStorage = androidx.core.content.ContextCompat.checkSelfPermission(activity,
            permissions[0])
        val cameraPermission = androidx.core.content.ContextCompat.checkSelfPermission(
            activity,
            permissions[2]
        )
        if (writeExternalStorage != PackageManager.PERMISSION_GRANTED || readExternalStorage != PackageManager.PERMISSION_GRANTED || cameraPermission != PackageManager.PERMISSION_GRANTED) {
            androidx.core.app.ActivityCompat.requestPermissions(
                activity,
                permissions,
                requestCode
            )
        }
    }

    /**
     * The Facebook callback manager always sees the result first. Code 251 is the file chooser
     * started by FileChooserClient. Any OK result also refreshes the quest list.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        callbackManager?.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed chooser still answers the pending WebView callback with null and
        // clears it, so the page's file input is released.
        if (requestCode == 251 && resultCode != Activity.RESULT_OK) {
            fileCallback?.onReceiveValue(null)
            fileCallback = null
        }
        if (resultCode == Activity.RESULT_OK) {
            mQuestListAdapter.notifyDataSetChanged()
            if (requestCode == 251) {
                try {
                    // Strips the "file:" prefix added in FileChooserClient to get a plain path.
                    // File.length gives 0 when the camera wrote nothing.
                    val filePath = cameraPhotoPath!!.replace("file:", "")
                    photoFileSize = File(filePath).length()
                    LogUtils.log("MemberExtendActivity : onActivityResult : case 2 : file_path: $filePath")
                } catch (e: Exception) {
                    val errorMessage = "Error while opening image file" + e.localizedMessage
                }
                if (data != null || cameraPhotoPath != null) {
                    val images: ClipData? = try {
                        data!!.clipData
                    } catch (e: Exception) {
                        e.localizedMessage
                        null
                    }
                    LogUtils.log("MemberExtendActivity : onActivityResult : case 3 : images:${images?.itemCount}")
                    if (images == null && data != null && data.dataString != null) {
                        data.dataString?.length
                        LogUtils.log("MemberExtendActivity : onActivityResult : case 3-a : images:" + null)
                    } else if (images != null) {
                        images.itemCount
                        LogUtils.log("MemberExtendActivity : onActivityResult : case 3-b : images:${images.itemCount}")
                    }

                    var results: Array<Uri> = arrayOf()
                    if (resultCode == Activity.RESULT_OK) {
                        // A non-empty camera file takes precedence, and the result is the single
                        // "file:" URI. Otherwise the picker's multi-item clipData is used, or else
                        // its single dataString.
                        if (photoFileSize != 0L) {
                            cameraPhotoPath?.let { path -> results = arrayOf(Uri.parse(path)) }
                            LogUtils.log("MemberExtendActivity : onActivityResult : case 4A : size: $photoFileSize")
                        } else if (data?.clipData != null) {
                            val itemCount = images!!.itemCount
                            // one slot per selected item
                            results = Array(itemCount) { index -> images.getItemAt(index).uri }
                            for (index in 0 until itemCount) {
                                LogUtils.log("MemberExtendActivity : onActivityResult : case 4C : images uri: ${images.getItemAt(index).uri}")
                            }
                        } else {
                            val uri: Uri? = Uri.parse(data?.dataString)
                            results = uri?.let { arrayOf(it) }!!
                            LogUtils.log("MemberExtendActivity : onActivityResult : case 4B : elements: ${uri?.encodedPath}")
                        }
                    }
                    // Hands the chosen URIs to the page and clears the callback so the next
                    // chooser starts fresh.
                    fileCallback?.onReceiveValue(results)
                    fileCallback = null
                }
            }
        } else if (SalonMainActivity.shouldCollapseSheet(this)) {
            applySheetState(SheetState.COLLAPSED)
        }
    }

    /**
     * The order matters here. mContext and the salon and employee fields are set before any
     * listener starts, and the adapter is built before loadQuests, whose callbacks reach
     * mQuestListAdapter through fetchSalon.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_member_extend)
        ViewUtils.setRippleBackground(findViewById<ImageView>(R.id.backBtn), this)

        ViewUtils.setNavigationBarWhite(window)

        mContext = this
        callbackManager = CallbackManager.Factory.create()
        shareDialog = ShareDialog(this)

        mSalon = App.currentSalonPair.salon
        mSalonKey = App.currentSalonPair.key

        val employeeData = App.loggedEmployee.employee
        mEmployee = employeeData
        val employeeKey = App.loggedEmployee.key
        mEmployeeKey = employeeKey

        findViewById<ImageView>(R.id.backBtn).setSafeOnClickListener { this@MemberExtendActivity.closeSheet() }

        // The bare !! throws right here in onCreate if the database root is null.
        DataService().REF_ROOT!!

        findViewById<TextView>(R.id.toolbarTitle).text = mSalon.name
        // Shows the salon's current employee limit, for example 5 formatted into the capacity
        // title.
        findViewById<TextView>(R.id.salon_capa_title).text = String.format(mContext.getString(R.string.title_d_person_salon),mSalon.max_employee_count)

        TextStyler(null,  FontWeight.TITLE,findViewById<TextView>(R.id.toolbarTitle))
        TextStyler(null,  null,findViewById<TextView>(R.id.salon_capa_title))
        TextStyler(null, null, findViewById<TextView>(R.id.salonStateText))
        TextStyler(null, null,findViewById<TextView>(R.id.needMoreDesc))
        TextStyler(null, null,findViewById<TextView>(R.id.mail_btn))


        setupBottomSheet()
        // quest implementation
        mQuestListAdapter = QuestListAdapter(questList,this@MemberExtendActivity, mSalon,mEmployeeKey, this@MemberExtendActivity)
        findViewById<RecyclerView>(R.id.questList).adapter = mQuestListAdapter

        // Max Employee Member Observation
        observeMaxEmployeeCount()


        loadQuests()


    }

    /**
     * Removes the live quest listener so database updates stop reaching a destroyed activity. The
     * reward-limit read was one-time and needs no removal.
     */
    override fun onDestroy() {
        super.onDestroy()
        detachQuestListener()


    }

    /**
     * Sheet states used by applySheetState. COLLAPSED and EXPANDED mirror the BottomSheetBehavior
     * states of the same name.
     */
    enum class SheetState {
        COLLAPSED,
        EXPANDED,
        SHRINKED
    }

    /**
     * Runs the default back handling, then the scrim fade that ends in finish, then the slide-down
     * transition override.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        closeSheet()
        ActivityTransitions.overrideSlideDownTransition(this)
    }

    override fun onStart() {
        super.onStart()

    }

    override fun onStop() {
        super.onStop()

    }

    override fun onResume() {
        super.onResume()

        // Reapplies the rounded corners of the mail button on every resume.
        ViewUtils.animateCornerRadius(findViewById<ConstraintLayout>(R.id.mail_btn_layout), 0f, 40f)

    }

    override fun onPause() {
        super.onPause()

    }

    override fun onNavigateUp(): Boolean {

        return super.onNavigateUp()
    }

    /**
     * Blocks the share if this employee appears in any of the salon's completed quests, whichever
     * quest was clicked. Otherwise it shares the quest's link for the current locale, falling back
     * to path, with its message and the app-name hashtag.
     */
    override fun onQuestClick(view: View, position: Int, data: Pair<String, Quest>) {

        if (mSalon.completed_quests != null) {
            mSalon.completed_quests?.also { map ->

                for (entry in map) {
                    val completedQuest = entry.value
                    if(completedQuest.employee_key == mEmployeeKey) {
                        ViewUtils.showToast(getString(R.string.cp_registered_already), this)
                        return
                    }
                }

            }
        }

        val launchUrl =
            data.second.localized_path?.get(ViewUtils.getLocaleCode()) ?: data.second.path.toString()
        val path = Uri.parse(launchUrl)
        // A quest with neither a localized message nor msg fails the String cast here.
        val shareMessage =
            data.second.localized_msg?.get(ViewUtils.getLocaleCode()) ?: data.second.msg as String
        val hashTag = "#" + getString(R.string.title_App_name)

        val content = ShareLinkContent.Builder()
            .setContentUrl(path)
            .setQuote(shareMessage)
            .setShareHashtag(
                ShareHashtag.Builder()
                    .setHashtag(hashTag)
                    .build())
            .build()

        // The callback's success path writes the completed quest and the raised limit. Cancel and
        // error leave everything unchanged.
        shareDialog.registerCallback(callbackManager, object : FacebookCallback<Sharer.Result> {
            override fun onCancel() {}

            override fun onError(error: FacebookException) {}

            override fun onSuccess(result: Sharer.Result) {
                if (!mSalonKey.isNullOrEmpty() && !mEmployeeKey.isNullOrEmpty()) {
                    val dataBaseRef = DataService().REF_ROOT!!.child("salons").child(mSalonKey)
                    val completedQuest = CompletedQuest()
                    // push() creates a unique, time-ordered child key on the client without a
                    // server round trip.
                    val completedQuestKey = dataBaseRef.child("completed_quests").push().key
                    // Stored in seconds. For example, 1700000000123 ms becomes 1700000000.0.
                    completedQuest.created_at = (System.currentTimeMillis() / 1000).toDouble()
                    completedQuest.employee_key = mEmployeeKey
                    completedQuest.quest_key = "fb_share_lorbefen_homepage"

                    // When the salon already has completed quests, this is the same map object as
                    // mSalon.completed_quests, so the local model gains the new entry too.
                    var completedQuests = HashMap<String, CompletedQuest>()
                    if (!mSalon.completed_quests.isNullOrEmpty()) {
                        completedQuests = mSalon.completed_quests!!
                    }
                    completedQuests[completedQuestKey!!] = completedQuest

                    val updates = HashMap<String, Any>()
                    updates["completed_quests"] = completedQuests
                    // Both fields go out in one updateChildren call. With a limit of 5, the salon
                    // is written with 6 and the new quest map.
                    updates["max_employee_count"] = mSalon.max_employee_count + 1
                    DataService().REF_ROOT!!.child("salons").child(mSalonKey).updateChildren(updates)
                        .addOnSuccessListener {
                            // mSalon is not updated yet, so the title adds one locally. loadQuests
                            // then reattaches the listener, which refetches the salon.
                            findViewById<TextView>(R.id.salon_capa_title).text = String.format(
                                mContext.getString(R.string.title_d_person_salon), mSalon.max_employee_count + 1)
                            loadQuests()
                            ViewUtils.showToast(getString(R.string.btn_Update_succeed), this@MemberExtendActivity)
                        }
                    return
                }
                ViewUtils.showToast(getString(R.string.btn_Update_failed), this@MemberExtendActivity)
            }
        })

        // The dialog opens only when the share dialog can show link content; otherwise the click
        // does nothing.
        if (ShareDialog.canShow(ShareLinkContent::class.java)) {
            shareDialog.show(content)
        }

    }

    /**
     * The order is relied on by index in requestPermissions: 0 is read storage, 1 is write
     * storage, 2 is camera.
     */
    private val permissions = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA
    )
    /**
     * Size of the camera target file measured in onActivityResult. A non-zero value selects the
     * camera result.
     */
    private var photoFileSize: Long = 0
    private val requestCode = 1

    /**
     * Opens a chooser for any file type, offering camera capture as an extra option when a camera
     * app resolves. Because it is a nested class, it reaches the activity only by casting
     * view.context to AppCompatActivity, and it shares state through the companion fields.
     */
    class FileChooserClient : WebChromeClient() {
        override fun onShowFileChooser(
            view: WebView,
            filePath: ValueCallback<Array<Uri>>,
            fileChooserParams: FileChooserParams
        ): Boolean {

            // Answers any earlier pending request with null before storing the new one, so at most
            // one callback is outstanding.
            fileCallback?.onReceiveValue(null)
            fileCallback = filePath
            filePath.toString()

            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            var extraIntents: Array<Intent> = arrayOf()
            if (takePictureIntent.resolveActivity(view.context.packageManager) != null) {
                var photoFile: File? = null
                try {
                    photoFile = createImageFile()
                    takePictureIntent.putExtra("PhotoPath", cameraPhotoPath)
                } catch (ex: IOException) {
                    ViewUtils.showToast("Unable to create Image File", view.context as AppCompatActivity)
                }
                if (photoFile != null) {
                    // The camera writes to photoFile through EXTRA_OUTPUT. The prefixed path is
                    // what onActivityResult strips and later returns as the URI.
                    cameraPhotoPath = "file:" + photoFile.absolutePath
                    takePictureIntent.putExtra(
                        MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile)
                    )
                    extraIntents = arrayOf(takePictureIntent)
                }
            }

            val contentSelectionIntent = Intent(Intent.ACTION_GET_CONTENT)
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE)
            contentSelectionIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            contentSelectionIntent.type = "image/*"

            // The chooser is built on this any-type intent, with the camera intent added as an
            // initial choice.
            val fileSelectionIntent = Intent(Intent.ACTION_GET_CONTENT)
            fileSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE)
            fileSelectionIntent.type = "*/*"

            (view.context as AppCompatActivity).startActivityForResult(
                Intent.createChooser(fileSelectionIntent, "File Browser").apply { putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents) },
                251
            )

            // Returning true tells the WebView the app will deliver the result through filePath.
            return true
        }

    }

    /**
     * Opens the given URL in a new dialog with its own WebView each time. WebViewClient keeps link
     * navigation inside that view, and webDialog always points to the latest dialog.
     */
    fun showWebDialog(url: String) {
        webDialog = Dialog(this)
        val webview = WebView(this)
        webview.isVerticalScrollBarEnabled = false
        webview.isHorizontalScrollBarEnabled = false
        webview.webViewClient = WebViewClient()
        webview.webChromeClient = WebChromeClient()
        webview.settings.loadWithOverviewMode = true
        webview.settings.domStorageEnabled = true
        webview.settings.useWideViewPort = true
        webview.settings.javaScriptCanOpenWindowsAutomatically = true
        webview.settings.allowContentAccess = true
        webview.settings.javaScriptEnabled = true
        webview.loadUrl(url)
        webDialog.setContentView(webview)
        webDialog.show()
    }

}
