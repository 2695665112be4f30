/*
 * Hosts a WebView that loads the path of the AuthWebLink passed in the launching intent and
 * carries out commands that the page sends as JSON to handlePostMessage. Each command is chosen by
 * its "type" field, mostly runs on the UI thread, and answers by loading
 * "javascript:<return_fn>(...)" into the same WebView. Before the page loads, onCreate reads the
 * link's query parameters and writes them to a campaign log through CloudFunctionCaller. File
 * uploads go through FileChooserChromeClient, which stores the page's callback and a camera file
 * path in companion state. onActivityResult reads that state for request code 251 and then clears
 * the callback.
 */
package com.lorbefen.android.utils

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.data.CloudFunctionCaller
import com.lorbefen.android.data.DataService
import com.lorbefen.android.model.AuthWebLink
import com.lorbefen.android.model.CampaignQueryLog
import com.lorbefen.android.model.CompletedQuest
import com.lorbefen.android.model.DeviceInfo
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.EmployeeMembership
import com.lorbefen.android.model.HandlerParam
import com.lorbefen.android.model.Salon
import com.lorbefen.android.model.returnCallFirebaseFnParams
import com.lorbefen.android.ui.activity.MemberExtendActivity
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.facebook.share.model.ShareHashtag
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.google.android.gms.tasks.OnSuccessListener
import com.google.gson.Gson
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import org.json.JSONObject

class LorbefenAuthWebLinkActivity : BaseActivity() {

	/**
	 * Set once in onCreate from the "AUTH_WEB_LINK" extra; supplies the page path, the toolbar
	 * title, the hidden_navbar flag and the subject used by shareUrl.
	 */
	private var authWebLink: AuthWebLink? = null
	/**
	 * Holds the last custom token received by the getToken command; it is also the value passed
	 * back to the page.
	 */
	private var token: String? = null

	/**
	 * Created in onCreate; onActivityResult forwards every result to it so that the share dialog's
	 * FacebookCallback is invoked.
	 */
	var facebookCallbackManager: CallbackManager? = null
	/**
	 * Initialised in onCreate, so a share command that arrives before then would throw
	 * UninitializedPropertyAccessException.
	 */
	lateinit var shareDialog: ShareDialog
	
	/**
	 * Byte length of the camera capture file, measured in onActivityResult; a nonzero value
	 * selects the camera branch when building the URIs for the page.
	 */
	private var fileSize: Long = 0
	
	/**
	 * Replaced in onCreate by the current salon; its completed_quests map and max_employee_count
	 * are read when a Facebook share succeeds.
	 */
	private var salon: Salon = Salon()
	var employee: Employee = Employee()
	/**
	 * Used as the log prefix in onActivityResult; it holds MemberExtendActivity's simple name, not
	 * this class's.
	 */
	val TAG : String = MemberExtendActivity::class.java.simpleName

	/**
	 * Shows the value in a toast, then posts an empty Runnable to the UI thread.
	 */
	fun onCallbackResult(value : Int){
		ViewUtils.showToast("Callback got val: " + value, this)
		runOnUiThread(NoOpRunnable)

	}

