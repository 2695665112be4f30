/*
 * Runs a bottom-sheet editor for an ActionItem cover. It reads the item from the launch intent and
 * shows a live preview of the item's emoji, title and two-color gradient. When saved, it returns
 * the edited item as the "ACTION_ITEM" extra with RESULT_OK. onCreate builds the views through
 * setupViews, then binds the item through bindActionItem between postponing and starting the enter
 * transition. The sheet's state callback, the title's focus listeners and the keyboard listener
 * all call applyPanelState, which keeps corner radius, toolbar background and keyboard in step
 * with the sheet. Both close paths fade the touch_outside backdrop out and then finish after the
 * transition.
 */
package com.lorbefen.android.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView

import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.color.colorChooser
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.bumptech.glide.Glide
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.emoji.popup.EmojiPopup
import com.lorbefen.android.emojiPicker.Helper.EmojiconEditText
import com.lorbefen.android.emojiPicker.Helper.EmojiconTextView
import com.lorbefen.android.model.ActionItem
import com.lorbefen.android.model.Salon
import com.lorbefen.android.ui.SalonMainActivity
import com.lorbefen.android.utils.ActivityTransitions
import com.lorbefen.android.utils.ColorPalette
import com.lorbefen.android.utils.CoverEditActivityArgs
import com.lorbefen.android.utils.FontWeight
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.PanelState
import com.lorbefen.android.utils.RoundedRelativeLayout
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.setSafeOnClickListener
import com.lorbefen.android.utils.showToast
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textfield.TextInputEditText
import kotlinx.android.synthetic.main.activity_message_cover.*

class CoverEditActivity : BaseActivity() {
    // Latest slide offset from the sheet callback; a delayed task in onSlide compares it with the
    // offset it captured to find the drag direction.
    private var sheetOffset: Float = 0f
    // Coordinates of the last ACTION_DOWN that reached onTouchEvent, stored as whole pixels.
    private var touchX: Int = 0
    private var touchY: Int = 0

    var sheetAnimation: com.github.florent37.kotlin.pleaseanimate.PleaseAnim? = null
        private set
    var coverAnimation: com.github.florent37.kotlin.pleaseanimate.PleaseAnim? = null
        private set

    init {
        Salon()
    }

    private val args: CoverEditActivityArgs by lazy {
        CoverEditActivityArgs.fromIntent(intent)
    }

