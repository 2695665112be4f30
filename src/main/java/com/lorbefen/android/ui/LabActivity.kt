/*
 * Hosts a text-to-speech test screen inside a draggable bottom sheet. Radio groups set the locale,
 * pitch, speech rate and queue mode in fields, and the save button speaks the input with those
 * settings. It then morphs the button into a progress bar and colours the input's non-alphanumeric
 * characters in a result view. Sheet state changes drive arrow, corner and fade animations, and
 * hiding the sheet, pressing back or tapping outside goes through one animated finish. The engine
 * is created in onCreate, stopped in onPause and shut down in onDestroy.
 */
package com.lorbefen.android.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.speech.tts.TextToSpeech
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.Toast
import android.widget.TextView
import com.bumptech.glide.Glide
import com.lorbefen.android.R
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.utils.ActivityTransitions
import com.lorbefen.android.utils.LetterSpacingSpan
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.PanelState
import com.lorbefen.android.utils.ResultCallback
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.setSafeOnClickListener
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlinx.android.synthetic.main.activity_lab.*
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import java.util.HashMap
import java.util.Locale
import java.util.regex.Pattern

class LabActivity : BaseActivity() {
    /**
     * Set from ACTION_DOWN coordinates in onTouchEvent and only logged.
     */
    private var touchX = 0
    private var touchY = 0

    /**
     * Captured from the button's layout params in onCreate, before any morph changes them, so the
     * success callback can restore the original size.
     */
    var saveBtnWidth = 0
        private set
    var saveBtnHeight = 0
        private set

    var saveBtnLayoutParams: ViewGroup.LayoutParams? = null
        private set

    /**
     * Null until onCreate constructs it, and every use goes through a null check or safe call.
     */
    private var tts: TextToSpeech? = null

    /**
     * Stays 0f until a pitch radio button is checked, and the save button passes it to the engine
     * as it is.
     */
    private var pitch = 0f

    private var speechRate = 0f

    private var locale: Locale = Locale.US

    /**
     * Starts at 5.0 and is shown in infoText until the seek bar first moves. After that it lies in
     * -1.0 to 1.0 and sets the letter spacing in highlightSymbols.
     */
    var seekValue: Double = 5.0

    /**
     * 1 equals TextToSpeech.QUEUE_ADD, so new speech queues behind current speech until the queue
     * radio group picks otherwise.
     */
    private var queueMode: Int = 1