	/**
	 * Reads "type" and "return_fn" first; getString throws JSONException when either is missing,
	 * so such a message stops before dispatch. A type that no branch matches does nothing and
	 * sends no reply. Every reply builds JavaScript by concatenating return_fn with the result.
	 */
	fun handlePostMessage(jsonObject : JSONObject){
		var handlerParam = HandlerParam()
		handlerParam.type = jsonObject.getString("type")
		handlerParam.return_fn = jsonObject.getString("return_fn")

		LogUtils.logger.log(
			"postMessage() : "
					+ handlerParam.type
					+ " -> "
					+ handlerParam.return_fn
		)

		when(handlerParam.type){
			"toggleLoadingIndicator" -> {
				// The params are read inside the UI-thread block, so a missing "params" or "is_on"
				// throws there, not in the caller.
				runOnUiThread {
					val commandParams = jsonObject.getJSONObject("params")
					val toggle = commandParams?.getString("is_on")
					LogUtils.logger.log(
						"postMessage() : "
								+ handlerParam.type
								+ " -> "
								+ toggle
					)
					// Only the exact string "true" shows the bar; any other value hides it.
					if (toggle == "true") {
						findViewById<ProgressBar>(R.id.Progress).visibility = View.VISIBLE
					}
					else {
						findViewById<ProgressBar>(R.id.Progress).visibility = View.GONE
					}
				}
			}

			"presentWebView" -> {
				// Unlike most branches, params are parsed on the calling thread, and only the
				// logging and opening of the URL are posted to the UI thread.
				val commandParams = jsonObject.getJSONObject("params")
				val urlPath = commandParams?.getString("url_path") ?: ""
				runOnUiThread {
					LogUtils.logger.log(
						"postMessage() : "
								+ handlerParam.type
								+ " -> "
								+ urlPath
					)
					showWebViewDialog(urlPath)
				}
			}

			"executeMissionViralViaFacebook" -> {
				// Shares the link in "path" with "msg" as the quote and a hashtag built from the
				// app name. The outcome comes back through the callback registered below.
				runOnUiThread {
					val commandParams = jsonObject.getJSONObject("params")
					//URL path
					var paramPath = commandParams?.getString("path") ?: "errorPath"
					//Share text
					var paramMsg = commandParams?.getString("msg") ?: "errorMsg"
					//not useful in-app
					var paramHasReward = commandParams?.getString("has_reward")

					//Facebook share api
					var url = Uri.parse(paramPath)
					// The hashtag is "#" followed by the title_App_name string; for example, a
					// title of "Salon" gives "#Salon".
					var quote = "#" + this.getString(R.string.title_App_name)

					LogUtils.logger.log("Facebook share : paramPath:" + paramPath + " ///// paramMsg:" + paramMsg + " ////// url : " + url + " -> " + paramPath)

					val shareLinkContent = ShareLinkContent.Builder().apply {
						setContentUrl(url)
						setQuote(paramMsg)
						setShareHashtag(ShareHashtag.Builder().apply {
							setHashtag(quote)
						}.build())
					}.build()


					// Registered again on every share command. Success with both keys set writes
					// the quest and replies true only after the database write succeeds. Success
					// without the keys, cancel, and error all reply false; cancel is the only one
					// with no toast.
					shareDialog.registerCallback(facebookCallbackManager, object : FacebookCallback<Sharer.Result>{
						override fun onSuccess(result: Sharer.Result) {

							var userKey = App.getCurrentSalonPair().key
							var employeeKey = App.loggedEmployee.key

							// Both the current salon key and the logged employee key must be
							// non-null and non-empty before anything is written.
							if (userKey.isNullOrEmpty() == false && employeeKey.isNullOrEmpty() == false) {
								// sync to lorbefen server

								val database = DataService().REF_ROOT!!

								database.child("salons").child(userKey).run {
									//fb_share_lorbefen_homepage
									val mission = CompletedQuest()
									// push().key creates a new unique key under completed_quests
									// without writing anything; it becomes the map key for the new
									// quest.
									val questKey = child("completed_quests").push().key

									// Unix time in seconds as a Double; for example, 1700000123456
									// ms gives 1700000123.0.
									mission.created_at = (System.currentTimeMillis() / 1000).toDouble()
									mission.employee_key = App.loggedEmployee.key
									mission.quest_key = "fb_share_lorbefen_homepage"

									// When the salon already has quests, the same map is reused
									// and the new quest is added to it, so the update sends the
									// full map back. An empty or null map is replaced by a fresh
									// one holding only this quest.
									var missionMap = HashMap<String, CompletedQuest>()
									if (salon.completed_quests?.isEmpty() == false) {
										missionMap = salon.completed_quests!!
									}
									missionMap[questKey!!] = mission

									val childUpdates = HashMap<String, Any?>()
									//Quest map
									childUpdates["completed_quests"] = missionMap
									// Written as the in-memory salon value plus one; for example,
									// 5 is sent as 6.
									childUpdates["max_employee_count"] = salon.max_employee_count + 1

									// Only a success listener is attached, so a failed write
									// produces no toast and no reply to the page.
									DataService().REF_ROOT!!.child("salons").child(App.getCurrentSalonPair().key).updateChildren(childUpdates)
										.addOnSuccessListener(object : OnSuccessListener<Void> {
											override fun onSuccess(result: Void?) {
												LogUtils.logger.log("Facebook share : case 2")
												val resultTitle = getString(R.string.btn_Update_succeed)
												ViewUtils.showToast(resultTitle, this@LorbefenAuthWebLinkActivity)
												// The reply passes the string 'true' in quotes, not
												// a JavaScript boolean.
												findViewById<WebView>(R.id.webview).loadUrl("javascript:" + handlerParam.return_fn + "('" + true + "');")
											}
										})
								}
							}
							else {
								LogUtils.logger.log("Facebook share : case 1")
								val resultTitle = getString(R.string.btn_Update_failed)
								ViewUtils.showToast(resultTitle, this@LorbefenAuthWebLinkActivity)
								findViewById<WebView>(R.id.webview).loadUrl("javascript:" + handlerParam.return_fn + "('" + false + "');")
							}
						}

						override fun onCancel() {
							LogUtils.logger.log("Facebook share : case 3")
							findViewById<WebView>(R.id.webview).loadUrl("javascript:" + handlerParam.return_fn + "('" + false + "');")
						}

						override fun onError(error: FacebookException) {
							LogUtils.logger.log("Facebook share : case 4 : " + error.localizedMessage)
							val resultTitle = getString(R.string.btn_Update_failed)
							ViewUtils.showToast(resultTitle, this@LorbefenAuthWebLinkActivity)
							findViewById<WebView>(R.id.webview).loadUrl("javascript:" + handlerParam.return_fn + "('" + false + "');")
						}
					})

					if (ShareDialog.canShow(ShareLinkContent::class.java)) {
						shareDialog.show(shareLinkContent)
					}
				}
			}

			"shareUrl" -> {
				// Opens the system share chooser with the link title as the subject and the URL as
				// plain text. The chooser title is the Share label, a space and the link title.
				runOnUiThread {
					val commandParams = jsonObject.getJSONObject("params")
					val urlString = commandParams?.getString("url_path") ?: ""
					val linkTitle = authWebLink?.title
					LogUtils.logger.log(
						"postMessage() : "
								+ handlerParam.type
								+ " -> "
								+ urlString
					)

					val sendIntent: Intent = Intent().apply {
						action = Intent.ACTION_SEND
						putExtra(Intent.EXTRA_SUBJECT, linkTitle)
						putExtra(Intent.EXTRA_TEXT, urlString)
						type = "text/plain"
					}

					val shareIntent = Intent.createChooser(sendIntent, getText(R.string.btn_Share).toString() + " " + linkTitle )
					startActivity(shareIntent)
				}
			}

			"getLangCode" -> {
				runOnUiThread {
					// The locale code is passed in single quotes as a string argument to
					// return_fn.
					val returnValue : String = ViewUtils.getLocaleCode()
					LogUtils.logger.log("postMessage() : " + handlerParam.type + " -> " + handlerParam.return_fn + " -> returnValue" + "webview.loadUrl(\"javascript:\" + param.return_fn + \"(\" + returnLangCode + \");\" ) : " + returnValue)
					findViewById<WebView>(R.id.webview).loadUrl("javascript:" + handlerParam.return_fn + "(" + "'" + returnValue + "'" + ");" )
				}
			}

			"getDeviceInfo" -> {
				runOnUiThread {
					val deviceInfo = DeviceInfo()
					// device_model joins manufacturer, brand and model with hyphens; for example,
					// "maker", "brand" and "m1" give "maker-brand-m1".
					val systemInfo = ViewUtils.getSystemInfo(this)
					deviceInfo.device_model = systemInfo.manufacturer_value + "-" + systemInfo.brand_value + "-" + systemInfo.model_value
					deviceInfo.os_name = systemInfo.versionName
					deviceInfo.os_version = systemInfo.API_level
					deviceInfo.lorbefen_app_version = App.versionName

					LogUtils.logger.log("postMessage() : " + handlerParam.type + " -> " + handlerParam.return_fn + " -> " + deviceInfo.device_model)
					LogUtils.logger.log("postMessage() : " + handlerParam.type + " -> " + handlerParam.return_fn + " -> " + "lorbefen_app_version : " + deviceInfo.lorbefen_app_version)

					runOnUiThread {
						// Gson serialises the DeviceInfo to a JSON string, which is embedded in
						// single quotes, so the page receives text that it must parse itself.
						val returnValue = Gson().toJson(deviceInfo)

						findViewById<WebView>(R.id.webview).loadUrl("javascript:" + handlerParam.return_fn + "(" + "'" + returnValue + "'" + ");"
						)
					}
				}
			}
			"getEmployeeMembership" -> {
				// App state is read on the calling thread; only the serialisation and the reply
				// run on the UI thread.
				val returnValue : EmployeeMembership = EmployeeMembership(App.getCurrentSalonPair().key, App.loggedEmployee.key)
				LogUtils.logger.log("postMessage() : " + handlerParam.type + " -> " + handlerParam.return_fn + " -> " + "returnValue : " + returnValue.salon_key + "->" + returnValue.employee_key)

				runOnUiThread {
					val jsonString : String = Gson().toJson(returnValue)
						LogUtils.logger.log("postMessage() : " +  jsonString)
						// The call is wrapped in an immediately invoked function. For example,
						// return_fn "onMember" gives
						// "javascript:(function(){onMember('{...}');})()".
						var urlString:String = "javascript:(function(){" + handlerParam.return_fn + "('" + jsonString + "');})()"
					LogUtils.logger.log("postMessage():  urlString : " + urlString)
						findViewById<WebView>(R.id.webview).loadUrl(urlString)
				}
			}
			"callFirebaseFn" -> {
				// Passes "fn" and the raw "params" value to
				// CloudFunctionCaller.callCommonFunction, which also receives the progress bar.
				// The reply echoes "id" so the page can match it to its request.
				runOnUiThread {
					val commandParams = jsonObject.getJSONObject("params")
					LogUtils.logger.log("postMessage() : " + handlerParam.type + " -> " + "id: " + commandParams?.getString("id"))
					LogUtils.logger.log("postMessage() : " + handlerParam.type + " -> " + "fn: " + commandParams?.getString("fn"))
					LogUtils.logger.log("postMessage() : " + handlerParam.type + " -> " + "params: " + commandParams?.getString("params"))

					val thisObj = returnCallFirebaseFnParams()
					thisObj.id = commandParams?.getString("id") ?: "error"
					thisObj.fn = commandParams?.getString("fn") ?: "error"
					thisObj.params = commandParams?.get("params") ?: "error"

					val callerInstance: CloudFunctionCaller = CloudFunctionCaller(this@LorbefenAuthWebLinkActivity)
					// The callback receives a success flag and a result. On success the reply
					// carries id, fn, params and response; on failure it carries id, fn, params
					// and error.
					callerInstance.callCommonFunction(this@LorbefenAuthWebLinkActivity, findViewById<ProgressBar>(R.id.Progress), thisObj.fn, thisObj.params, object : ResultCallback {
						override fun onResult(returnState: Boolean, Result: Any?) {
							//Callback

							if (returnState) {
								//SUCCESS
								val resultObj = HashMap<String, Any>()
								resultObj["id"] = commandParams?.getString("id")!!
								resultObj["fn"] = commandParams?.getString("fn")!!
								resultObj["params"] = commandParams?.getString("params")!!
								// Result!! throws when a successful call returns null, and then no
								// reply is sent.
								resultObj["response"] = Result!!

								val thisObj2 = returnCallFirebaseFnParams()
								thisObj2.id = commandParams?.getString("id") ?: "error"
								thisObj2.fn = commandParams?.getString("fn") ?: "error"
								thisObj2.params = commandParams?.get("params") ?: "error"
								thisObj2.response = Result

								val returnValue : String = Gson().toJson(thisObj2)

								LogUtils.logger.log(handlerParam.type + " " + thisObj2.id + " -> " + thisObj2.fn)
								LogUtils.logger.log(handlerParam.type + " " + "SUCCESS" + " -> " + Result)
								LogUtils.logger.log("javascript:" + handlerParam.return_fn + "(" + "'" + returnValue + "'" + ");")

								findViewById<WebView>(R.id.webview).loadUrl("javascript:" + handlerParam.return_fn + "(" + "'" + returnValue + "'" + ");")

							} else {
								//ERROR
								try {
									// A null Result or one that is not a HashMap makes this cast
									// throw; the catch below only logs, so the page gets no reply.
									thisObj.error = Result as HashMap<String, String>
									LogUtils.logger.log(handlerParam.type + " " + "ERROR" + " -> " + thisObj.error)

									val returnValue : String = Gson().toJson(thisObj)
									findViewById<WebView>(R.id.webview).loadUrl("javascript:" + handlerParam.return_fn + "(" + "'" + returnValue + "'" + ");" )

								} catch (e: Exception) {
									LogUtils.logger.log(handlerParam.type + " " + "ERROR EXCEPTION" + " -> " + e.localizedMessage)

								}
							}

						}
					})
				}
			}

			"presentMailForm" -> {
				// Opens a chooser with an ACTION_SEND intent whose recipient array holds one
				// address. A missing "email", "subject" or "text" key throws from getString before
				// the intent is built.
				runOnUiThread {
					val commandParams = jsonObject.getJSONObject("params")
					val targetMail = commandParams?.getString("email") ?: ""
					val topic = commandParams?.getString("subject") ?: ""
					val bodyText = commandParams?.getString("text") ?: ""

					LogUtils.logger.log("postMessage() : " + handlerParam.type + " -> " + targetMail + " : " + topic + " : " + bodyText)

					val intent = Intent(Intent.ACTION_SEND).apply {
						type = "plain/text"
						putExtra(Intent.EXTRA_EMAIL, arrayOf(targetMail))
						putExtra(Intent.EXTRA_SUBJECT, topic)
						putExtra(Intent.EXTRA_TEXT, bodyText )
					}
					startActivity(Intent.createChooser(intent, getString(R.string.title_Email)))
				}
			}

			"dismiss" -> {
				runOnUiThread {
					closeActivity()
				}
			}

			"getToken" -> {
				// Requests a custom token for the current salon and employee. On success the token
				// is stored and passed to return_fn; on failure a toast appears and the page gets
				// no reply.
				runOnUiThread {
					//Custom Token operation
					//load Remote Service
					val params = HashMap<String, Any>()
					params.put("salon_key", App.getCurrentSalonPair().key)
					params.put("author_employee_key", App.currentEmployee.key)

					CloudFunctionCaller(this@LorbefenAuthWebLinkActivity).callGetCustomToken(object : ResultCallback {
						override fun onResult(returnState: Boolean, returnValue: Any?) {
							if (returnState) {
								token = returnValue as String

								LogUtils.logger.log("LorbefenAuthWebLinkActivity : getToken -> received")
								//Update WEB
								val js = "javascript:" + handlerParam.return_fn + "(" + "'" + token + "'" + ");"
								findViewById<WebView>(R.id.webview).loadUrl(js)
							}
							else {
								ViewUtils.showToast(getString(R.string.btn_Update_failed) + " \uD83E\uDD7A", this@LorbefenAuthWebLinkActivity)
							}
						}

					}, params, this@LorbefenAuthWebLinkActivity, null)
				}
			}
		}
	}