    var actionItem: ActionItem? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate so the slide-up enter animation is applied to this launch.
        super.overridePendingTransition(R.anim.slide_up_enter, R.anim.slide_down_exit)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_cover)

        // Navigation Bar color
        ViewUtils.setNavigationBarWhite(window)

        setupViews()

        // On click back button
        ViewUtils.expandTouchArea(backBtn, 120)
        backBtn.setSafeOnClickListener {
            closeWithExitAnimation()
        }
        // Holds the enter transition until bindActionItem has filled the preview, so the
        // transition shows bound data; the matching start call is below.
        supportPostponeEnterTransition()

        val requestManager = Glide.with(this)

        // scroll view elevation
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The scroll-change listener needs API 23+. The toolbar is marked selected while the
            // content can still scroll up, meaning it is scrolled away from the top.
            nsScroll.setOnScrollChangeListener(View.OnScrollChangeListener { _, _, _, _, _ ->
                toolbar_create_service.isSelected = nsScroll.canScrollVertically(-1)
            })
        }

        App.getCurrentSalonPair().salon
        App.getCurrentSalonPair().key

        // get action item
        actionItem = args.actionItem

        // Apply preset data
        bindActionItem()
        // Releases the postponed transition only after bindActionItem has run.
        supportStartPostponedEnterTransition()

        // Save data and finish editor
        completeLayout.setSafeOnClickListener {
            // Validate title is not empty
            if (cover_title.text.isNullOrEmpty()) {
                // An empty title blocks saving; the toast is shown and no result is set.
                showMessage(getString(R.string.msg_Title_is_required))
                return@setSafeOnClickListener
            }

            // actionItem must be non-null here, so the launch arguments have to carry one; both
            // the title and the emoji are copied from the inputs before returning.
            actionItem!!.title = cover_title.text.toString()
            actionItem!!.emoji = emojiText.text.toString()

            val intent = Intent()
            intent.putExtra("ACTION_ITEM", actionItem)
            setResult(Activity.RESULT_OK, intent)

            finish()
        }

        // close button
        backBtn.setSafeOnClickListener {
            // finishWithTransition hides the keyboard first and then fades the backdrop out.
            finishWithTransition()
        }

        ViewUtils.setBottomSheetHeight(this, bottom_sheet)

        // Fields to dismiss focus
        cover_title?.clearFocus()
        window?.decorView?.clearFocus()

        // Assigning this property replaces the focus listener installed in setupViews. From here
        // on, gaining focus expands the sheet, and losing focus only clears focus without calling
        // applyPanelState.
        cover_title.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                applyPanelState(PanelState.EXPANDED)
                val behavior = BottomSheetBehavior.from(bottom_sheet)
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
                coverAnimation?.start()
            } else {
                cover_title?.clearFocus()
            }
        }
    }

    private fun applyGradientBackground(gradientColor1: Int, gradientColor2: Int) {

        // Builds a two-stop gradient at a 75 degree angle. The second color also tints colorIcon,
        // so the icon matches the gradient's end color.
        val gradient: LayerDrawable = i.a.gradient.GradientLayers(arrayOf(
            i.a.gradient.Gradient().apply {
                angle = 75f
                colors = intArrayOf(gradientColor1, gradientColor2)
            })).getLayerDrawable()

        bg_overlay.background = gradient
        colorIcon.backgroundTintList = ColorStateList.valueOf(gradientColor2)
    }

    // Fades touch_outside to alpha 0 over 100 ms, then finishes after the transition with the exit
    // transition cleared and the slide-down override applied. Both the close button and the
    // backdrop tap use this path.
    private fun finishWithTransition() {
        hideKeyboard()
        val animatorSet = com.github.florent37.kotlin.pleaseanimate.please(100, AccelerateDecelerateInterpolator()) {
            animate(touch_outside).toBe{ alpha(0F) }
        }

        with(animatorSet) {
            start()
            withEndAction {
                val w: Window = window
                w.setExitTransition(null)

                supportFinishAfterTransition()
                ActivityTransitions.overrideSlideDownTransition(this@CoverEditActivity)
            }

        }
    }

    private fun setupViews() {

        // Fades the backdrop in over 1000 ms; the close paths fade it back to 0 before finishing.
        val animatorSet = com.github.florent37.kotlin.pleaseanimate.please(1000, AccelerateDecelerateInterpolator()) {
            animate(touch_outside).toBe{ alpha(1F) }
        }
        animatorSet.start()


        // keyboard helper
        cover_title.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                applyPanelState(PanelState.EXPANDED)

                val behavior = BottomSheetBehavior.from(bottom_sheet)
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED)

                coverAnimation?.start()

                val pbInnerTitle = cover_title.parent.parent.parent as View
                val pbInnerTop = pbInnerTitle.top
                val btnKeyboardTop = cover_title.top

                // Scrolls both containers down by a fixed 600 px so the focused title field is
                // moved toward the top.
                nsScroll.smoothScrollTo(0, 600)
                ll.scrollTo(0, 600)
            } else {
                cover_title.clearFocus()
                // Losing focus collapses the panel, which also hides the keyboard; this applies
                // only until onCreate replaces the listener.
                applyPanelState(PanelState.COLLAPSED)
            }
        }

        net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent.setEventListener(this, object : net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener {
            override fun onVisibilityChanged(isShown: Boolean) {
                // Keyboard events are acted on only when SalonMainActivity.hasWindowFocus reports
                // true for this activity. When the keyboard shows, the sheet is forced to
                // expanded; when it hides, the event is only logged.
                if (SalonMainActivity.hasWindowFocus(this@CoverEditActivity)) {
                    if (isShown) {
                        LogUtils.log("KeyboardVisibilityEvent : isShown : " + isShown)
                        applyPanelState(PanelState.EXPANDED)
                        val behavior = BottomSheetBehavior.from(bottom_sheet)
                        behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
                    } else {
                        LogUtils.log("KeyboardVisibilityEvent : isShown : " + isShown)
                    }
                }
            }
        })


        expand.setState(1, true)

        // touch background to close Activity
        touch_outside.setSafeOnClickListener {
            // Tapping the dimmed area outside the sheet closes the editor the same way as the
            // close button.
            finishWithTransition()
        }

        val sheetBehavior = BottomSheetBehavior.from(bottom_sheet)
        sheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {

            override fun onStateChanged(bottomSheet: View, state: Int) {
                // Collapsed and expanded map directly onto applyPanelState. Dragging the sheet to
                // hidden closes the editor; other states are ignored.
                when (state) {
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        applyPanelState(PanelState.COLLAPSED)
                    }
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        applyPanelState(PanelState.EXPANDED)
                    }
                    BottomSheetBehavior.STATE_HIDDEN -> {
                        finishWithTransition()
                    }
                    else -> {
                    }
                }
            }

            override fun onSlide(bottomSheet: View, offset: Float) {
                sheetOffset = offset
                val delayInMilliseconds: Long = 150 // 1000 milliseconds = 1 second

                // Waits 150 ms, then subtracts the offset captured now from the newest sheetOffset
                // and scales the difference by 10, clamped to -1..1. For example, 0.40 now and
                // 0.45 later gives 0.5, then fraction 0.5 * 0.5 + 0.5 = 0.75. Rising offsets push
                // the fraction above 0.5 and falling ones push it below.
                Handler().postDelayed({ // Code to be executed after the delay
                    // compares the latest offset with the one from this slide event
                    val scaledVal = ((sheetOffset - offset) * 10)

                    val animate =
                        if (scaledVal > 1)
                            1f
                        else if (scaledVal < -1)
                            -1f
                        else
                            scaledVal

                    // State 1 is BottomSheetBehavior.STATE_DRAGGING, so the fraction changes only
                    // while the user is still dragging when the delayed task runs.
                    if (BottomSheetBehavior.from(bottom_sheet).state == 1)
                        expand.setFraction(animate * .5f + .5f, false)

                }, delayInMilliseconds)


                LogUtils.log("onSlide : " + offset + " -> " + (100 * offset) * 1 + " %")

                sheetAnimation?.setPercent(offset)
            }
        })

        // The editor starts collapsed, with rounded corners and a transparent toolbar.
        applyPanelState(PanelState.COLLAPSED)
    }

    private fun hideKeyboard() {
        // Only a focused view's window token can be used to hide the keyboard; with no focused
        // view, nothing happens.
        val view = currentFocus
        view?.let {
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    // Fills the preview and the inputs from actionItem, falling back to the preset icon style and
    // then to the default emoji and purple gradient. It also wires the emoji, title and
    // color-picker inputs so that edits update the preview and actionItem.
    fun bindActionItem() {
        val putActionItem = actionItem?.title

        // preview
        val previewEmoji: EmojiconTextView = item_emoji
        val etPreviewTitle1: TextView = item_title
        val etPreviewTitle2: TextInputEditText = cover_title
        val etEmojiInput: EmojiconEditText = emojiText
        val ivBackground: ImageView = colorIcon
        val coverView: RoundedRelativeLayout = bg_overlay

        val btnColor0 = ViewUtils.getColorCompat(this, R.color.alwaysWhite)

        // shadow color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Ambient and spot shadow colors can only be set on API 28+, so older devices keep the
            // default shadow.
            coverView.outlineAmbientShadowColor = ViewUtils.getCompatColor(coverView.context, R.color.alwaysBlack)
            coverView.outlineSpotShadowColor = ViewUtils.getCompatColor(coverView.context, R.color.alwaysBlack)
        }


        // set body background gradient color
        // default gradient color as purple
        val defaultIcon = "\uD83D\uDE00"

        // Load pre-defined styles according to preset indexes
        val iconPair = actionItem?.icon_style?.let { ViewUtils.getActionItemIconStyle(it) }
            ?: Pair(defaultIcon, intArrayOf(Color.parseColor("#C79DFF"), Color.parseColor("#9176FF")))

        // load styles from preset
        val emoji: String = actionItem?.emoji ?: iconPair.first ?: defaultIcon

        // When gradation_hexa_color is non-null, it must hold at least two entries that
        // Color.parseColor accepts, or parseColor throws; a null list falls back to the preset
        // colors.
        val gradationHexaColor1: Int = actionItem?.gradation_hexa_color?.get(0)?.let { Color.parseColor(it) } ?: iconPair.second[0]
        val gradationHexaColor2: Int = actionItem?.gradation_hexa_color?.get(1)?.let { Color.parseColor(it) } ?: iconPair.second[1]


        // Apply preset settings
        previewEmoji.text = emoji
        etEmojiInput.setText(emoji)
        // Writing the resolved emoji back means that saving without an edit stores the fallback
        // emoji rather than null.
        actionItem?.emoji = emoji

        // Check if it is in Dark Mode
        if (SalonMainActivity.isInDarkMode(this)) {
            // Check if the selected color is light or not

            val targetColor = if (ViewUtils.isDarkColor(gradationHexaColor1))
                // Picks white for a dark first gradient color and black for a light one. In dark
                // mode the preview title gets that color with 10% of the gradient color blended
                // in.
                ViewUtils.getColorCompat(this, R.color.alwaysWhite)
            else
                ViewUtils.getColorCompat(this, R.color.alwaysBlack)

            val finalColor = androidx.core.graphics.ColorUtils.blendARGB(
                    targetColor,
                    gradationHexaColor1,
                    0.1f
            )

            val alphaColor = androidx.core.graphics.ColorUtils.blendARGB(
                    targetColor,
                    gradationHexaColor1,
                    0.3f
            )

            etPreviewTitle1.setTextColor(finalColor)
        }


        // The emoji shadow is applied only on API 24+, because the check is strictly greater than
        // M.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
            previewEmoji.setShadowLayer(
                    30F, 0F, 20F,
                    ViewUtils.getColor2(previewEmoji.context, R.color.shadowEndColor))

        // set gradient color
        applyGradientBackground(gradationHexaColor1, gradationHexaColor2)
        etPreviewTitle1?.text = actionItem?.title
        etPreviewTitle2?.setText(actionItem?.title)

        // hide keyboard
        val btnTransparent: ImageView = emoji_transparent_btn
        btnTransparent.setSafeOnClickListener {
            ViewUtils.toggleKeyboard(false, btnTransparent)
            applyPanelState(PanelState.EXPANDED)

            val behavior = BottomSheetBehavior.from(bottom_sheet)
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED)


            // A new EmojiPopup is built on each tap, after the system keyboard is hidden and the
            // sheet is expanded. It uses the system emoji font, both for the popup and for the
            // preview and input views.
            EmojiPopup(this@CoverEditActivity, emoji_picker_container, etEmojiInput, btnTransparent).also {
                it.useSystemDefault = true
                previewEmoji.setUseSystemDefault(true)
                etEmojiInput.setUseSystemDefault(true)
                it.listener = object : EmojiPopup.VisibilityListener {
                    override fun onDismissed() {
                        LogUtils.log("CoverEditActivity : onKeyboardClose()")
                    }

                    override fun onShown() {
                        LogUtils.log("CoverEditActivity : onKeyboardOpen()")
                    }
                }
            }.showPopup()
        }

        // Text changed implements
        etEmojiInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {}
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Each change to the emoji input is copied to the preview. The keyboard is then
                // hidden 100 ms later, so typing an emoji closes the keyboard.
                previewEmoji.text = etEmojiInput.text

                Handler().postDelayed({ // Code to be executed after the delay
                    ViewUtils.toggleKeyboard(false, touch_outside)
                }, 100)
            }
        })
        etPreviewTitle2.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {}
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Mirrors the title field into the preview title on every keystroke;
                // actionItem.title is only written on save.
                etPreviewTitle1.setText(cover_title.text)
            }
        })


        val sampleFontWeight: FontWeight = FontWeight.BOLD
        val textStyler = TextStyler(null, sampleFontWeight, etPreviewTitle1)

        // Color selection button listeners
        color_picker_container.setSafeOnClickListener {
            val colorArr: MutableList<Int> = mutableListOf()

            // Collects the second color of each gradient from index 0 up to, but not including,
            // ColorPalette.red's ordinal; these are the swatches offered in the chooser.
            for(i in 0 until ColorPalette.red.ordinal) {
                val color = ViewUtils.getGradientColors(i)[1]
                colorArr.add(color)

                LogUtils.log("colorPicker : " + i + " -> " + color)
            }

            colorArr.forEachIndexed { topLevelIndex, element ->

                LogUtils.log("colorPicker : " + "topLevel : " + topLevelIndex + " -> " + element)
            }

            var dialog = MaterialDialog(this@CoverEditActivity, BottomSheet(LayoutMode.WRAP_CONTENT))
            setTheme(R.style.AppTheme_Custom)
            dialog.cornerRadius(res = R.dimen.bottom_sheet_corner_radius)
            dialog.colorChooser(colors = colorArr.toIntArray()) { dialog, color ->
                val tempColorArray = ViewUtils.getGradientColors(colorArr.indexOf(color))

                // Masking with 0xFFFFFF drops the alpha byte: an opaque color whose RGB part is
                // 9176FF is written as "#9176FF".
                val hex1 = String.format("#%06X", 0xFFFFFF and tempColorArray[0])
                val hex2 = String.format("#%06X", 0xFFFFFF and tempColorArray[1])

                val stringHex : ArrayList<String> = arrayListOf()

                stringHex.add(hex1)
                stringHex.add(hex2)

                // A missing list is replaced by the new two-item list. An existing list has its
                // first two entries overwritten, so it must already hold at least two.
                if (actionItem?.gradation_hexa_color == null)
                    actionItem?.gradation_hexa_color = stringHex
                else {
                    actionItem?.gradation_hexa_color?.set(0, hex1)
                    actionItem?.gradation_hexa_color?.set(1, hex2)
                }

                applyGradientBackground(tempColorArray[0], tempColorArray[1])
            }

            dialog.lifecycleOwner(this@CoverEditActivity)
            dialog.show()

        }
    }

    // EXPANDED animates the corner radius from 50 to 0 and gives the toolbar the popupBG color.
    // COLLAPSED animates the radius back to 50, clears focus, hides the keyboard and makes the
    // toolbar transparent.
    fun applyPanelState(state: PanelState) {
        when (state) {
            PanelState.EXPANDED -> {

                LogUtils.log("BottomSheetBehavior.STATE_EXPANDED")
                expand.setState(0, true)
                // Resets any scroll inside the sheet view so the expanded sheet shows its top.
                bottom_sheet.scrollTo(0,0)
                ViewUtils.animateCornerRadius(bottom_sheet, 50f, 0f)
                toolbar_create_service.setBackgroundResource(R.color.popupBG)
            }

            PanelState.COLLAPSED -> {
                LogUtils.log("BottomSheetBehavior.STATE_COLLAPSED")
                expand.setState(1, true)
                window?.decorView?.clearFocus()
                ViewUtils.animateCornerRadius(bottom_sheet, 0f, 50f)

                hideKeyboard()
                toolbar_create_service.setBackgroundResource(R.color.transparent)
            }

            else -> {
            }
        }
    }

    fun showMessage(event: String) {
        showToast(event)
    }

    override fun onDestroy() {
        super.onDestroy()

        val w: Window = window
        w.setExitTransition(null)

        // Skipped during configuration changes, so a rotation does not finish the activity or
        // replay the slide-down animation.
        if (!isChangingConfigurations) {
            supportFinishAfterTransition()
            ActivityTransitions.overrideSlideDownTransition(this)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Only the first back press is handled, since repeat events have repeat count > 0 and go
        // to super. It closes with the exit animation and consumes the event.
        if (Integer.parseInt(Build.VERSION.SDK) > 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            LogUtils.log("onKeyDown Called")
            closeWithExitAnimation()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()

        val sheetBehavior = BottomSheetBehavior.from(bottom_sheet)
        // When the activity resumes with the sheet collapsed, the corner radius animation is
        // replayed so the rounded corners match the collapsed state.
        if (sheetBehavior.state != BottomSheetBehavior.STATE_EXPANDED) {
            if (BottomSheetBehavior.from(bottom_sheet).state == BottomSheetBehavior.STATE_COLLAPSED) {
                ViewUtils.animateCornerRadius(bottom_sheet, 0f, 50f)
            }
        }
    }

    // Consumes ACTION_DOWN that reaches the activity and records its position; every other action
    // returns false.
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchX = event.x.toInt()
                touchY = event.y.toInt()

                LogUtils.log("onTouchEvent : (" + touchX + ", " + touchY + ")")
                return true
            }
        }
        return false
    }

    fun closeWithExitAnimation() {
        // Differs from finishWithTransition in setting the slide_up_exit_designer pending
        // transition first and not hiding the keyboard; the 100 ms backdrop fade and finish are
        // the same.
        super.overridePendingTransition(R.anim.slide_up_exit_designer, R.anim.slide_up_exit_designer)
        val animatorSet = com.github.florent37.kotlin.pleaseanimate.please(100, AccelerateDecelerateInterpolator()) {
            animate(touch_outside).toBe{ alpha(0F) }
        }

        with(animatorSet) {
            start()
            withEndAction {
                val w: Window = window
                w.setExitTransition(null)

                supportFinishAfterTransition()
                ActivityTransitions.overrideSlideDownTransition(this@CoverEditActivity)
            }

        }
    }
}