    private fun highlightSymbols(
        tv: TextView,
        inputString: String,
        color: Int
    ) {

        val spannableString: Spannable = SpannableString(inputString)
        // On empty input this returns before setText, so the view keeps whatever text it had.
        if (inputString.isEmpty()) {
            // will call if query string is not set
            return
        }

        val searchString = SpannableString(inputString)
        // Matches one character at a time that is not an ASCII letter or digit, so spaces,
        // punctuation and Hangul syllables all match.
        val wordToFind = Pattern.compile("[^A-Za-z0-9]")
        val match = wordToFind.matcher(searchString)

        val countryCode = ViewUtils.getDeviceCountryCode2()
        val languagecode = ViewUtils.getDeviceLanguageCode2()

        // Spans are added only when the device region is KR and the language is ko; on any other
        // device the input is set as plain text.
        if (countryCode == "KR" && languagecode == "ko") {
            // Example: for "a-b c" the matches are at 1..2 and 3..4, so '-' and ' ' become red and
            // get spacing from seekValue.
            while (match.find()) {
                spannableString.setSpan(
                    ForegroundColorSpan(color),
                    match.start(),
                    match.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannableString.setSpan(
                    LetterSpacingSpan(seekValue.toFloat()),
                    match.start(),
                    match.end(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                )
            }
        }

        tv.setText(spannableString)
    }

    private fun finishWithTransition() {
        // Sets the exit animation before the sheet fades, so it applies when
        // supportFinishAfterTransition closes the activity.
        super.overridePendingTransition(R.anim.slide_up_exit_designer, R.anim.slide_up_exit_designer)

        hideKeyboard()

        // Fades the dimmed backdrop out over 100 ms. Only the end action clears the exit
        // transition and finishes, so the activity stays until the fade completes.
        val animation = com.github.florent37.kotlin.pleaseanimate.please(100L, AccelerateDecelerateInterpolator()) {
            animate(touch_outside).toBe{
                alpha(0f)
            }
        }
        animation.start()
        animation.withEndAction {
            window.exitTransition = null
            supportFinishAfterTransition()
            ActivityTransitions.overrideSlideDownTransition(this@LabActivity)
        }
    }

    private fun hideKeyboard() {
        // Uses the focused view's window token; with no focused view nothing is hidden.
        val view = currentFocus
        if (view != null) {
            val inputManager =
                getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * Called from the bottom sheet callback and from onCreate. Each branch sets the arrow icon,
     * corner radius and backdrop alpha to match the sheet.
     */
    private fun applySheetState(sheetState: PanelState) {
        when (sheetState) {
            PanelState.COLLAPSED -> {
                // State 1 is used for the collapsed and shrunk sheets and state 0 for the expanded
                // one.
                expand_icon_view.setState(1, true)
                // Corners grow from 0 to 48 when collapsing; the EXPANDED branch animates them
                // back from 48 to 0.
                ViewUtils.animateCornerRadius(bottom_sheet, 0f, 48.0f)

                com.github.florent37.kotlin.pleaseanimate.please(1000L, OvershootInterpolator()) {
                    animate(bottom_sheet).toBe{
                        originalPosition()
                        originalScale()
                    }
                }.start()

                com.github.florent37.kotlin.pleaseanimate.please(800L, AccelerateDecelerateInterpolator()) {
                    animate(bottom_sheet).toBe{
                        originalPosition()
                    }
                    animate(touch_outside).toBe{
                        alpha(1f)
                    }
                }.start()

                // The COLLAPSED branch sets the behavior's state only after starting the
                // animations.
                val params = BottomSheetBehavior.from(bottom_sheet)
                params.setState(BottomSheetBehavior.STATE_COLLAPSED)
            }

            PanelState.EXPANDED -> {
                expand_icon_view.setState(0, true)
                ViewUtils.animateCornerRadius(bottom_sheet, 48.0f, 0f)
                val params = BottomSheetBehavior.from(bottom_sheet)
                params.setState(BottomSheetBehavior.STATE_EXPANDED)

                com.github.florent37.kotlin.pleaseanimate.please(1000L, AccelerateDecelerateInterpolator()) {
                    animate(breaktime_layout).toBe{
                        originalPosition()
                    }
                    animate(touch_outside).toBe{
                        alpha(1f)
                    }
                }.start()
            }

            PanelState.SHRINKED -> {
                // Moves breaktime_layout relative to the bottom of its parent without changing the
                // behavior's state. The icon and corners update only once the move ends.
                val animation = com.github.florent37.kotlin.pleaseanimate.please(1000L, AccelerateDecelerateInterpolator()) {
                    animate(breaktime_layout).toBe{
                        bottomOfItsParent(-100f)
                    }
                }
                animation.start()
                animation.withEndAction {
                    expand_icon_view.setState(1, true)
                    ViewUtils.animateCornerRadius(bottom_sheet, 0f, 48.0f)
                }
            }
        }
    }

    /**
    Sets the speech synthesis language.
    @param loc The locale object with the desired language
     */
    fun setTtsLanguage(loc: Locale) {
        tts?.setLanguage(loc)
    }

    /**
    Sets the speech pitch. The tts engine will read the provided text with
    the selected pitch.
    @param pitch Speech pitch. 1.0 is the normal pitch, lower values lower the tone of the synthesized voice, greater values increase it.
     */
    fun setTtsPitch(pitch: Float) {
        tts?.setPitch(pitch)
    }

    /**
    * Sets the speech rate. This has no effect on any pre-recorded speech.
    * @param speechRate Speech rate. 1.0 is the normal speech rate, lower values slow down the speech (0.5 is half the normal speech rate), greater values accelerate it (2.0 is twice the normal speech rate).
     */
    fun setTtsSpeechRate(speechRate: Float) {
        tts?.setSpeechRate(speechRate)
    }

    /**
     * Creates an intent that opens the system text-to-speech settings
     * @return Intent
     */
    @SuppressLint("InlinedApi")
    fun createTtsSettingsIntent(): Intent {
        val intent = Intent()
        // Android 4.0 and later open the settings screen through the action string. Older builds
        // address the settings component directly, with a launcher category.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            intent.action = "com.android.settings.TTS_SETTINGS"
        } else {
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            intent.component = ComponentName(
                "com.android.settings",
                "com.android.settings.TextToSpeechSettings"
            )
        }
        // NEW_TASK lets the intent start from the application context as well as from this
        // activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        return intent
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Hides the progress bar shown by the save button whenever any started activity returns,
        // whatever the request or result code.
        progressBarTotal.setVisibility(View.GONE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.overridePendingTransition(R.anim.slide_up_enter, R.anim.slide_down_exit)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lab)

        Glide.with(this)

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // The toolbar is marked selected while the scroll view can still scroll up, that is,
            // once the content has moved off the top.
            scrollview.setOnScrollChangeListener(View.OnScrollChangeListener { view, _, _, _, _ ->
                toolbar_customer_edit_layout.isSelected = scrollview.canScrollVertically(-1)
            })
        }

        // Keeps the live params object, so the later width and height writes change the button's
        // actual layout.
        saveBtnLayoutParams = save_btn_layout.layoutParams
        saveBtnWidth = saveBtnLayoutParams!!.width
        saveBtnHeight = saveBtnLayoutParams!!.height

        infoText.text = seekValue.toString()

        // Progress runs from -100 to 100.
        seekBar.max = 100
        seekBar.min = -100
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {

                // Divides by 100, so progress -100..100 maps to -1.0..1.0. For example, 25 gives
                // 0.25 and -40 gives -0.4.
                val tempValue = i.toDouble() / 100

                seekValue = tempValue
                LogUtils.logger.log("onProgressChanged : " + i + " -> tempValue : " + tempValue + "-> mIndexValue : " + seekValue)

                infoText.setText(seekValue.toString())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })

        save_btn_layout.setSafeOnClickListener {
            // Empty input shows a toast and stops, so nothing is spoken or animated.
            if (input_phone.text.isNullOrEmpty()) {
                showToast("enter contents")
                return@setSafeOnClickListener
            }

            if (tts != null) {
                val editor_text = input_phone?.text?.toString()
                if (editor_text?.isNotEmpty() == true) {
                    // Applies the latest radio choices to the engine immediately before each
                    // utterance, so changes made since the last press take effect.
                    setTtsLanguage(locale)
                    setTtsPitch(pitch)
                    setTtsSpeechRate(speechRate)
                    speakText(editor_text, 0)
                }
            }

            progressBarTotal.setVisibility(View.VISIBLE)
            // The button morphs into the progress bar. Success restores the saved size and opacity
            // and highlights the input into resultText; failure only shows the button again.
            ViewUtils.animateMorph(save_btn_layout, progressBarTotal, true, 10f, 100f, object : ResultCallback {
                override fun onResult(success: Boolean, data: Any?) {
                    if (success) {
                        LogUtils.logger.log("updateCheckoutButton : Success")
                        save_btn_layout.alpha = 0f
                        saveBtnLayoutParams!!.width = saveBtnWidth
                        saveBtnLayoutParams!!.height = saveBtnHeight
                        save_btn_layout.setVisibility(View.VISIBLE)
                        save_btn_layout.alpha = 1f
                        progressBarTotal.setVisibility(View.GONE)
                        highlightSymbols(resultText, input_phone.text.toString(), Color.RED)
                    } else {
                        LogUtils.logger.log("updateCheckoutButton : Failed")
                        save_btn_layout.setVisibility(View.VISIBLE)
                        save_btn_layout.alpha = 1f
                        progressBarTotal.setVisibility(View.GONE)
                    }
                }
            })
        }

        backBtn.setSafeOnClickListener {
            finishWithTransition()
        }

        phone_checked.setVisibility(View.GONE)
        input_phone_del.setSafeOnClickListener {
            LogUtils.logger.log("input_phone -> del clicked")
        }

        // Devices without soft navigation keys get a 250 dp peek height. Devices with soft keys
        // get 320 dp and start expanded.
        if (ViewUtils.hasSoftKeys(this@LabActivity) == false) {
            val margin = ViewUtils.scaleDpToPx(16F, this@LabActivity).toInt()
            val pad2 = ViewUtils.scaleDpToPx(52f, this@LabActivity)

            shareTo.setPadding(margin, 0, margin, margin)

            val params = BottomSheetBehavior.from(bottom_sheet)
            params.setPeekHeight(ViewUtils.scaleDpToPx(250f, this@LabActivity).toInt())
        } else {
            val margin = ViewUtils.scaleDpToPx(16F, this@LabActivity).toInt()
            val pad2 = ViewUtils.scaleDpToPx(52f, this@LabActivity)

            shareTo.setPadding(margin, 0, margin, margin)

            val params = BottomSheetBehavior.from(bottom_sheet)
            params.setPeekHeight(ViewUtils.scaleDpToPx(320f, this@LabActivity).toInt())

            applySheetState(PanelState.EXPANDED)
        }

        // Fades the backdrop in over 100 ms, the reverse of the fade in finishWithTransition.
        com.github.florent37.kotlin.pleaseanimate.please(100L, AccelerateDecelerateInterpolator()) {
            animate(touch_outside).toBe{
                alpha(1f)
            }
        }.start()

        touch_outside.setSafeOnClickListener {
            finishWithTransition()
        }

        ViewUtils.animateCornerRadius(bottom_sheet, 0f, 48.0f)

        KeyboardVisibilityEvent.setEventListener(this) { isShown ->
            LogUtils.logger.log("KeyboardVisibilityEvent : isShown : $isShown")
        }

        val params = BottomSheetBehavior.from(bottom_sheet)
        params.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {

                // Dragging the sheet to hidden closes the activity. Collapsed and expanded are
                // mirrored by applySheetState, and all other states are ignored.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    finishWithTransition()
                } else {
                    when (newState) {
                        BottomSheetBehavior.STATE_COLLAPSED -> {
                            applySheetState(PanelState.COLLAPSED)
                        }

                        BottomSheetBehavior.STATE_EXPANDED -> {
                            applySheetState(PanelState.EXPANDED)
                        }
                    }
                }
            }

            // Holds the newest offset, so the delayed runnable can compare it with the offset
            // captured when the runnable was posted.
            var cur_sheetSlideOffset = 0f
            override fun onSlide(bottomSheet: View, sheetSlideOffset: Float) {

                val animation_transparent = com.github.florent37.kotlin.pleaseanimate.please {
                    animate(touch_outside).toBe{
                        alpha(0f)
                    }
                }

                val animation2 = com.github.florent37.kotlin.pleaseanimate.please {
                    animate(bottom_sheet).toBe{
                        translationY(0f)
                        translationX(0f)
                        translationZ(0f)
                    }
                }

                // Each slide event posts its own runnable, so several may be pending during a
                // drag.
                cur_sheetSlideOffset = sheetSlideOffset
                // Update the arrow icon from the slide direction while the sheet is being dragged
                Handler().postDelayed({
                    // The difference from 150 ms earlier is scaled by 10 and clamped to -1..1.
                    // Example: captured 0.30 and latest 0.35 gives 0.5, and the fraction becomes
                    // 0.5 + 0.25 = 0.75.
                    var value = (cur_sheetSlideOffset - sheetSlideOffset) * 10f

                    if (value > 1) {
                        value = 1.0f
                    } else if (value < -1) {
                        value = -1.0f
                    }

                    // The icon is updated only while the sheet is still dragging, so a runnable
                    // that fires after settling leaves the state set by applySheetState.
                    if (BottomSheetBehavior.from(bottom_sheet).state == BottomSheetBehavior.STATE_DRAGGING) {
                        expand_icon_view.setFraction(0.5f + (0.5f * value), false)
                    }
                }, 150)

                // Example: offset 0.5 gives -0.5 * 100 / 620, about -0.081 percent. Offsets below
                // zero give positive percents.
                animation_transparent.setPercent(-1 * sheetSlideOffset * 100f / 620)

                // Example: offset 0.5 gives 0.5 / 400 * 100 = 0.125 percent.
                animation2.setPercent(((sheetSlideOffset / 400) * 100f))
            }
        })

        tts = TextToSpeech(applicationContext, TextToSpeech.OnInitListener { status ->
            if (status == TextToSpeech.SUCCESS) {
                // Tries the device default locale. The save button later overrides it with the
                // chosen locale before speaking.
                val result = tts?.setLanguage(Locale.getDefault())
                val message: String = if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    "The Language is not supported!"
                } else {
                    "Language Supported."
                }
                LogUtils.logger.log(message)
                LogUtils.logger.log("Initialization success.")
            } else {
                // On failure the user is sent to the system settings screen, and tts stays
                // non-null.
                Toast.makeText(applicationContext, "TTS Initialization failed!", Toast.LENGTH_SHORT)
                    .show()
                startActivity(createTtsSettingsIntent())
            }
        })


        var editText = findViewById<EditText>(R.id.input_phone)
        var rgLocal = findViewById<RadioGroup>(R.id.rg_local)
        var rgPitch = findViewById<RadioGroup>(R.id.rg_pitch)
        var rgRate = findViewById<RadioGroup>(R.id.rg_rate)
        var rgQueueMode = findViewById<RadioGroup>(R.id.rg_queue)

        // rb_local1 selects US English; any other checked id selects Korean.
        rgLocal.setOnCheckedChangeListener { group, checkedId ->
            locale = when (checkedId) {
                R.id.rb_local1 -> {
                    Locale.US
                }
                else -> {
                    Locale.KOREA
                }
            }
        }
        // Ids not listed leave pitch unchanged. The rate group below works the same way.
        rgPitch.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_pitch1 -> {
                    pitch = 0.1f
                }
                R.id.rb_pitch2 -> {
                    pitch = 1.0f
                }
                R.id.rb_pitch3 -> {
                    pitch = 2.0f
                }
            }
        }
        rgRate.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_rate1 -> {
                    speechRate = 0.1f
                }
                R.id.rb_rate2 -> {
                    speechRate = 1.0f
                }
                R.id.rb_rate3 -> {
                    speechRate = 2.0f
                }
                R.id.rb_rate4 -> {
                    speechRate = 3.0f
                }
                R.id.rb_rate5 -> {
                    speechRate = 4.0f
                }
            }
        }
        rgQueueMode.setOnCheckedChangeListener { group, checkedId ->
            queueMode = when (checkedId) {
                R.id.rb_queue_add -> {
                    TextToSpeech.QUEUE_ADD
                }
                else -> {
                    TextToSpeech.QUEUE_FLUSH
                }
            }
        }

        settingBtn.setSafeOnClickListener {
            startActivity(createTtsSettingsIntent())
        }
    }

    fun speakText(text: String, utteranceId: Int) {
        // Lollipop and later take the utterance id as a separate argument. Older releases pass it
        // in a params map. In both cases the id is the number as a string, for example "0".
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            tts?.speak(text, queueMode, null, "" + utteranceId)
        } else {
            val params: HashMap<String, String> = HashMap<String, String>()
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "" + utteranceId)
            tts?.speak(text, queueMode, params)
        }
    }

    fun showToast(event: String) {
        com.lorbefen.android.utils.showToast(this, event)
    }

    override fun onDestroy() {
        // Shut down tts when the activity is destroyed
        super.onDestroy()
        // Stops any current speech before shutdown releases the engine, since the activity will
        // not use it again.
        if (tts != null) {
            if (tts!!.isSpeaking)
                tts?.stop()
            tts?.shutdown()
        }
    }

    override fun onPause() {
        // Stop speaking when the activity is paused
        super.onPause()
        if (tts != null) {
            // Only stops playback; the engine stays alive so speaking can resume after onResume.
            if (tts?.isSpeaking!!) {
                tts?.stop()
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {

        // Only the first back press is handled, with repeatCount 0, and it goes through the
        // animated finish. Repeats from a held key fall through to the default handling.
        if (Integer.parseInt(Build.VERSION.SDK) > 5
            && keyCode == KeyEvent.KEYCODE_BACK
            && event.repeatCount == 0
        ) {
            LogUtils.logger.log("onKeyDown Called")
            finishWithTransition()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only ACTION_DOWN is consumed; every other action returns false and is left unhandled.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchX = event.x.toInt()
                touchY = event.y.toInt()
                LogUtils.logger.log("onTouchEvent : ($touchX, $touchY)")
            }
            else -> return false
        }
        return true
    }
}