	/**
	 * An empty Runnable; onCallbackResult posts it to the UI thread.
	 */
	private object NoOpRunnable : Runnable {
		override fun run() {}

	}

	//<!----------------------------WebViewDialog------------------------>
	fun showWebViewDialog(url : String) {
		LogUtils.logger.log("LorbefenAuthWebLinkActivity : setupWebviewDialog -> url: " + url)
		ViewUtils.openWebLink(this, "", url)
	}


	//<!----------------------------onCreate------------------------>
	override fun onCreate(savedInstanceState: Bundle?) {
		// The enter animation is set before super.onCreate, while the activity is being shown.
		overridePendingTransition(R.anim.slide_up_enter, R.anim.slide_down_exit)
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_web_view_empty)

		facebookCallbackManager = CallbackManager.Factory.create()
		shareDialog = ShareDialog(this)

		//Selected Salon & Employee
		salon = App.getCurrentSalonPair().salon
		// Both values are read from App once; later commands read App again instead of these
		// fields, except for the share quest update.
		employee = App.loggedEmployee.employee

		// The non-null cast makes the extra required: if it is absent, onCreate throws.
		authWebLink = intent.getSerializableExtra("AUTH_WEB_LINK") as AuthWebLink
		LogUtils.logger.log("LorbefenAuthWebLinkActivity : mAuthWebLink : " + authWebLink?.path)
		//Args

		val uri: Uri = Uri.parse(authWebLink?.path)
		LogUtils.logger.log("LorbefenAuthWebLinkActivity : uri : " + uri.path)

		// Maps each query parameter name to its first value, with "error" when getQueryParameter
		// returns null. For example, "?utm_medium=push&a=1" gives {utm_medium=push, a=1}.
		val result = HashMap<String, String>()
		// Any exception while reading the URI is logged, so onCreate continues with whatever
		// entries were already added to result.
		try {
			val queryParams = uri.queryParameterNames
			// The four utm values are only logged; result already holds them through the loop
			// below.
			val utmMedium = uri.getQueryParameter("utm_medium")
			val utmCampaign = uri.getQueryParameter("utm_campaign")
			val utmFeedKey = uri.getQueryParameter("utm_feed_key")
			val utmCampaignKey = uri.getQueryParameter("utm_campaign_key")

			LogUtils.logger.log("LorbefenAuthWebLinkActivity : utmMedium : " + utmMedium)
			LogUtils.logger.log("LorbefenAuthWebLinkActivity : utmCampaign : " + utmCampaign)
			LogUtils.logger.log("LorbefenAuthWebLinkActivity : utmFeedKey : " + utmFeedKey + " -> " + "utmCampaignKey : " + utmCampaignKey)

			queryParams.forEach {
				val par = it.toString()
				val value = uri.getQueryParameter(par) ?: "error"
				LogUtils.logger.log("LorbefenAuthWebLinkActivity : args : " + par + " -> " + value)

				result.put(par, value)
			}
		} catch (e: Exception) {
			LogUtils.logger.log("LorbefenAuthWebLinkActivity : args : " + "EXCEPTION : " + e.localizedMessage)
		}

		//Write campaignQueryLog
		var campaignQueryLog = CampaignQueryLog().apply {
			// The current salon must have a key, or the !! throws and onCreate stops here.
			salon_key = App.getCurrentSalonPair().salon.key!!
			type = "app_open_url"
			employee_key = App.loggedEmployee.key
			url_query_items = result
		}
		var callerInstance: CloudFunctionCaller = CloudFunctionCaller(this)
		// The log write is not awaited; CampaignLogCallback only logs its outcome.
		callerInstance.callWriteCampaignQueryLog(this, null, campaignQueryLog, CampaignLogCallback())

		//General
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && App.isDevBuild) {
			WebView.setWebContentsDebuggingEnabled(true)
		}
		val webView = findViewById<WebView>(R.id.webview).apply {
			settings.apply {
				// JavaScript and DOM storage are on for the page and its bridge. File and content
				// access are allowed, but file URLs may not read other origins. LOAD_NO_CACHE
				// makes every load use the network.
				javaScriptEnabled = true
				domStorageEnabled = true
				allowContentAccess =  true
				allowFileAccess = true
				setAppCacheEnabled(true)
				cacheMode = WebSettings.LOAD_NO_CACHE
				allowUniversalAccessFromFileURLs = false
				allowFileAccessFromFileURLs = false
				javaScriptCanOpenWindowsAutomatically = true

				// Inside settings.apply, setLayerType is resolved on the enclosing WebView,
				// because WebSettings has no such method.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					setLayerType(View.LAYER_TYPE_HARDWARE, null)
					setRenderPriority(WebSettings.RenderPriority.HIGH)
				} else {
					setLayerType(View.LAYER_TYPE_SOFTWARE, null)
				}
			}
			// Sets the hardware acceleration flag on the window that holds the WebView.
			window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)

			this@LorbefenAuthWebLinkActivity.findViewById<ConstraintLayout>(R.id.rootLayout).setLayerType(View.LAYER_TYPE_HARDWARE, null)
			loadUrl(authWebLink?.path)
			// Exposes a JavaScriptBridge built from this activity and the WebView to page scripts
			// under the name callbackHandler.
			addJavascriptInterface(JavaScriptBridge(this@LorbefenAuthWebLinkActivity, this), "callbackHandler")
			//Upload Photo
			webChromeClient = FileChooserChromeClient()
		}

		//Header
		if ( authWebLink?.hidden_navbar == true ) {
			findViewById<ConstraintLayout>(R.id.container_toolbar).visibility = View.GONE
		} else {
			findViewById<ConstraintLayout>(R.id.container_toolbar).visibility = View.VISIBLE
			findViewById<TextView>(R.id.toolbarTitle).text = authWebLink?.title
		}

		//Close
		findViewById<ConstraintLayout>(R.id.backBtnLayout).setSafeOnClickListener { closeActivity() }
	}

	//class for CampaignLog function
	class CampaignLogCallback : ResultCallback{
		override fun onResult(returnState: Boolean, returnValue: Any?) {
			LogUtils.logger.log("writeCampaignQueryLogFunc : " + if (returnState) "Succeed" else "Fail")
		}

	}

	override fun onResume() {
		super.onResume()
	}

	/**
	 * Clears the exit transition and finishes with the slide-down transition, the same steps
	 * closeActivity takes.
	 */
	override fun onDestroy() {
		super.onDestroy()

		window.exitTransition = null
		supportFinishAfterTransition()
		overrideSlideDownTransition(this)
	}

	/**
	 * Every result goes to the Facebook callback manager first, then request code 251 is handled
	 * as the answer to the WebView file chooser.
	 */
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)

		facebookCallbackManager?.onActivityResult(requestCode, resultCode, data)

		//upload photo
		if (requestCode == 251) {

			//optional for camera
			try {
				val path = cameraPhotoPath!!
				// Removes the "file:" prefix that FileChooserChromeClient adds, leaving a plain
				// filesystem path for File.
				val file_path: String = path.replace("file:", "")
				val file = File(file_path)
				fileSize = file.length()

				LogUtils.logger.log("$TAG : onActivityResult : " + "case 2" + " : " + "file_path: " + file_path)

			} catch (e: Exception) {
				val errorMessage = "Error while opening image file" + e.localizedMessage
			}

				// An OK result with no data and no camera path returns here without calling
				// filePathCallback.
				if (resultCode == Activity.RESULT_OK && data == null && cameraPhotoPath == null)
					return

				var images: ClipData? = null
				try {
					// When data is null, the !! throws, the exception is swallowed, and images
					// stays null.
					images = data!!.clipData
				} catch (e: Exception) {
					e.localizedMessage
				}
				LogUtils.logger.log("$TAG : onActivityResult : " + "case 3" + " : " + "images:" + images?.itemCount)
				if (images == null && data?.dataString != null) {
					val dataString = data.dataString
					val count = dataString?.length
					LogUtils.logger.log(
						"$TAG : onActivityResult : " + "case 3-a" + " : " + "images:" + images?.itemCount
					)
				} else if (images != null) {
					val count = images.itemCount
					LogUtils.logger.log(
						"$TAG : onActivityResult : " + "case 3-b" + " : " + "images:" + images.itemCount
					)
				}

				// Starts empty, so a cancelled or failed result hands the page an empty array.
				var uris: Array<Uri> = arrayOf()
				if (resultCode == Activity.RESULT_OK) {
					// Order of choice: a nonempty camera file first, then a multi-item clipData,
					// and otherwise a single URI from dataString.
					if (fileSize != 0L) {  //Pick photo from camera to input_element
						val photoPath = cameraPhotoPath
						if (photoPath != null) {
							uris = arrayOf( Uri.parse(photoPath) )
						}
						LogUtils.logger.log("$TAG : onActivityResult : case 4A : size: $fileSize")

					} else if (data?.clipData != null) {  //Pick photo from File Manager to input_element
						val count = images!!.itemCount
						val array: MutableList<Uri> = ArrayList()
						// Collects the URI of every picked item, in order; for example, three
						// picked images give a three-element array.
						for (i in 0 until count) {
							array.add(images.getItemAt(i).uri)
							LogUtils.logger.log(
								"$TAG : onActivityResult : case 4C : images uri: " + images.getItemAt(
									i
								).uri
							)
						}
						uris = array.toTypedArray()
					} else {  //Pick photo from File Manager to input_element
						val uri: Uri? = Uri.parse(data?.dataString)
						uris = uri?.let { arrayOf(it) }!!
						LogUtils.logger.log(
							"$TAG : onActivityResult : " + "case 4B" + " : " + "elements: " + uri?.encodedPath
						)
					}
				}
				// The page's callback is answered once and then cleared, so the next chooser
				// starts with no pending callback.
				filePathCallback?.onReceiveValue(uris)
				filePathCallback = null
			}
	}


	//<!----------------------------Utils------------------------>
	class FileChooserChromeClient : WebChromeClient() {
		override fun onShowFileChooser(
			view: WebView,
			filePath: ValueCallback<Array<Uri>>,
			fileChooserParams: FileChooserParams
		): Boolean {
			// A callback still pending from an earlier chooser is answered with null before the
			// new one is stored.
			if (getFilePathCallback() != null) {
				getFilePathCallback()?.onReceiveValue(null)
			}
			setFilePathCallback(filePath)
			val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
			filePath.toString()
			var extraIntents: Array<Intent> = arrayOf()
			// A camera option is offered only if some activity can handle ACTION_IMAGE_CAPTURE.
			if (takePictureIntent.resolveActivity(
					view.context.packageManager
				) != null
			) { // Create the File where the photo should go
				var photoFile: File? = null
				try {
					photoFile = createImageFile()
					takePictureIntent.putExtra(
						"PhotoPath",
						getCameraPhotoPath()
					)
				} catch (ex: IOException) { // Error occurred while creating the File
					ViewUtils.showToast(
						"Unable to create Image File",
						view.context as AppCompatActivity
					)
				}


				// Continue only if the File was successfully created
				if (photoFile != null) {
					// The path is stored with a "file:" prefix, which onActivityResult removes
					// before measuring the file.
					setCameraPhotoPath("file:" + photoFile.getAbsolutePath())
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile))
					extraIntents = arrayOf(takePictureIntent)
				}
			}

			//media
			val contentSelectionIntentMedia =
				Intent(Intent.ACTION_GET_CONTENT)
			contentSelectionIntentMedia.addCategory(Intent.CATEGORY_OPENABLE)
			contentSelectionIntentMedia.putExtra("android.intent.extra.ALLOW_MULTIPLE", true)
			contentSelectionIntentMedia.type = "image/*"

			//allfiles, document, file
			val contentSelectionIntentFiles = Intent(Intent.ACTION_GET_CONTENT)
			contentSelectionIntentFiles.addCategory(Intent.CATEGORY_OPENABLE)
			contentSelectionIntentFiles.type = "*/*"

			(view.context as AppCompatActivity).startActivityForResult(
				Intent.createChooser(
					contentSelectionIntentFiles,
					"File Browser"
				).apply { putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents) }, 251
			)

			// Returning true tells the WebView that this client will call filePath itself.
			return true
		}

	}

	//<!----------------------------Others------------------------>
	override fun onNavigateUp(): Boolean {
		return super.onNavigateUp()
	}


	/**
	 * After the default back handling, it also closes with the slide transitions.
	 */
	override fun onBackPressed() {
		super.onBackPressed()

		// Activity finish
		closeActivity()
		overrideSlideDownTransition(this@LorbefenAuthWebLinkActivity)

	}

	/**
	 * The back key first steps back through the WebView history; only when there is none does it
	 * close the activity. It returns true, so the default back handling does not run.
	 */
	override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
		if (event.action == KeyEvent.ACTION_DOWN) {
			when (keyCode) {
				KeyEvent.KEYCODE_BACK -> {
					if (findViewById<WebView>(R.id.webview).canGoBack()) {
						findViewById<WebView>(R.id.webview).goBack()
					} else {
						// Activity finish
						closeActivity()
					}
					return true
				}
			}
		}
		return super.onKeyDown(keyCode, event)
	}

	/**
	 * Sets the exit animation, clears any window exit transition, finishes, and then applies the
	 * slide-down transition.
	 */
	fun closeActivity() {
		overridePendingTransition(R.anim.slide_up_exit_designer, R.anim.slide_up_exit_designer)
		window.exitTransition = null
		supportFinishAfterTransition()
		overrideSlideDownTransition(this)
	}

	fun sendEmployeeMembership() {
		val employeeMembership = EmployeeMembership(App.getCurrentSalonPair().key, App.loggedEmployee.key)

		LogUtils.logger.log("MyActivity.getEmployeeMembership is called : " + employeeMembership.salon_key + " -> " + employeeMembership.employee_key)
		// Interpolates employeeMembership's string form directly into the script passed to
		// window.callbackHandler.setResult.
		findViewById<WebView>(R.id.webview).loadUrl("javascript:" + "window.callbackHandler.setResult( returnEmployeeMembership($employeeMembership))")
	}

	//<!------------------------ onStart ------------------------>
	override fun onStart() {
		super.onStart()

	}

	override fun onPause() {
		super.onPause()

	}

	override fun onStop() {
		super.onStop()

	}

	/**
	 * Holds the state shared by FileChooserChromeClient, a nested class with no activity
	 * reference, and onActivityResult. Because it lives in the companion, it outlasts any single
	 * activity instance.
	 */
	companion object {
		private var filePathCallback: ValueCallback<Array<Uri>>? = null
		private var cameraPhotoPath: String? = null

		@Throws(IOException::class)
		fun createImageFile(): File {
			// Create an image file name
			val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
			val imageFileName = "img_" + timeStamp + "_"
			val storageDir: File =
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
			return File.createTempFile(
				imageFileName,  /* prefix */
				".jpg",  /* suffix */
				storageDir /* directory */
			)
		}

		/**
		 * Returns the camera path last stored by setCameraPhotoPath, with its "file:" prefix.
		 */
		fun getCameraPhotoPath(): String? {
			return cameraPhotoPath
		}

		/**
		 * Returns the WebView callback waiting for chooser results, or null when none is pending.
		 */
		fun getFilePathCallback(): ValueCallback<Array<Uri>>? {
			return filePathCallback
		}

		fun setCameraPhotoPath(cameraPhotoPath: String?) {
			this.cameraPhotoPath = cameraPhotoPath
		}

		fun setFilePathCallback(filePathCallback: ValueCallback<Array<Uri>>?) {
			this.filePathCallback = filePathCallback
		}
	}

}
