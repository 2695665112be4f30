/*
 * Collects Android view helpers in the ViewUtils singleton, and below it exposes many of them
 * again as top-level functions and extensions that forward to the members. Most members are
 * stateless: unit conversions, colour maths, formatting, system bar flags, and Glide requests
 * posted to their ImageView. The popup builders share one path. Each inflates a layout, measures
 * it, works out start and end points from the source view and the screen, runs an AnimatorSet of
 * movement, scale and fade, and hands the view to PopupAnimator. The one-time, help, notice and
 * permissions popups each keep a boolean flag that stops a second popup of their kind from
 * opening, and their entry animations reset lightStatusFlag when they end.
 */
package com.lorbefen.android.utils

import com.klinker.android.link_builder.applyLinks
import org.jetbrains.anko.windowManager

import com.github.florent37.runtimepermission.kotlin.askPermission

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.EmbossMaskFilter
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.util.TypedValue
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.Toast
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat
import com.bumptech.glide.RequestManager
import com.bumptech.glide.Priority
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.lorbefen.android.R
import com.lorbefen.android.model.Customer
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.ImageUrl
import com.lorbefen.android.model.Salon
import com.google.android.material.bottomsheet.BottomSheetBehavior
import java.util.ArrayList
import java.util.HashMap
import java.util.regex.Pattern
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Canvas
import android.os.Environment
import com.lorbefen.android.callback.ActionCallback
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import android.graphics.drawable.GradientDrawable
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import java.util.Locale
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.app.Application
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.ViewOutlineProvider
import android.view.animation.OvershootInterpolator
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import com.bumptech.glide.Glide
import com.lorbefen.android.App
import com.lorbefen.android.model.OneTimePopCard
import com.lorbefen.android.widget.SwipeDismissDialog
import com.lorbefen.android.widget.ViewClickListener
import com.lorbefen.android.widget.ViewDirectionListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import kotlin.math.min
import android.graphics.PorterDuff
import androidx.annotation.ColorRes
import com.lorbefen.android.data.ScreenName
import com.lorbefen.android.utils.SwipeDirection
import com.lorbefen.android.widget.popup.PopupAnimator
import android.content.Intent
import android.graphics.Color
import com.lorbefen.android.model.AuthWebLink
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import android.app.Fragment
import android.content.res.Configuration
import android.media.MediaPlayer
import android.telephony.TelephonyManager
import android.view.HapticFeedbackConstants
import com.lorbefen.android.picker.DateTimePickerView
import com.lorbefen.android.ui.activity.EmptyWebViewActivityAlter
import java.util.Calendar
import java.util.GregorianCalendar
import android.graphics.Point
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.lorbefen.android.utils.MessageKind.ANGRY
import com.lorbefen.android.utils.MessageKind.GIFT
import com.lorbefen.android.utils.MessageKind.HAPPY
import com.lorbefen.android.utils.MessageKind.HISTORY
import com.lorbefen.android.utils.MessageKind.MESSAGE
import com.lorbefen.android.utils.MessageKind.WELCOME
import android.annotation.SuppressLint
import android.graphics.Typeface
import androidx.annotation.DrawableRes
import android.text.TextUtils
import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.FireModelConverter
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import android.Manifest
import android.os.Handler
import android.util.Patterns
import android.view.ViewAnimationUtils
import com.lorbefen.android.ui.SalonMainActivity
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.PorterDuffColorFilter
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.format.DateFormat
import android.text.style.ForegroundColorSpan
import android.view.DragEvent
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ImageButton
import androidx.appcompat.view.menu.ActionMenuItemView
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import com.lorbefen.android.model.SystemInfo
import java.text.NumberFormat
import java.util.Currency

object ViewUtils {

private var popupShowing: Boolean = false
// Each popup keeps its own flag, as each did before the pieces of ViewUtils were joined.
private var oneTimePopupShowing = false
/**
 * Set by showHelpPopup before it inflates anything, and cleared only by that popup's cancel and
 * swipe-dismiss listeners. While it is true, further calls still retint their source view but
 * return before building a popup.
 */
private var helpPopupShowing = false
/**
 * Guards showUpdateNoticePopup in the same way: a call made while it is true returns at once.
 */
private var noticePopupShowing = false
/**
 * Internal visibility lets code elsewhere in the module read or reset it. showPermissionsPopup
 * sets it, and its cancel, swipe and PC-button handlers clear it.
 */
internal var permissionsPopupShowing = false

/**
 * Converts with the context's own display metrics and truncates toward zero: at density 2.625, 10
 * dp is 26.25 px and comes back as 26. The Float overload further down and the infix Number.dpToPx
 * outside the object use the same conversion.
 */
@JvmStatic fun dpToPx(dp: Int, context: Context): Int {
    val px = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics
    ).toInt()
    return px
}

/** For callers without a Context (the confetti sizes): uses the system display density. */
@JvmStatic fun dpToPx(dp: Int): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), Resources.getSystem().displayMetrics).toInt()

/**
 * Hides the soft keyboard through the focused view's window token, so nothing is hidden when no
 * view has focus.
 */
fun hideKeyboard(activity: AppCompatActivity) {
    val view = activity.currentFocus
    if (view != null) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
    // Also remove Focus from previously focused EditText
    activity.window.decorView.clearFocus()
}

/**
 * Loads imageUrl.thumb into imageView through requestManager. A null or empty thumb skips Glide
 * and shows placeholderRes at once, leaving loadingView as it is. A non-null cornerRadius adds
 * CenterCrop and then RoundedCorners, in that order, so the image is cropped to the view before
 * its corners are rounded. A null requestManager or imageView turns the call into a no-op through
 * the safe calls.
 */
@JvmStatic fun loadThumbnail(
    imageUrl: ImageUrl?,
    placeholderRes: Int,
    requestManager: RequestManager?,
    imageView: ImageView?,
    cornerRadius: Int?,
    loadingView: View?
){
    // error(placeholderRes) is applied to whichever options were chosen, so a failed load also
    // ends on the placeholder.
    val options = (if (cornerRadius != null) RequestOptions()
        .dontAnimate().transforms(CenterCrop(), RoundedCorners(cornerRadius)) else RequestOptions()
        .dontAnimate()).error(placeholderRes) as RequestOptions

    if (imageUrl?.thumb != null && !imageUrl.thumb.isNullOrEmpty()) {

        // The request is posted to the view's queue, so it runs on the main thread after anything
        // already queued there, such as a pending layout pass.
        imageView?.post(object : Runnable {
            override fun run() {
                requestManager
                    ?.load(imageUrl.thumb)
                    ?.apply(options)
                    ?.transition(GenericTransitionOptions.with(R.anim.profile_anim))
                    ?.listener(object : RequestListener<Drawable> {
                        // The loading indicator is hidden on success and on failure alike.
                        // Returning false in both callbacks lets Glide go on to set the image or
                        // the error drawable on the target itself.
                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            loadingView?.visibility = View.GONE
                            return false
                        }

                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            loadingView?.visibility = View.GONE
                            return false
                        }

                    })
                    ?.into(imageView)
            }
        })
    } else {
        imageView?.setImageResource(placeholderRes)
    }
}

/*For CurrencyEditText*/
fun scrollOnFocus(scrollView: ScrollView?, editText : CurrencyEditText?, sourceView: View?){
    // Replaces any focus listener already set on editText. On gaining focus, it scrolls scrollView
    // to the edit text's top on screen plus sourceView's height, using 0 when sourceView is null.
    // For example, an edit text at screen y 900 with a 120 px sourceView scrolls to 1020.
    editText?.onFocusChangeListener = object : View.OnFocusChangeListener{
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            if (hasFocus) {
                val sourceViewHeight = sourceView?.height ?: 0
                val sourceViewLocationOnScreen = IntArray(2)
                editText.getLocationOnScreen(sourceViewLocationOnScreen)
                val sourceViewX = sourceViewLocationOnScreen[0]
                val sourceViewY = sourceViewLocationOnScreen[1] + sourceViewHeight
                logger.log("editTextFocusScroll : sourceViewLocationOnScreen : $sourceViewY ")
                scrollView?.smoothScrollTo(0,sourceViewY)
            }
        }
    }
}


/**
 * Sets the peek height of the bottom sheet behaviour attached to targetLayout to six sevenths of
 * the screen height, using integer division: a 1920 px screen gives 11520 / 7 = 1645 px.
 * BottomSheetBehavior.from throws when targetLayout's layout params carry no BottomSheetBehavior.
 */
fun setBottomSheetHeight(context: Context, targetLayout: FrameLayout) {
    val sheetHeight = getScreenHeight(context)
    val behavior = BottomSheetBehavior.from(targetLayout)
    behavior.peekHeight = (sheetHeight*6).div(7)
}



/**
 * Builds a single gradient layer at a 75 degree angle running from startHex to endHex, and returns
 * it wrapped as a LayerDrawable. Both arguments are colour ints, not hex strings.
 */
fun createGradientDrawable(startHex: Int, endHex: Int): LayerDrawable {
    val gradientBuilder = { i.a.gradient.Gradient() }
    val linearGradiant = gradientBuilder()
    linearGradiant.angle = 75.toFloat()
    linearGradiant.colors = intArrayOf(
        startHex,
        endHex
    )

    return i.a.gradient.GradientLayers(arrayOf(linearGradiant)).getLayerDrawable()
}



/**
 * Grows the tap target of bigView by extraPadding pixels on each side by installing a
 * TouchDelegate on its parent. The hit rect is read inside a posted Runnable so that it reflects
 * the laid-out position: a 40 x 40 view with extraPadding 12 ends with a 64 x 64 touch area. The
 * parent must be a View or the cast throws. A parent holds only one delegate, so a later call for
 * a sibling replaces this one.
 */
fun expandTouchArea(bigView: View, extraPadding: Int) {
    val parent = bigView.parent as View
    parent.post(object : Runnable {
        override fun run() {
            val rect = Rect()
            bigView.getHitRect(rect)
            rect.top -= extraPadding
            rect.left -= extraPadding
            rect.right += extraPadding
            rect.bottom += extraPadding
            parent.touchDelegate = TouchDelegate(rect, bigView)
        }
    })
}

/**
 * Uses the relative luminance from ColorUtils, which runs from 0 for black to 1 for white, with a
 * cut-off of 0.65 rather than the midpoint. Mid grey with all channels at 128 has a luminance near
 * 0.22 and so counts as dark.
 */
fun isDarkColor(color: Int) : Boolean{
    return  ColorUtils.calculateLuminance(color) < 0.65
}

/**
 * Picks url.full when fullNotThumb is true and url.thumb otherwise. It falls back to the
 * placeholder when the chosen field is null or empty, even if the other field is set. Unlike
 * loadThumbnail, the options without a corner radius do not call dontAnimate, and the attached
 * listener does nothing beyond returning false.
 */
@JvmStatic fun loadImageFullOrThumb(
    url: ImageUrl?,
    placeholderRes: Int,
    requestManager: RequestManager?,
    imageView: ImageView?,
    cornerRadius: Int?,
    fullNotThumb: Boolean //else thumb
){
    val options = (if (cornerRadius != null) RequestOptions()
        .dontAnimate().transforms(CenterCrop(), RoundedCorners(cornerRadius)) else RequestOptions()
        ).error(placeholderRes) as RequestOptions

    val urlString = if (fullNotThumb) url?.full else url?.thumb

    if (url != null && !urlString.isNullOrEmpty()) {

        imageView?.post(object : Runnable {
            override fun run() {
                requestManager
                    ?.load(urlString)
                    ?.apply(options)
                    ?.transition(GenericTransitionOptions.with(R.anim.profile_anim))
                    ?.listener(ThumbnailFadeListener())
                    ?.into(imageView)
            }
        })
    } else {
        imageView?.setImageResource(placeholderRes)
    }
}

fun extractYoutubeId(ytUrl: String): String? {
    var vId: String? = null
    val pattern = Pattern.compile(
        "^https?://.*(?:youtu.be/|v/|u/\\w/|embed/|watch\\?v=)([^#&?]*).*$",
        Pattern.CASE_INSENSITIVE
    )
    val matcher = pattern.matcher(ytUrl)
    if (matcher.matches()) {
        vId = matcher.group(1)
    }
    return vId
}

/**
 * True only when the salon's country_code is exactly "KR" and the device language from
 * getDeviceLanguageCode2 is "ko". A salon with code KR viewed on an English-language device gives
 * false.
 */
fun isKoreanSalon(salon: Salon): Boolean{
    return salon.country_code == "KR" && getDeviceLanguageCode2() == "ko"
}

// Featured cards (the commercial feed) show for a live salon whose commercial_feed feature is on.
fun isFeaturedAvailable(salon: Salon?) = salon?.is_removed == false && CheckoutHelper().isFeatureEnabled(FeatureFlag.commercial_feed)

/*ROUNDED CORNERS*/

fun loadRoundedImage(
    imageUrl: ImageUrl?,
    placeholderRes: Int,
    requestManager: RequestManager?,
    imageView: ImageView?,
    cornerRadius: Int?
){
    // clipToOutline is switched on first, so from API 21 the view's outline, which by default
    // follows its background, also clips the loaded image. Apart from that and its listener, the
    // body loads the thumbnail the same way loadThumbnail does.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        imageView?.clipToOutline = true;
    }
    MultiTransformation<Bitmap>(
        jp.wasabeef.glide.transformations.RoundedCornersTransformation(10, 0, jp.wasabeef.glide.transformations.RoundedCornersTransformation.CornerType.ALL)
    )
    val options = (if (cornerRadius != null) RequestOptions()
        .dontAnimate().transforms(CenterCrop(), RoundedCorners(cornerRadius)) else RequestOptions()
        .dontAnimate()).error(placeholderRes) as RequestOptions

    if (imageUrl?.thumb != null && !imageUrl.thumb.isNullOrEmpty()) {
        imageView?.post(object : Runnable {
            override fun run() {
                requestManager
                    ?.load(imageUrl.thumb)
                    ?.apply(options)
                    ?.transition(GenericTransitionOptions.with(R.anim.profile_anim))
                    ?.listener(RoundedFadeListener())
                    ?.into(imageView)
            }
        })
    } else {
        imageView?.setImageResource(placeholderRes)
    }
}

/**
 * Scans every view returned by getAllViewsRecursive, including view itself, and keeps the highest
 * elevation. Child elevations of 4, 16 and 8 px return 16, and a tree whose elevations are all
 * zero or negative returns 0.
 */
fun maxChildElevation(view: ViewGroup): Float {
    var maxElevation = 0f
    getAllViewsRecursive(view)?.forEachIndexed { _, child ->
        val elevation = ViewCompat.getElevation(child)
        if (elevation > maxElevation) {
            maxElevation = elevation
        }
    }
    return maxElevation
}

// Each child's views are added after the parent itself, so a parent appears once per child
fun getAllViewsRecursive(v: View): ArrayList<View>? {
    // A plain View gives a one-element list holding itself. A ViewGroup with no children gives an
    // empty list, so an empty container is left out. For a group G holding leaf views A and B, the
    // result is [G, A, G, B]. Every path returns a list, so the nullable return type never yields
    // null.
    if (v !is ViewGroup) {
        val views = ArrayList<View>()
        views.add(v)
        return views
    }
    val result = ArrayList<View>()
    val group = v
    for (i in 0 until group.childCount) {
        val child = group.getChildAt(i)
        val views = ArrayList<View>()
        views.add(v)
        // The !! holds because every path of this function returns a list.
        views.addAll(getAllViewsRecursive(child)!!)
        result.addAll(views)
    }
    return result
}

/**
 * FLAG_LAYOUT_NO_LIMITS lets the window lay out past the screen edges and under the system bars.
 * The flag is set without touching the window's other flags, and below KitKat the window is left
 * as it is.
 */
fun setLayoutNoLimits(window: Window) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
    }
}

/**
 * A heuristic over Build strings that returns true as soon as any single check matches. Because &&
 * binds tighter than ||, the BRAND and DEVICE tests form one condition, which needs both values to
 * start with generic.
 */
fun isEmulator(): Boolean {
    return (Build.FINGERPRINT.startsWith("generic")
            || Build.FINGERPRINT.startsWith("unknown")
            || Build.MODEL.contains("google_sdk")
            || Build.MODEL.contains("Emulator")
            || Build.MODEL.contains("Android SDK built for x86")
            || Build.BOARD == "QC_Reference_Phone"
            || Build.MANUFACTURER.contains("Genymotion")
            || Build.HOST.startsWith("Build")
            || Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")
            || "google_sdk" == Build.PRODUCT)
}

/**
 * Chooses the avatar URL and placeholder by the runtime type of customerOrEmployee. A Customer and
 * any other type share one placeholder, an Employee gets its own, and a missing image_url becomes
 * an empty ImageUrl. targetView's context must be an AppCompatActivity, or the cast throws.
 */
fun loadPersonAvatar(customerOrEmployee: Any, targetView: ImageView, requestManager: RequestManager){
    val context = targetView.context as AppCompatActivity

    // The local data class lets the when expression below yield the URL and the placeholder as one
    // value, which is then destructured.
    data class CustomerData(var imageUrl: ImageUrl, var defaultImage: Int)

    val (url, placeholder) = when(customerOrEmployee){
        is Customer -> {
            CustomerData(customerOrEmployee.image_url?: ImageUrl(), R.drawable.ic_person_container)
        }
        is Employee -> {
            CustomerData(customerOrEmployee.image_url?: ImageUrl(), R.drawable.ic_person_container_designer)
        }
        else -> CustomerData(ImageUrl(), R.drawable.ic_person_container)
    }

    // Sets the placeholder for both the loading and the error state, and raises the request to
    // Priority.HIGH so that Glide serves it ahead of normal-priority requests.
    fun display(){
        val options = (RequestOptions()
            .dontAnimate()).placeholder(placeholder).error(placeholder) as RequestOptions

        requestManager
            ?.load(url.thumb)
            ?.apply(options.priority(Priority.HIGH))
            ?.transition(GenericTransitionOptions.with(R.anim.profile_anim))
            ?.into(targetView)
    }

    // A non-empty thumb is loaded through a post on the view. With no thumb, a short-lived thread
    // is started whose only job is to put the placeholder on the view from the UI thread through
    // runOnUiThread.
    if(url?.thumb != null && !url?.thumb.isNullOrEmpty()){
        targetView?.post(object : Runnable {
            override fun run() {
                display()
            }})
    }else{
        Thread {
            context.runOnUiThread { targetView.setImageResource(placeholder) }
        }.start()
    }
}

/**
 * Resolves the theme's actionBarSize attribute and converts its dimension to whole pixels with the
 * activity's metrics. It returns 0 when the theme does not define the attribute.
 */
fun getActionBarHeight(view: View, activity: Activity): Int {
    var result = 0
    val tv = TypedValue()
    if (activity.theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
        result = TypedValue.complexToDimensionPixelSize(tv.data, activity.resources.displayMetrics)
    }
    return result
}

/**
 * Returns the opposite of the portrait_only boolean resource, so the answer follows whichever
 * resource qualifier folder supplies that value for the current configuration. The isTablet
 * aliases return this same value.
 */
@JvmStatic fun isLandscapeAllowed(resources: Resources): Boolean{
    val tabletSize = resources.getBoolean(R.bool.portrait_only)
    return !tabletSize
}

/**
 * Puts an emboss mask filter on the text paint, with the light coming from direction (0, -1, 0.5),
 * ambient 0.8, specular 8 and blur radius 1. The software layer is set before the filter because
 * hardware-accelerated drawing does not support paint mask filters. The shadow is added only from
 * API 24, since the check is strictly greater than M.
 */
fun applyEmbossEffect(textView: TextView) {
    val embossMaskFilter = EmbossMaskFilter(floatArrayOf(0.toFloat(), -1.toFloat(), 0.5f),
        0.8f, 8f, 1f)
    textView.run {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        paint.maskFilter = embossMaskFilter
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            setShadowLayer(3.0f, 1.0f, 4.0f, getColor2(context, R.color.receiptTextShadowColor))
        }
    }
}

/**
 * From API 24, switches the text view to a software layer and adds a centred shadow of radius 10
 * px, with no offset, in the backgroundBlackAlpha colour. Below that the view is left unchanged.
 */
@JvmStatic fun applyShadowEffect(textView: TextView) {
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
        textView.run {
            val embossMaskFilter = EmbossMaskFilter(floatArrayOf(0.toFloat(), 0.toFloat(), 0.5f),
                0.8f, 8f, 1f)
            setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            setShadowLayer(10f, 0f, 0f, getColor2(context, R.color.backgroundBlackAlpha))
        }
    }
}

/**
 * Copies the map's values into a new list and drops the keys. The order follows the HashMap's
 * iteration order, not insertion order, and an empty map gives an empty list.
 */
fun customersFromMap(hashMap: HashMap<String, Customer>) : ArrayList<Customer>{
    var resultArray = arrayListOf<Customer>()
    hashMap.toList().forEach {
        resultArray.add(it.second)
    }
    logger.log("getArraryFromHash : inputHash : ${hashMap.size} -> resultArray : ${resultArray.size}")
    return resultArray
}


    /**
     * 배경색을 colorFlash 색으로 번쩍이게 한다.
     *
     * @param view 배경이 번쩍일 뷰
     * @param repeatCount 해당 컬러를 반복횟수
     */
    @JvmStatic
    fun flashBackground(view: View, repeatCount: Int) {
        // Animates the view's backgroundColor property from backgroundWhite to colorFlash and back
        // in 1500 ms. ArgbEvaluator blends each channel instead of interpolating the raw ints.
        // With REVERSE, each repeat plays the keyframes backwards, which looks the same here.
        // repeatCount 2 gives three passes, 4500 ms in all, and every pass ends on
        // backgroundWhite.
        val colorFrom =
            ContextCompat.getColor(view.context, R.color.backgroundWhite)
        val colorTo = ContextCompat.getColor(view.context, R.color.colorFlash)
        val colorAnimation = ObjectAnimator.ofInt(
            view, "backgroundColor",
            *intArrayOf(colorFrom, colorTo, colorFrom)
        )
        colorAnimation.duration = 1500
        colorAnimation.setEvaluator(ArgbEvaluator())
        colorAnimation.repeatMode = ValueAnimator.REVERSE
        colorAnimation.repeatCount = repeatCount
        colorAnimation.start()
    }

    /**
     * ripple 효과를 추가한다.
     *
     * @param source_view ripple을 추가할 뷰
     * @param activity 현재 화면
     */
    @JvmStatic
    fun setRippleBackground(source_view: View, activity: AppCompatActivity) {
        // Resolves selectableItemBackground from the activity's theme and sets the resulting
        // resource id as the background, replacing any background the view had. With resolveRefs
        // true, resourceId holds the drawable the attribute points to.
        val outValue = TypedValue()
        activity.theme
            .resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
        source_view.setBackgroundResource(outValue.resourceId)
    }

    /**
     * TODO intrinsicHeight, intrinsicWidth가 0일 때 IllegalArgumentException이 발생한다. 추후 해결해야 한다.
     */
    @JvmStatic
    fun createBitmapFromDrawable(context: Context, drawableRes: Int): Bitmap {
        // The drawable resource must exist, or the !! throws. Below Lollipop it is wrapped with
        // DrawableCompat and mutated, so tinting it does not change other users of the same
        // drawable. From Lollipop on, it is used as returned. The bitmap takes the drawable's
        // intrinsic size, and the bounds are set to that size before drawing so the drawable fills
        // the bitmap.
        val drawable = ContextCompat.getDrawable(context, drawableRes)
        val drawableResource = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            DrawableCompat.wrap(drawable!!).mutate()
        } else {
            drawable
        }
        val bitmap = Bitmap.createBitmap(
            drawableResource!!.intrinsicWidth,
            drawableResource.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        drawableResource.setBounds(0, 0, canvas.width, canvas.height)
        drawableResource.draw(canvas)

        return bitmap
    }

    /**
     * Draws the view as it is now into a new ARGB_8888 bitmap of its laid-out size. The view must
     * be laid out, because Bitmap.createBitmap throws on a zero width or height; takeScreeshot
     * further down returns null in that case instead.
     */
    @JvmStatic fun createBitmapFromView(view: View): Bitmap {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    /**
     * 뷰의 모양과 크기를 변화시키는 모핑 애니메이션
     *
     * @param sourceView 원본 뷰
     * @param destView 변화시킬 목적지 뷰
     * @param fromRadius 애니메이션 시작시 뷰의 모서리 둥근정도
     * @param toRadius 애니메이션 끝날때 모서리 둥근정도
     * @param commonCallback 애니메이션 종료 시 호출되는 콜백
     */
    @JvmStatic
    fun animateMorph(
        sourceView: View,
        destView: View,
        isShrink: Boolean,
        fromRadius: Float,
        toRadius: Float,
        commonCallback: ResultCallback
    ) {
        // Reads all four sizes before anything changes them. In shrink mode targetSize is
        // destView's smaller side, otherwise its larger side: a 200 x 80 dest gives 80 when
        // shrinking and 200 when growing. When shrinking, the source is squeezed to a targetSize
        // square while its corners animate and the dest fades in. When growing, the dest's corners
        // animate, the source fades out, and the dest grows from the source's size to its own.
        // Both views need RelativeLayout params and GradientDrawable backgrounds, or the casts
        // throw.
        val sourceWidth = sourceView.width
        val sourceHeight = sourceView.height
        val destWidth = destView.width
        val destHeight = destView.height

        var targetSize = Math.min(destHeight, destWidth)

        if (!isShrink) {
            targetSize = Math.max(destHeight, destWidth)
        }

        LogUtils.logger.log("morphAnimator : isShrink : $isShrink -> source: $sourceWidth -> dest : $destWidth")

        var shape: GradientDrawable = sourceView.background as GradientDrawable

        if (isShrink) {
            shape = sourceView.background as GradientDrawable
        } else {
            shape = destView.background as GradientDrawable
        }

        val morphAnimator =
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) { // 7.0
                android.animation.ValueAnimator.ofFloat(fromRadius, toRadius)
            } else {
                android.animation.ValueAnimator.ofFloat(fromRadius, toRadius)
            }

        morphAnimator.addUpdateListener { animator ->
            shape.cornerRadius = (animator.animatedValue as Float)
        }

        val fadeOutAnimator = android.animation.ValueAnimator.ofFloat(sourceView.alpha, 0f)
        fadeOutAnimator.addUpdateListener { animator ->
            sourceView.alpha = animator.animatedValue as Float
        }

        val fadeInAnimator = android.animation.ValueAnimator.ofFloat(0f, 1f)
        fadeInAnimator.addUpdateListener { animator ->
            destView.alpha = animator.animatedValue as Float
        }

        val sourceViewLayoutParams = sourceView.layoutParams as RelativeLayout.LayoutParams

        val sourceWidthValueAnimator =
            android.animation.ValueAnimator.ofInt(sourceWidth, targetSize)
        sourceWidthValueAnimator.addUpdateListener { animator ->
            sourceViewLayoutParams.width = animator.animatedValue as Int
            sourceView.layoutParams = sourceViewLayoutParams
        }

        val sourceHeightValueAnimator =
            android.animation.ValueAnimator.ofInt(sourceHeight, targetSize)
        sourceHeightValueAnimator.addUpdateListener { animator ->
            sourceViewLayoutParams.height = animator.animatedValue as Int
            sourceView.layoutParams = sourceViewLayoutParams
        }

        val destViewLayoutParams = destView.layoutParams as RelativeLayout.LayoutParams

        // The dest's size starts at the source's size, so when growing the dest appears to swell
        // out of the source before it settles at its own width and height.
        val destWidthValueAnimator =
            android.animation.ValueAnimator.ofInt(sourceWidth, destWidth)
        destWidthValueAnimator.addUpdateListener { animator ->
            destViewLayoutParams.width = animator.animatedValue as Int
            destView.layoutParams = destViewLayoutParams
        }

        val destHeightValueAnimator =
            android.animation.ValueAnimator.ofInt(sourceHeight, destHeight)
        destHeightValueAnimator.addUpdateListener { animator ->
            destViewLayoutParams.height = animator.animatedValue as Int
            destView.layoutParams = destViewLayoutParams
        }

        val animSetMorph = android.animation.AnimatorSet()

        if (isShrink) {
            animSetMorph.playTogether(
                morphAnimator,
                sourceWidthValueAnimator,
                sourceHeightValueAnimator,
                fadeInAnimator
            )
        } else {
            animSetMorph.playTogether(
                morphAnimator,
                fadeOutAnimator,
                fadeInAnimator,
                destWidthValueAnimator,
                destHeightValueAnimator
            )
        }

        // Setting the interpolator on the set applies FastOutSlowIn easing to every child
        // animator, and all of them run for 300 ms.
        animSetMorph.interpolator = FastOutSlowInInterpolator()
        animSetMorph.duration = 300
        animSetMorph.start()

        // The end listener is added right after start() and still fires, because the set's frames
        // and its end come on later passes of the main looper. The callback always reports true
        // with no extra value.
        animSetMorph.addListener(object : android.animation.AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: android.animation.Animator) {
                LogUtils.logger.log("morphAnimator : END : sourceView.width : $sourceWidth -> ${sourceView.width}")

                commonCallback.onResult(true, null)
            }
        })
    }

    /**
     * Passes the default locale's language and country to mapLanguageCode. A device set to
     * Portuguese in Brazil gives pt-BR, and English in the United States gives plain en.
     */
    @JvmStatic
    fun getLocaleCode(): String {
        val languageCode = Locale.getDefault().language
        val countryCode = Locale.getDefault().country
        return mapLanguageCode(languageCode, countryCode)
    }


    /**
     * Shows oneTimePopCard as a popup that grows out of v, or rises from the bottom edge when v is
     * null. It reports to callback when PopupAnimator's cancel or swipe-dismiss listener fires. A
     * card_type equal to the full ReportMode name shows only a full-size image; any other card
     * shows title, body, button text and a smaller image. A non-empty videoId also embeds a player
     * tied to the activity's lifecycle.
     */
    fun showOneTimePopup(
        v: View?,
        oneTimePopCard: OneTimePopCard?,
        videoId: String?,
        activity: AppCompatActivity,
        callback: ResultCallback
    ) {
        val window: Window = activity.window
        val lifecycle: Lifecycle = activity.lifecycle

        // A second call while a popup is already showing returns here without drawing anything;
        // the flag is set on every call that gets past this check, and cleared when the call
        // returns early below or the popup is closed.
        if (oneTimePopupShowing) return

        oneTimePopupShowing = true


        // Returns before inflating anything when the activity is already destroyed, so no dialog
        // is shown against a dead window; the popup flag is cleared in that case.
        if ((activity as Any) !is Application && ((activity is FragmentActivity && activity.isDestroyed) || (activity is Activity && activity.isDestroyed))) {
            oneTimePopupShowing = false
            return
        }


        val dialog = LayoutInflater.from(activity).inflate(R.layout.popup_onetime, null)

        // In full mode the two text views, the button row and the small image are hidden, and the
        // full image container is shown, with its image loaded from the full URL into
        // pop_image_view_full.
        if (oneTimePopCard?.card_type == ReportMode.full.name) {
            //FULL

            dialog.findViewById<TextView>(R.id.upcoming_title2).run {
                visibility = View.GONE
            }
            dialog.findViewById<TextView>(R.id.upcoming_desc2).run {
                visibility = View.GONE
            }
            dialog.findViewById<LinearLayout>(R.id.sum_button_layout).run {
                visibility = View.GONE
            }
            dialog.findViewById<ImageView>(R.id.imageViewplaces2).run {
                visibility = View.GONE
            }
            dialog.findViewById<RelativeLayout>(R.id.pop_image_container).run {
                visibility = View.VISIBLE
                loadImageFullOrThumb(
                    oneTimePopCard?.image_url,
                    R.drawable.ic_logocolavo,
                    Glide.with(activity),
                    dialog.findViewById(R.id.pop_image_view_full),
                    null, true
                )
            }

        } else {

            // Calling toString on a null card or a null title yields the text "null". Every "$" is
            // removed before the placeholder is replaced, so "Hi ${employee-name}!" first becomes
            // "Hi {employee-name}!" and then "Hi " followed by the logged employee's name and "!".
            val rawFormatString = oneTimePopCard?.title.toString()
                .replace("$", "").replace("{employee-name}", App.loggedEmployee.employee.name)

            LogUtils.log("onEmployeePopup() : rawFormatString : $rawFormatString")

            dialog.findViewById<TextView>(R.id.upcoming_title2).run {
                text = rawFormatString
            }
            dialog.findViewById<TextView>(R.id.upcoming_desc2).run {
                text = oneTimePopCard?.body
            }
            dialog.findViewById<TextView>(R.id.saveButton).run {
                text = oneTimePopCard?.action_btn_title
            }

            dialog.findViewById<RelativeLayout>(R.id.pop_image_container).run {
                visibility = View.GONE
            }
            if (oneTimePopCard?.image_url != null) dialog.findViewById<ImageView>(R.id.imageViewplaces2).run {
                imageTintMode = null
            }

            // This load uses the full URL too, and it goes through the application context's
            // request manager, so Glide ties it to the application's lifecycle rather than the
            // activity's.
            loadImageFullOrThumb(
                oneTimePopCard?.image_url,
                R.drawable.ic_logocolavo,
                Glide.with(activity.applicationContext),
                dialog.findViewById(R.id.imageViewplaces2),
                null, true
            )
        }

        dialog.findViewById<TextView>(R.id.saveButton).performHapticFeedback(1)

        TextStyler(
            null, FontWeight.TITLE, dialog.findViewById(R.id.upcoming_title2)
        )
        TextStyler(
            null, null, dialog.findViewById(R.id.upcoming_desc2)
        )
        TextStyler(
            null, null, dialog.findViewById(R.id.saveButton)
        )

        val ytView = dialog.findViewById<YouTubePlayerView>(R.id.youtube_view)

        // Only an exactly empty videoId hides the player. A null videoId still attaches the player
        // to the lifecycle and its listener, but onReady then loads no video.
        if (videoId == "") {
            ytView.visibility = View.GONE
        } else {
            val visibilityHolder = ViewVisibilityHolder(activity)
            // Adding the player view as a lifecycle observer lets it follow the activity's
            // lifecycle events.
            lifecycle.addObserver(ytView)
            ytView.addYouTubePlayerListener(object : com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener() {
                override fun onStateChange(youTubePlayer: com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer, state: com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState) {
                    super.onStateChange(youTubePlayer, state)
                    // The player controls are hidden while the state is UNKNOWN and shown once the
                    // state reaches UNSTARTED.
                    if (state == com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState.UNKNOWN) {
                        ytView.getPlayerUiController().showUi(false)
                    }
                    if (state == com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState.UNSTARTED) {
                        ytView.getPlayerUiController().showUi(true)
                    }
                }

                override fun onReady(youTubePlayer: com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer) {
                    if (videoId != null) {
                        youTubePlayer.loadVideo(videoId, 0f)
                    }
                    LogUtils.log("onHelpTipClick : VideoID : $videoId")
                    // When the player is ready, the current constraints of poptip_youtube and
                    // those of the full-screen layout resource are captured. Both sets are handed
                    // to attachPlayerListener, which uses them when the player enters or leaves
                    // fullscreen.
                    val layout = dialog.findViewById<View>(R.id.poptip_youtube) as ConstraintLayout
                    val constraintSet = ConstraintSet()
                    constraintSet.clone(layout)
                    val fullConstraintSet = ConstraintSet()
                    fullConstraintSet.clone(activity, R.layout.popup_simple_youtube_full)
                    attachPlayerListener(
                        ytView, activity, visibilityHolder, dialog,
                        activity.window, layout, constraintSet, fullConstraintSet
                    )
                }
            })
        }

        // Screen size comes from the window's default display metrics. Showing the popup also
        // replaces the window background with color_gradient.
        val displayMetrics = DisplayMetrics()
        window.windowManager.defaultDisplay.getMetrics(displayMetrics)
        window.setBackgroundDrawableResource(R.drawable.color_gradient)
        val deviceWidth: Int = displayMetrics.widthPixels
        val deviceHeight: Int = displayMetrics.heightPixels

        // Without a source view, both sizes default to 2, which keeps the later divisions by w1
        // and h1 away from zero.
        val w1: Int = v?.width ?: 2
        val h1: Int = v?.height ?: 2
        // At density 3, margin is 48 px and the 600 dp threshold is 1800 px. A 1080 px wide phone
        // therefore gets 1080 - 48 = 1032 px, while a 2560 px wide tablet gets a fixed 400 dp,
        // which is 1200 px.
        val margin = (16 dpToPx activity)
        val tempWidth = deviceWidth - margin
        val width: Int = if (deviceWidth > 600f dpToPx activity)
            400f dpToPx activity
        else tempWidth

        // The width and outline clipping are applied on a post, so they take effect after the
        // popup has been shown and given FrameLayout params; the cast throws if its params are of
        // another type. h2 below comes from measure(0, 0), an unspecified measure of the content.
        dialog.post {
            val lp = dialog.layoutParams as FrameLayout.LayoutParams
            lp.width = width
            dialog.outlineProvider = ViewOutlineProvider.BOUNDS
            dialog.clipToOutline = true
            dialog.layoutParams = lp
        }
        dialog.measure(0, 0)
        dialog.requestLayout()
        val w2 = width
        val h2 = dialog.measuredHeight
        val fromLocation = IntArray(2)
        var x1 = fromLocation[0]
        var y1 = fromLocation[1]

        var x2 = w1 / 2
        var y2 = (y1 + h1) / 2

        // fromLocation starts as zeros, so x1 and y1 stay 0 until the source's screen position is
        // read here. Without a source, the popup starts at the bottom edge, horizontally centred
        // for the default 2 px width.
        if (v != null) {
            v.getLocationOnScreen(fromLocation)
            x1 = fromLocation[0]
            y1 = fromLocation[1]
            y2 = (y1 + h1) / 2
        } else {
            x1 = (deviceWidth - w1) / 2
            x2 = deviceWidth / 2
            y2 = deviceHeight - h2
            y1 = deviceHeight
        }

        val scale = min(w1 / w2, h1 / h2).toFloat()

        // The popup always ends horizontally centred: a 1032 px popup on a 1080 px screen ends at
        // x = 24.
        val targetX2 = (deviceWidth - w2) / 2
        var targetY2 = y2 - h2 / 2
        // With no source, the end position is pinned to the bottom. A full card ends 16 + 431 dp
        // above the bottom edge; any other card ends its own measured height plus 16 dp above it.
        // At density 3 on a 2000 px screen, a full card ends at y = 2000 - 48 - 1293 = 659.
        if (v == null) {
            var yy: Int
            if (oneTimePopCard?.card_type == ReportMode.full.name) {
                yy = deviceHeight - (16f dpToPx activity)
                yy -= (431f dpToPx activity)
            } else {
                yy = deviceHeight - h2
                yy -= (16f dpToPx activity)
            }
            targetY2 = yy
        }
        LogUtils.log(
            "onEventClick: width: " + deviceWidth + ", height : " + deviceHeight
                    + " \t w1: " + w1 + ", h1 : " + h1
        )
        LogUtils.log(
            "onEventClick: x1: " + x1 + ", y1 : " + y1
                    + " \t w1: " + w1 + ", h1 : " + h1
        )
        LogUtils.log(
            "onEventClick: x2: " + targetX2 + ", y2 : " + targetY2
                    + " \t w2: " + w2 + ", h2 : " + h2
        )
        val animatorScaleX = ValueAnimator.ofFloat(scale, 1f)
        val animatorScaleY = ValueAnimator.ofFloat(scale, 1f)
        animatorScaleX.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            dialog.scaleX = value
            dialog.pivotX = (w2 / w1).toFloat()
        }
        animatorScaleY.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            dialog.scaleY = value
            dialog.pivotY = (h2 / h1).toFloat()
        }
        val animatorX = ValueAnimator.ofFloat(x1.toFloat(), targetX2.toFloat())
        val animatorY = ValueAnimator.ofFloat(y1.toFloat(), targetY2.toFloat())
        animatorX.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            dialog.translationX = value
        }
        animatorY.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            dialog.translationY = value
        }
        // Alpha goes from 0 to 1 and elevation from 0 to 64 px together with the movement and
        // scaling, all in 300 ms with an overshoot.
        val opacity = ObjectAnimator.ofFloat(dialog, "alpha", 0f, 1f)
        val elevateitty = ObjectAnimator.ofFloat(dialog, "elevation", 0f, 64f)
        val set = AnimatorSet()
        set.playTogether(
            animatorX,
            animatorY,
            animatorScaleX,
            animatorScaleY,
            opacity,
            elevateitty
        )
        set.interpolator = OvershootInterpolator()
        set.duration = 300
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                lightStatusFlag = false
            }
        })
        set.start()
        dialog.pivotX = .5f
        dialog.pivotY = .5f

        // PopupAnimator hosts the view and starts from the source's x, the screen bottom and the
        // source size. Its cancel and swipe-dismiss listeners clear the flag and call the callback
        // with true. The buttons below clear the flag and dismiss, but do not call the callback
        // themselves.
        val animator =
            PopupAnimator(activity)
        animator.setView(dialog)
        animator.setStartPosition(
            x1.toFloat(),
            deviceHeight.toFloat(),
            w1.toFloat(),
            h1.toFloat()
        )
        animator.setFlingVelocity(.02f)

        animator.setOnCancelListener(ViewClickListener { view ->
            oneTimePopupShowing = false
            callback.onResult(true, null)
        })

        animator.setOnSwipeDismissListener(ViewDirectionListener { view, direction ->
            oneTimePopupShowing = false
            callback.onResult(true, null)
        })
        val dia = animator.build(false)
        dia.show(activity)

        // The action button and the full image both dismiss and then open the card's
        // action_auth_web_link when the card has one; the close button only dismisses. All three
        // use setSafeOnClickListener.
        val moveBtn = dialog.findViewById<LinearLayout>(R.id.bottom_btn_container)
        moveBtn.setSafeOnClickListener {
            oneTimePopupShowing = false
            dia.dismiss()
            oneTimePopCard?.action_auth_web_link?.let { openAuthWebLink(activity, it) }
        }
        val close = dialog.findViewById<ImageView>(R.id.backBtn)
        close.setSafeOnClickListener {
            oneTimePopupShowing = false
            dia.dismiss()
        }

        val fullImage = dialog.findViewById<ImageView>(R.id.pop_image_view_full)
        fullImage.setSafeOnClickListener {
            oneTimePopupShowing = false
            dia.dismiss()
            oneTimePopCard?.action_auth_web_link?.let { openAuthWebLink(activity, it) }
        }

    }

    // true while a help popup is being shown, so a second one is not opened

    fun mapLanguageCode(languageCode: String, countryCode: String): String {
        // Maps a language and country pair to the code form returned here. English in GB becomes
        // en-UK and French in CA becomes fr-CA. Spanish is es only in ES and es-419 elsewhere,
        // Portuguese is pt only in PT and pt-BR elsewhere, and Chinese is zh only in CN and zh-TW
        // elsewhere. So ("es", "MX") gives es-419 and ("zh", "HK") gives zh-TW. Any other language
        // is returned unchanged and its country ignored.
        return when (languageCode) {
            "en" -> if (countryCode == "GB") "en-UK" else languageCode
            "fr" -> if (countryCode == "CA") "fr-CA" else languageCode
            "es" -> if (countryCode == "ES") "es" else "es-419"
            "pt" -> if (countryCode == "PT") "pt" else "pt-BR"
            "zh" -> if (countryCode == "CN") "zh" else "zh-TW"
            "in" -> "id" // legacy language code for Indonesian
            else -> languageCode
        }
    }



    /**
     * Shows a help card with title, body and an optional video, grown out of sourceView, and tints
     * sourceView while the card is open. The tint is applied before the helpPopupShowing check, so
     * a call made while a help popup is already open still tints the source but returns without a
     * second popup.
     */
    fun showHelpPopup(
        sourceView: View,
        title: String,
        body: String,
        button: String,
        context: Context,
        window: Window,
        activity: AppCompatActivity,
        lifecycle: Lifecycle,
        videoId: String
    ) {
        val popupWidth: Int
        val popupHeight: Int
        val x1: Int
        val y1: Int
        val w1: Int
        val h1: Int

        context.resources.getColor(R.color.colorAccent)
        ContextCompat.getColorStateList(context, R.color.colorAccent)

        // An ImageView source gets its icon tinted with colorAccent and its background multiplied
        // by backgroundBlack. Any other view only has its background tint mode set to SRC_IN and
        // keeps its existing tint list.
        if (sourceView is ImageView) {
            val imageView = sourceView
            imageView.setColorFilter(
                context.getColorCompat(com.lorbefen.android.R.color.colorAccent),
                PorterDuff.Mode.SRC_IN
            )
            imageView.backgroundTintList =
                ContextCompat.getColorStateList(context, R.color.backgroundBlack)
            imageView.backgroundTintMode = PorterDuff.Mode.MULTIPLY
        } else {
            sourceView.backgroundTintMode = PorterDuff.Mode.SRC_IN
        }
        if (helpPopupShowing) return
        // Closing the popup (tap or swipe) sets the flag back to false, so only one help popup is
        // open at a time.
        helpPopupShowing = true
        val dialog =
            LayoutInflater.from(context).inflate(R.layout.popup_simple_youtube, null)
        val youTubePlayerView =
            dialog.findViewById<YouTubePlayerView>(R.id.VideoPlayer)
        // With no views to hide, the holder is built from the activity alone; it is passed on to
        // attachPlayerListener for the fullscreen switch.
        val hideTheseViews = arrayOf<View>()
        val viewVisibilityHolder =
            ViewVisibilityHolder(activity, *hideTheseViews)
        // Animating from 32 to 32 leaves the radius at 32. From API 24 the animation starts from
        // the background's current radius instead, so a square background is also rounded to 32 px
        // over 300 ms. The dialog's background must be a GradientDrawable.
        animateCornerRadius(dialog, 32f, 32f)
        val dialogTitle = dialog.findViewById<TextView>(R.id.DialogTitle)
        dialogTitle.text = title
        val dialogMessage = dialog.findViewById<TextView>(R.id.DialogMessage)
        dialogMessage.text = body
        TextStyler(
            null,
            null,
            dialog.findViewById<TextView>(R.id.DialogTitle)
        )
        TextStyler(
            null,
            null,
            dialog.findViewById<TextView>(R.id.DialogMessage)
        )
        // Only an exactly empty button string hides the dismiss view.
        if (button == "") {
            val dismissView = dialog.findViewById<TextView>(R.id.DialogDismiss)
            dismissView.visibility = View.GONE
        }
        if (videoId.isEmpty()) {
            val playerView = dialog.findViewById<View>(R.id.VideoPlayer)
            playerView.visibility = View.GONE
        } else {
            // The fullscreen button stays hidden until onReady, or until the state reaches
            // UNSTARTED or VIDEO_CUED, and is hidden again on UNKNOWN. The screen click is logged
            // each time the player becomes ready.
            lifecycle.addObserver(youTubePlayerView)
            youTubePlayerView.playerUiController.showFullscreenButton(false)
            youTubePlayerView.addYouTubePlayerListener(object : com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener() {
                override fun onStateChange(youTubePlayer: com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer, state: com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState) {
                    super.onStateChange(youTubePlayer, state)
                    if (state === com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState.UNKNOWN) {
                        youTubePlayerView.playerUiController.showUi(false)
                        youTubePlayerView.playerUiController.showFullscreenButton(false)
                    }
                    if (state === com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState.UNSTARTED) {
                        youTubePlayerView.playerUiController.showUi(true)
                        youTubePlayerView.playerUiController.showFullscreenButton(true)
                    }
                    if (state === com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState.VIDEO_CUED) {
                        youTubePlayerView.playerUiController.showUi(true)
                        youTubePlayerView.playerUiController.showFullscreenButton(true)
                    }
                }

                override fun onReady(youTubePlayer: com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer) {
                    App.logScreenClick(ScreenName.help_video, activity, App.currentSalonPair.key)
                    youTubePlayer.loadVideo(videoId, 0f)
                    youTubePlayerView.playerUiController.showFullscreenButton(true)
                    LogUtils.logger.log("onHelpTipClick : VideoID : " + videoId)

                    // define links where to place the player view
                    val constraintLayout =
                        dialog.findViewById<View>(R.id.poptip_youtube) as ConstraintLayout
                    // The compact layout is captured from the live layout, and the fullscreen
                    // layout is read from a separate resource. Between them, attachPlayerListener
                    // can switch the player's placement.
                    val constraintSetSmall = ConstraintSet()
                    constraintSetSmall.clone(constraintLayout)
                    val constraintSetFullscreen = ConstraintSet()
                    constraintSetFullscreen.clone(context, R.layout.popup_simple_youtube_full)

                    attachPlayerListener(
                        youTubePlayerView,
                        activity,
                        viewVisibilityHolder,
                        dialog,
                        window,
                        constraintLayout,
                        constraintSetSmall,
                        constraintSetFullscreen
                    )
                }
            })
        }
        val displayMetrics = DisplayMetrics()
        val display = window.windowManager
        display.defaultDisplay.getMetrics(displayMetrics)
        window.setBackgroundDrawableResource(R.drawable.color_gradient)
        // In this method w1 and h1 hold the screen size, and w2 and h2 hold the source view's
        // size, the reverse of the naming used in showOneTimePopup.
        w1 = displayMetrics.widthPixels
        h1 = displayMetrics.heightPixels
        val location = IntArray(2)
        sourceView.getLocationOnScreen(location)
        x1 = location[0]
        y1 = location[1]
        val w2 = sourceView.width
        val h2 = sourceView.height
        dialog.measure(
            View.MeasureSpec.UNSPECIFIED,
            View.MeasureSpec.UNSPECIFIED
        )
        popupWidth = dialog.measuredWidth
        popupHeight = dialog.measuredHeight
        var x2 = 0
        var y2 = 0

        // 1. adjust the width and height to prevent oversize
        val maxAllowedWidth = w1 * 5 / 6
        val maxAllowedHeight = h1 * 2 / 3
        val finalPopupWidth =
            if (popupWidth > maxAllowedWidth) maxAllowedWidth else popupWidth
        val finalPopupHeight =
            if (popupHeight > maxAllowedHeight) maxAllowedHeight else popupHeight
        x2 = w2 / 2
        y2 = finalPopupHeight / 2
        val w2Scale = (w2 / finalPopupWidth).toFloat()
        val h2Scale = (h2 / finalPopupHeight).toFloat()
        val depthAmt = min(w2Scale, h2Scale)

        // calculate x2 and y2
        // approx 2 dp gap
        val offset = dpToPx(2, dialog.context)
        val padding = dpToPx(16, dialog.context)
        val configuration = context.resources.configuration
        // check for padding at bottom and top
        if (configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            x2 = finalPopupWidth - w1 + padding
        } else {
            if (x1 + offset <= padding) { // make sure its on screen
                if (padding + finalPopupWidth <= w1 - padding) {
                    x2 = padding // try position it further away
                } else {
                    x2 = (w1 - finalPopupWidth) / 2 // center it
                }
            } else if (x1 + offset + finalPopupWidth >= w1 - padding) {
                x2 =
                    w1 - (padding + finalPopupWidth) - w2 - offset // try position it left
                if (x2 < padding) { // if off screen position it center
                    x2 = (w1 - finalPopupWidth) / 2
                }
            } else {
                x2 = x1 + offset
            }
        }
        // Vertical placement. Normally the popup's top sits 2 dp below the source's top, and it is
        // raised to end 16 dp above the bottom if it would pass the bottom padding. When the
        // source lies within the top padding, the popup goes just below the source; if that passes
        // the bottom padding, it is tried at the source's top and, failing that, centred. Example:
        // a source at y 300 with a 400 px popup on a 1920 px screen gives 306 + 400, under 1872,
        // so y2 = 306.
        if (y1 + offset < padding) { // keep top padding
            if (y1 + h2 + offset + finalPopupHeight > h1 - padding) {
                y2 = y1 - offset // try position it above
                if (y1 - offset + finalPopupHeight > h1 - padding) { // if off screen position it center
                    y2 = h1 / 2 - finalPopupHeight / 2
                }
            } else {
                y2 = y1 + h2 + offset
            }
        } else if (y1 + offset + finalPopupHeight > h1 - padding) {
            y2 =
                h1 - (padding + finalPopupHeight) // try position it higher
        } else {
            y2 = y1 + offset // position it lower
        }
        val xCenter = 0.5f
        val yCenter = 0.5f
        LogUtils.logger.log("onEventClick: width: " + w1 + ", height : " + h1 + " \t w1: " + w2 + ", h1 : " + h2)
        LogUtils.logger
            .log("onEventClick: x1: " + x1 + ", y1 : " + y1 + " \t w1: " + w2 + ", h1 : " + h2)
        LogUtils.logger.log("onEventClick: x2: " + x2 + ", y2 : " + y2 + " \t w2: " + finalPopupWidth + ", h2 : " + finalPopupHeight)
        val sizeAnimator =
            ValueAnimator.ofFloat(depthAmt, 1.0f)
        val scaleAnimator = ValueAnimator.ofFloat(depthAmt, 1.0f)
        sizeAnimator.addUpdateListener { animation ->
            val scale = animation.animatedValue as Float
            dialog.scaleX = scale
        }
        scaleAnimator.addUpdateListener { animation ->
            val scale = animation.animatedValue as Float
            dialog.scaleY = scale
        }
        val moveRightAnimator = ValueAnimator.ofFloat(
            x1.toFloat(),
            x2.toFloat()
        )
        val moveUpAnimator = ValueAnimator.ofFloat(
            y1.toFloat(),
            y2.toFloat()
        )
        moveRightAnimator.addUpdateListener { animation ->
            val moveRight = animation.animatedValue as Float
            dialog.translationX = moveRight
        }
        moveUpAnimator.addUpdateListener { animation ->
            val moveUp = animation.animatedValue as Float
            dialog.translationY = moveUp
        }
        val fadeInAnimator =
            ObjectAnimator.ofFloat(dialog, "alpha", 0f, 1f)
        dialog.pivotX = xCenter
        dialog.pivotY = yCenter
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(
            moveRightAnimator,
            moveUpAnimator,
            sizeAnimator,
            scaleAnimator
        )
        // Translation and scale run together for 300 ms with an overshoot, so the popup slightly
        // passes its end position before it settles.
        animatorSet.interpolator = OvershootInterpolator()
        animatorSet.duration = 300
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                dialog.pivotX = xCenter
                dialog.pivotY = yCenter
                lightStatusFlag = false
            }
        })
        animatorSet.start()

        // Smart popup
        val yepAnimation = PopupAnimator(context)
        yepAnimation.setView(dialog)
        yepAnimation.setStartPosition(
            x1.toFloat(),
            y1.toFloat(),
            w2Scale.toFloat(),
            h2Scale.toFloat()
        )
        yepAnimation.setFlingVelocity(
            0.02f
        )
        // Both close paths run the same steps: the player is released, the flag is cleared, and an
        // ImageView source loses its colour filter and gets the helpBG background tint. The source
        // then scales back from 0.99 to 1 while it fades in.
        yepAnimation.setOnCancelListener(object : ViewClickListener {
            override fun onClick(view: View) {
                youTubePlayerView.release()
                helpPopupShowing = false
                if (sourceView is ImageView) {
                    sourceView.setColorFilter(null)
                    sourceView.backgroundTintList =
                        ContextCompat.getColorStateList(context, R.color.helpBG)
                    sourceView.backgroundTintMode = PorterDuff.Mode.MULTIPLY
                }
                animateAlphaAndScale(sourceView, 0.99f, 1.0f, true)
            }
        })
        yepAnimation.setOnSwipeDismissListener(object : ViewDirectionListener {
            override fun onSwipe(view: View, direction: SwipeDirection) {
                youTubePlayerView.release()
                helpPopupShowing = false
                if (sourceView is ImageView) {
                    sourceView.setColorFilter(null)
                    sourceView.backgroundTintList =
                        ContextCompat.getColorStateList(context, R.color.helpBG)
                    sourceView.backgroundTintMode = PorterDuff.Mode.MULTIPLY
                }
                animateAlphaAndScale(sourceView, 0.99f, 1.0f, true)
            }
        })
        yepAnimation.setCancelable(videoId.isNotEmpty()).show(context)
    }

    /**
     * The one-line members from here down forward to other helpers under second names, and several
     * names share one target. setRoundCorners, setCornerRadii and animateBetween all run
     * animateCornerRadius, and formatDateTime and formatSaleDate both run formatDateTimeDashed, so
     * changing a target changes every alias that forwards to it.
     */
    fun getColorCompat(context: Context, @ColorRes id: Int) = context.getColorCompat(id)
    /**
     * showReward only plays the reward's sound through playSound.
     */
    fun showReward(activity: AppCompatActivity, type: RewardType) = playSound(activity, type)
    /**
     * removeLastChars has the same rules as dropLast: null and empty strings pass through, and the
     * count must not exceed the length.
     */
    fun removeLastChars(s: String?, char_count: Int) = dropLast(s, char_count)
    fun getViewRect(sourceView: View) = getScreenBounds(sourceView)
    fun toPx(context: Context, dp: Float) = dpToPx(dp, context)
    fun captureView(view: View) = createBitmapFromView(view)
    fun setNavigationBarLightIcons(view: View) = setLightNavigationBar(view)
    fun formatPrice(amount: Double) = formatCurrency(amount)
    fun getDeviceLanguageCode() = getDeviceLanguageCode2()
    /**
     * deviceLanguageCode2, language and locale are properties that re-read the default locale's
     * language on every access, so they follow a locale change at run time. None of them includes
     * a country.
     */
    @get:JvmName("deviceLanguageCode2Value") val deviceLanguageCode2: String get() = getDeviceLanguageCode2()
    val language: String get() = getDeviceLanguageCode2()
    val locale: String get() = getDeviceLanguageCode2()
    fun getLanguageCode() = getLocaleCode()
    fun extractYouTubeId(ytUrl: String) = extractYoutubeId(ytUrl)
    /**
     * isTablet gives the same answer as isLandscapeAllowed, which is true when the portrait_only
     * resource is false.
     */
    fun isTablet(resources: Resources) = isLandscapeAllowed(resources)
    fun isTablet(context: Context) = isLandscapeAllowed(context.resources)
    /**
     * mixColor is an even blend. blendColors drops alpha, so the result is always opaque.
     */
    fun mixColor(color1: Int, color2: Int) = blendColors(color1, color2, 0.5f)
    fun adjustAlpha(color: Int, factor: Float) = multiplyColorAlpha(color, factor)
    fun getNightMode(resources: Resources) = getNightModeType(resources)
    fun resizeBitmap(image: Bitmap, maxWidth: Int, maxHeight: Int) = scaleBitmapToFit(image, maxWidth, maxHeight)
    /**
     * Writes the status bar colour directly, with no API check; Window.setStatusBarColor exists
     * from API 21.
     */
    fun setStatusBarColor(activity: Activity, @ColorRes colorId: Int) { activity.window.statusBarColor = getCompatColor(activity, colorId) }
    fun setRoundCorners(view: View, fromRadius: Float, toRadius: Float) = animateCornerRadius(view, fromRadius, toRadius)
    fun setCornerRadii(view: View, fromRadius: Float, toRadius: Float) = animateCornerRadius(view, fromRadius, toRadius)
    fun animateBetween(view: View, fromRadius: Float, toRadius: Float) = animateCornerRadius(view, fromRadius, toRadius)
    /**
     * setLayoutNoLimitsVisibility only changes visibility through setViewVisibilityAnimated and
     * sets no window flag.
     */
    fun setLayoutNoLimitsVisibility(view: View, makeVisible: Boolean, animate: Boolean) = setViewVisibilityAnimated(view, makeVisible, animate)
    fun setProgressVisible(view: View, makeVisible: Boolean, animate: Boolean) = setViewVisibilityAnimated(view, makeVisible, animate)
    /**
     * setViewVisible takes its arguments in the opposite order and never animates.
     */
    fun setViewVisible(makeVisible: Boolean, view: View) = setViewVisibilityAnimated(view, makeVisible, false)
    fun showMessage(event: String, activity: AppCompatActivity) = showToast(event, activity)
    fun showToastMessage(event: String, activity: AppCompatActivity) = showToast(event, activity)
    /**
     * styleText leaves bold at its false default, so weight comes only from fontWeight.
     */
    fun styleText(coloredString: String, textView: TextView, specialDynamicColor: Int, fontWeight: FontWeight? = null) = setColoredText(coloredString, textView, specialDynamicColor, fontWeight)
    fun formatDateTime(timestamp: Double) = formatDateTimeDashed(timestamp)
    fun formatSaleDate(timestamp: Double) = formatDateTimeDashed(timestamp)
    /**
     * roundDecimal, formatPercentage and roundValue all format through formatDecimal.
     * formatPercentage neither scales by 100 nor adds a percent sign, so 0.256 with 1 digit gives
     * 0.3.
     */
    fun roundDecimal(number: Double, digits: Int) = formatDecimal(number, digits)
    fun formatPercentage(number: Double, digits: Int) = formatDecimal(number, digits)
    fun roundValue(number: Double) = formatDecimal(number, 0)
    fun getBitmapFromDrawable(context: Context, drawableRes: Int) = createBitmapFromDrawable(context, drawableRes)
    /**
     * showAccessDenied passes an empty button text, which hides the popup's button.
     */
    fun showAccessDenied(sourceView: View, activity: AppCompatActivity) = showPermissionsPopup(sourceView, activity.getString(R.string.permission_req), activity.getString(R.string.permission_deny_desc), "", activity)
    fun dismissKeyboard(activity: AppCompatActivity) = hideKeyboard(activity)
    /**
     * applyButtonEffect, setTouchDelegate and disableDoubleClick all only enlarge the touch area
     * through expandTouchArea.
     */
    fun applyButtonEffect(view: View, extraPadding: Int) = expandTouchArea(view, extraPadding)
    fun setTouchDelegate(view: View, extraPadding: Int) = expandTouchArea(view, extraPadding)
    fun applyTitleStyle(textView: TextView) { TextStyler(null, FontWeight.TITLE, textView) }
    fun showVideoPopup(sourceView: View, title: String, body: String, button: String, context: Context, window: Window, activity: AppCompatActivity, lifecycle: Lifecycle, videoId: String) =
        showHelpPopup(sourceView, title, body, button, context, window, activity, lifecycle, videoId)
    fun disableDoubleClick(view: View, extraPadding: Int) = expandTouchArea(view, extraPadding)



    @JvmStatic fun getColor2(context: Context, id: Int): Int = ContextCompat.getColor(context, id)

    /**
     * Shows the notice popup, growing it out of [sourceView]. With a [link] the latest and current
     * versions are looked up and shown; with a non-empty [videoId] the video is loaded in the popup.
     */
    fun showUpdateNoticePopup(
        sourceView: View,
        smallTitle: String? = null,
        title: String,
        body: String,
        button: String,
        link: String?,
        extra: String?,
        callback: Unit?,
        context: Context,
        window: Window,
        activity: AppCompatActivity,
        lifecycle: Lifecycle,
        videoId: String
    ) {

        if (noticePopupShowing) {
            return
        }
        noticePopupShowing = true

        val popupView = LayoutInflater.from(context).inflate(R.layout.popup_notice, null)

        val popupLayout = popupView.findViewById<RoundedRelativeLayout>(R.id.poptip_layout)
        val smallTitleView = popupView.findViewById<TextView>(R.id.poptip_title_sml)
        val titleView = popupView.findViewById<TextView>(R.id.poptip_title)
        val descriptionView = popupView.findViewById<TextView>(R.id.poptip_body_content)
        val popupButton = popupView.findViewById<LinearLayout>(R.id.updateButtonLayout)
        val popupButtonText = popupView.findViewById<TextView>(R.id.updateButtonText)
        val popupLink = popupView.findViewById<TextView>(R.id.latest_ver)
        val popupLinkTap = popupView.findViewById<TextView>(R.id.current_ver)
        val popupMaybeLater = popupView.findViewById<TextView>(R.id.exitButtonText)

        smallTitle?.let {
            smallTitleView.text = smallTitle
        }
        titleView.text = title
        descriptionView.text = body

        TextStyler(null, null, smallTitleView)
        TextStyler(null, null, titleView)
        TextStyler(null, null, descriptionView)

        // A non-null link turns on the version section. A version-check task runs for the activity
        // and, when it reports, fills in the latest and current version texts and makes the update
        // button start the update. The later button then finishes the whole activity. With a null
        // link, the version texts and the later button are hidden.
        if (link != null) {
            // looks up the latest and the current version
            val linkHandler = store.version.check.VersionCheckTask(activity)
            linkHandler.setCallback(object : store.version.check.VersionCheckTask.Callback {
                override fun onResult(result: store.version.check.VersionCheckTask.Result) {
                    popupLink.text = result.latestVersion
                    popupLinkTap.text = result.currentVersion
                    popupButtonText.setSafeOnClickListener {
                        result.startUpdate()
                    }
                }
            })
            linkHandler.execute()
            popupMaybeLater.setSafeOnClickListener {
                activity.finish()
            }
        } else {
            popupMaybeLater.visibility = View.GONE
            popupLink.visibility = View.GONE
            popupLinkTap.visibility = View.GONE
        }

        if (button == "") {
            popupButton.visibility = View.GONE
        }

        if (videoId == "") {
            popupView.findViewById<YouTubePlayerView>(R.id.youtube_view).visibility = View.GONE
        } else {

            val popupYoutubeFull = popupView.findViewById<YouTubePlayerView>(R.id.youtube_view)
            val visibilityHolder = ViewVisibilityHolder(activity)

            lifecycle.addObserver(popupYoutubeFull)

            popupYoutubeFull.addYouTubePlayerListener(object : AbstractYouTubePlayerListener() {
                override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerConstants.PlayerState) {
                    super.onStateChange(youTubePlayer, state)
                    if (state == PlayerConstants.PlayerState.UNKNOWN) {
                        popupYoutubeFull.getPlayerUiController().showUi(false)
                    }
                    if (state == PlayerConstants.PlayerState.UNSTARTED) {
                        popupYoutubeFull.getPlayerUiController().showUi(true)
                    }
                }

                override fun onReady(youTubePlayer: YouTubePlayer) {
                    youTubePlayer.loadVideo(videoId, 0F)
                    LogUtils.log("onHelpTipClick : VideoID : $videoId")

                    // The anchor's current constraints and the full-layout constraints are both
                    // captured here, so that attachPlayerListener can switch between the two
                    // layouts.
                    val popupYoutubeAnchor = popupView.findViewById<View>(R.id.poptip_youtube) as ConstraintLayout
                    val constraintSet = ConstraintSet()
                    constraintSet.clone(popupYoutubeAnchor)
                    val constraintSetFull = ConstraintSet()
                    constraintSetFull.clone(context, R.layout.popup_simple_youtube_full)

                    attachPlayerListener(popupYoutubeFull, activity, visibilityHolder, popupView, window, popupYoutubeAnchor, constraintSet, constraintSetFull)
                }

            })
        }


        val metrics = DisplayMetrics()
        val windowManager = window.windowManager
        windowManager.defaultDisplay.getMetrics(metrics)

        window.setBackgroundDrawableResource(
            R.drawable.color_gradient)
        val width = metrics.widthPixels
        val height = metrics.heightPixels
        val w1 = sourceView.width
        val h1 = sourceView.height


        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        popupView.requestLayout()
        var w2 = popupView.measuredWidth
        var h2 = popupView.measuredHeight

        val maxWidth = width * 5 / 6
        val maxHeight = height * 2 / 3

        w2 = if (w2 > maxWidth) maxWidth else w2
        h2 = if (h2 > maxHeight) maxHeight else h2

        val location = IntArray(2)
        sourceView.getLocationOnScreen(location)
        val x1 = location[0]
        val y1 = location[1]
        // Sizing follows the help popup, but placement has no screen-edge checks: the popup ends
        // centred on the point x = x1 + w1 / 2, y = (y1 + h1) / 2. An 80 x 40 source at (100, 400)
        // with a 600 x 300 popup gives x = 140 and y = 220, and an end translation of (-160, 70).
        val x = x1 + w1 / 2
        val y = (y1 + h1) / 2

        val targetScaleX = (w1 / w2).toFloat()
        val targetScaleY = (h1 / h2).toFloat()
        val targetScale = min(targetScaleX, targetScaleY)

        val translateX = x - w2 / 2
        val translateY = y - h2 / 2

        LogUtils.log("onEventClick: width: $width, height : $height \t" + " w1: $w1, h1 : $h1")
        LogUtils.log("onEventClick: x1: $x1, y1 : $y1 \t" + " w1: $w1, h1 : $h1")
        LogUtils.log("onEventClick: x2: $translateX, y2 : $translateY \t" + " w2: $w2, h2 : $h2")

        val scaleXAnim: ValueAnimator =
            ValueAnimator.ofFloat(targetScale, 1f).apply {
                addUpdateListener { valueAnimator ->
                    popupView.scaleX = valueAnimator.animatedValue as Float
                    popupView.pivotX = 0.5f
                }
            }
        val scaleYAnim: ValueAnimator =
            ValueAnimator.ofFloat(targetScale, 1f).apply {
                addUpdateListener { valueAnimator ->
                    popupView.scaleY = valueAnimator.animatedValue as Float
                    popupView.pivotY = 0.5f
                }
            }
        val translateXAnim: ValueAnimator =
            ValueAnimator.ofFloat(x1.toFloat(), translateX.toFloat()).apply {
                addUpdateListener { valueAnimator ->
                    popupView.translationX = valueAnimator.animatedValue as Float
                }
            }
        val translateYAnim: ValueAnimator =
            ValueAnimator.ofFloat(y1.toFloat(), translateY.toFloat()).apply {
                addUpdateListener { valueAnimator ->
                    popupView.translationY = valueAnimator.animatedValue as Float
                }
            }
        val alphaAnim: ObjectAnimator =
            ObjectAnimator.ofFloat(popupView, "alpha", 0f, 1f)

        val animatorSet =
            AnimatorSet().apply {
                this.playTogether(
                    translateXAnim,  translateYAnim,  scaleXAnim,  scaleYAnim, alphaAnim
                )
                // OvershootInterpolator(0.5f) uses a lower tension than the default of 2 used by
                // the other popups, so this popup passes its end by less.
                interpolator = OvershootInterpolator(0.5f)
                duration = 300

            }
        animatorSet.addListener(object : AnimatorListenerAdapter() {

            override fun onAnimationEnd(animation: Animator) {
                lightStatusFlag = false
            }
        })

        animatorSet.start()

        // The PopupAnimator cancel and swipe listeners here are empty, and the popup is built not
        // cancelable.
        PopupAnimator(context).apply {
            setView(popupView)
            setStartPosition(x.toFloat(), y.toFloat(), targetScaleX, targetScaleY)
            setFlingVelocity(0.02f)
            setOnCancelListener(object : ViewClickListener {
                override fun onClick(view: View) {
                }
            })
            setOnSwipeDismissListener(object : ViewDirectionListener {
                override fun onSwipe(
                    view: View,
                    direction: SwipeDirection
                ) {
                }
            })
            setCancelable(false).show(context)
        }

    }

    /**
     * Computes perceived brightness as (299 R + 587 G + 114 B) / 1000 in integer maths, and picks
     * black text from 128 up. White gives 255 and black text, pure red gives 76 and white text,
     * and mid grey 128 gives exactly 128 and black text. Alpha is ignored.
     */
    fun getContrastTextColor(backgroundColor: Int) = if ((Color.red(backgroundColor) * 299 + Color.green(backgroundColor) * 587 + Color.blue(backgroundColor) * 114) / 1000 >= 128) Color.BLACK else Color.WHITE


    /**
     * Starts the auth web link activity with the link under the AUTH_WEB_LINK extra. The slide-up
     * transition call is made before startActivity.
     */
    @JvmStatic fun openAuthWebLink(context: Context, authWebLink: AuthWebLink) {
        LogUtils.log("openAuthWebLink : " + authWebLink.path)
        val i = Intent(context, LorbefenAuthWebLinkActivity::class.java)
        i.putExtra("AUTH_WEB_LINK", authWebLink)
        ActivityTransitions.overrideSlideUpTransition(context)
        context.startActivity(i)
    }


    /**
     * Removes the last char_count characters: ("12,000", 4) gives "12". Null and empty strings
     * come back unchanged. char_count must not exceed the length and must not be negative, or
     * substring throws.
     */
    fun dropLast(s: String?, char_count: Int): String? {
        return if (s != null && s.isNotEmpty()) {
            s.substring(0, s.length - char_count)
        } else s

    }

    /**
     * Returns a new MediaPlayer for the reward's sound without starting it; the caller owns the
     * player and must release it.
     */
    fun createSoundPlayer(activity: androidx.appcompat.app.AppCompatActivity, type: RewardType): MediaPlayer {
        val mp = MediaPlayer.create(activity, getSoundResId(type))
        return mp
    }

    /**
     * Returns the default locale's language, such as ko or en, despite the local variable's name;
     * no country is included.
     */
    @JvmStatic fun getDeviceLanguageCode2(): String {

        val countryCode = Locale.getDefault().language

        return countryCode
    }

    fun playSound(activity: androidx.appcompat.app.AppCompatActivity, type: RewardType) {
        // A new player is created on every call and is released when playback completes. A null
        // from MediaPlayer.create makes mp.setVolume throw.
        val mp = MediaPlayer.create(activity, getSoundResId(type))
        mp.setVolume(0.5f, 0.5f)
        mp.setOnCompletionListener { it.release() }
        mp.start()
    }

    /**
     * Returns the default locale's country, such as KR, as an upper-case two-letter code.
     */
    @JvmStatic fun getDeviceCountryCode2(): String {

        val countryCode = Locale.getDefault().country

        return countryCode
    }

    /**
     * Decides a two-letter country. A current salon whose country_code is KR gives KR at once.
     * Otherwise the SIM country is used when it has two letters. Failing that, a CDMA phone gives
     * US, and any other phone uses the network country when it has two letters, or keeps US. A
     * Canadian salon on a phone with SIM country ca returns CA. An exception keeps the value
     * reached so far: KR before the salon check and US after it.
     */
    fun getCurrentLocationCountryCode(context: Context): String {
        LogUtils.log("getCurrentLocationCountryCode : App.getCurrentSalonPair().salon.country_code :" +  App.currentSalonPair.salon.country_code)
        var countryCode = "KR"
        try {
            if (App.currentSalonPair.salon.country_code != "KR") {
                countryCode = "US"
                val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

                var tempCountryCode = telephonyManager.simCountryIso

                if (tempCountryCode != null && tempCountryCode.toString().length == 2){ //SIM country code is available
                    countryCode = tempCountryCode.toUpperCase(Locale.US)
                    LogUtils.log("getCurrentLocationCountryCode : CASE 1: SIM country code is available : simCountry: $tempCountryCode :: getDeviceCountryCode() ${ViewUtils.getDeviceCountryCode2()} :: getDeviceLanguageCode() ${ViewUtils.getDeviceLanguageCode2()}")

                } else { // no usable SIM country code
                    if (telephonyManager.phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
                        countryCode = "US"
                    } else {
                        tempCountryCode = telephonyManager.networkCountryIso

                        if (tempCountryCode != null && tempCountryCode.toString().length == 2) {
                            // Korean device settings only change the locale used to upper-case the
                            // network code; for two ASCII letters, both locales give the same
                            // result.
                            if (ViewUtils.getDeviceCountryCode2() == "KR" || ViewUtils.getDeviceLanguageCode2() == "ko") {
                                LogUtils.log("getCurrentLocationCountryCode : getDeviceCountryCode() ${ViewUtils.getDeviceCountryCode2()} :: getDeviceLanguageCode() ${ViewUtils.getDeviceLanguageCode2()}")
                                countryCode = tempCountryCode.toUpperCase(Locale.KOREA)
                            } else {
                                LogUtils.log("getCurrentLocationCountryCode : getDeviceCountryCode() ${ViewUtils.getDeviceCountryCode2()} :: getDeviceLanguageCode() ${ViewUtils.getDeviceLanguageCode2()}")
                                countryCode = tempCountryCode.toUpperCase(Locale.US)
                            }
                        } else {
                            // no usable network country code: default stays "US"
                            LogUtils.log("getCurrentLocationCountryCode : CASE 3: network country code is available      :: getDeviceCountryCode() ${ViewUtils.getDeviceCountryCode2()} :: getDeviceLanguageCode() ${ViewUtils.getDeviceLanguageCode2()}")
                        }
                    }
                }
            } else {
                countryCode = "KR"
            }

        } catch (e: Exception) {
            LogUtils.log("getCurrentLocationCountryCode : e ${e.localizedMessage}")
        }

        LogUtils.log("getCurrentLocationCountryCode : countryCode $countryCode")

        return countryCode
    }

    /**
     * Shows a picker popup grown from v, starting on the year, month and day of
     * selectedActionIntervalDateTime, and passes the chosen Calendar to callback when the done
     * button is tapped. The popup is built not cancelable, with empty cancel and swipe listeners.
     * In this method, the done button's handler, which removes the view from the window manager,
     * is the close path.
     */
    fun showDatePickerPopup(v: View, context: Context, window: Window, COUNTRY_KOREA: Int, selectedActionIntervalDateTime: Calendar, callback: Callback<Calendar>) {

        // Only year, month and day are copied; the hour, minute and second fields keep the values
        // from Calendar.getInstance, that is, the current time of day.
        var calendarSelected = Calendar.getInstance()
        calendarSelected.set(
            selectedActionIntervalDateTime.get(Calendar.YEAR),
            selectedActionIntervalDateTime.get(Calendar.MONTH),
            selectedActionIntervalDateTime.get(Calendar.DAY_OF_MONTH)
        )

        // Metrics come from v's activity window when v's context is an Activity, and from the
        // window argument otherwise.
        val windowToUse: Window = if (v.context is Activity) {
            (v.context as Activity).window
        } else if (v.context is Fragment) {
            (v.context as Fragment).activity!!.window
        } else {
            window
        }

        val displayMetrics = DisplayMetrics()
        windowToUse.windowManager.defaultDisplay.getMetrics(displayMetrics)

        val inflater = LayoutInflater.from(context)
        val dialog = inflater.inflate(R.layout.popup_year_month_picker, null)
        val dateTimePickerView = dialog.findViewById<DateTimePickerView>(R.id.dateTimePickerView)


        // The earliest selectable date is the GregorianCalendar built here; its month argument is
        // zero-based, so 0 means January.
        val calendarMin = GregorianCalendar(2017, 0, 1)
        dateTimePickerView.setStartDate(calendarMin)
        dateTimePickerView.setCurved(true)
        dateTimePickerView.setType(7)

        dateTimePickerView.setSelectedDate(calendarSelected)
        dateTimePickerView.setNumberOfItems(16)
        LogUtils.log("openDateHourPicker : dateTimePickerView.selectedDate = ${dateTimePickerView.getSelectedDate().time}")

        // Each change replaces calendarSelected with the picker's Calendar, so the callback later
        // receives that object, not the copy made at the top.
        dateTimePickerView.setOnSelectedDateChangedListener(object : DateTimePickerView.DateChangedListener {
            override fun onDateChanged(date: Calendar) {
                calendarSelected = date
                LogUtils.log("openDateHourPicker : setOnSelectedDateChangedListener -> ${calendarSelected.time}")
            }
        })
        val doneButtonLayout = dialog.findViewById<View>(R.id.poptip_button_container) as RelativeLayout
        // Order on done: haptic feedback first, then the callback with the selected date, then
        // removal of the view with removeViewImmediate. Removal is tried first through the
        // context's window manager and then through the dialog's own. An exception from either
        // removal, for example when the view is no longer attached, is only logged.
        setSafeOnClickListener(doneButtonLayout) {
            doneButtonLayout.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)

            LogUtils.log("opendDateHourPicker: doneButtonLayout() : ${ DateFormatter2().formatTimestamp(DateFormatter2().toSeconds(calendarSelected), "yyyy MM dd")  }")
            callback.onResult(calendarSelected)

            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)

            try {
                LogUtils.log("openDateHourPicker : onEventClick() : windowManager.remove")
                dialog.setOnTouchListener(null)
                val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                windowManager.removeViewImmediate(dialog.rootView)

                if (dialog != null) {
                    LogUtils.log("onEventClick() : windowManager.remove")

                    val windowManager = dialog.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                    windowManager.removeViewImmediate(dialog)
                }
            } catch (e: Exception) {
                LogUtils.log(e.toString())
            }

        }

        val width: Int = displayMetrics.widthPixels
        val height: Int = displayMetrics.heightPixels

        val location = IntArray(2)
        v.getLocationOnScreen(location)
        val x1 = location[0]
        val y1 = location[1]

        val w1: Int = v.width
        val h1: Int = v.height

        // w2 and h2 keep 400 only when measure throws; otherwise the unspecified measure gives the
        // content size.
        var w2 = 400
        var h2 = 400
        try {
            dialog.measure(0, 0)
            w2 = dialog.measuredWidth
            h2 = dialog.measuredHeight
        } catch (e: Exception) {
            LogUtils.log("openDateHourPicker() : dialog.measure : Failed:")
        }

        val configuration = context.resources.configuration
        // start point of the popup animation
        val x2: Int = if (configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            (width * -1 + w2) / 2
        } else {
            x1 + (w1 / 2)
        }

        val y2: Int = y1 + (h1 / 2)
        val x3 = width / 2
        val y3 = (height - h2) / 2
        val wr: Float = (w1 / w2).toFloat()
        val hr: Float = (h1 / h2).toFloat()
        val r = Math.min(wr, hr)
        val paddingX = 30
        val paddingY = 30
        // end point of the popup animation, kept inside the screen padding
        val x4: Int = if (configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            width * -1 + w2 + w2 / 2 - paddingX
        } else {
            if (x3 - w2 / 2 < paddingX) {
                paddingX
            } else {
                if (x3 - w2 / 2 + w2 > width - paddingX) {
                    (width - paddingX) - w2
                } else {
                    x3 - w2 / 2
                }
            }
        }

        // The popup ends 30 px below the point one source height under the source's centre, or is
        // pulled up to end 30 px above the screen bottom; the first branch applies only when y2 +
        // h1 is negative. A source at y 500 that is 100 px high gives y2 = 550 and y4 = 680, as
        // long as h2 is at most 1890 - 680 = 1210 px.
        val y4 = if (y2 + h1 + paddingY < paddingY) {
            paddingY
        } else {
            if (y2 + h1 + paddingY + h2 > height - paddingY) {
                (height - paddingY) - h2
            } else {
                y2 + h1 + paddingY
            }
        }

        LogUtils.log("onEventClick: width: $width, height : $height \t w1: $w1, h1 : $h1")
        LogUtils.log(
        "onEventClick: x1: $x2, y1 : $y2 \t w1: $w1, h1 : $h1"
        )
        LogUtils.log("onEventClick: x2: $x4, y2 : $y4 \t w2: $w2, h2 : $h2")

        val animator1 = ValueAnimator.ofFloat(r, 1.0f)
        val animator2 = ValueAnimator.ofFloat(r, 1.0f)
        animator1.addUpdateListener {
            val value = it.animatedValue as Float
            dialog.scaleX = value
            if (configuration.layoutDirection != View.LAYOUT_DIRECTION_RTL) dialog.pivotX = 0.5f
        }

        animator2.addUpdateListener {
            val value = it.animatedValue as Float
            dialog.scaleY = value
            dialog.pivotY = 0.5f
        }

        // In right-to-left layouts the horizontal animator runs from x4 to x4, so the popup only
        // moves vertically and scales.
        var animator3: ValueAnimator?
        if (configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            animator3 = ValueAnimator.ofFloat(x4.toFloat(), x4.toFloat())
        } else {
            animator3 = ValueAnimator.ofFloat(x2.toFloat(), x4.toFloat())
        }
        val animator4 = ValueAnimator.ofFloat(y2.toFloat(), y4.toFloat())
        animator3?.addUpdateListener {
            val value = it.animatedValue as Float
            dialog.translationX= (value )
        }
        animator4?.addUpdateListener { dialog.translationY= (it.animatedValue as Float) }
        // fade in
        val animator5 = ObjectAnimator.ofFloat(dialog, "alpha", 0f, 1f)
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(
            animator3, animator4, animator5, animator1, animator2
        )
        // QUAD_IN_OUT easing from the EasingInterpolator library replaces the overshoot used by
        // the other popups.
        animatorSet.interpolator = com.daasuu.ei.EasingInterpolator(com.daasuu.ei.Ease.QUAD_IN_OUT)
        animatorSet.duration = 300
        animatorSet.start()

        // The PopupAnimator start point uses the screen centre in right-to-left layouts and the
        // source's centre otherwise.
        val pivotX = if (configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            x3.toFloat()
        }else{
            x2.toFloat()
        }

        val popupAnimator = PopupAnimator(context)
        popupAnimator.setView(dialog)
        popupAnimator.setStartPosition(pivotX, y2.toFloat(), wr, hr)
        popupAnimator.setFlingVelocity(0.02f)
        popupAnimator.setOnCancelListener(object : ViewClickListener {
            override fun onClick(view: View) {

            }
        })
        popupAnimator.setOnSwipeDismissListener(object : ViewDirectionListener {
            override fun onSwipe(view: View, direction: SwipeDirection) {

            }
        })
        popupAnimator.setCancelable(false).show(context)
    }

    /**
     * Returns a two-colour gradient for index 1 to 8. Index 0 and any other index, negative ones
     * included, return the default pair set at the top. Several pairs match those in
     * getGradientColors2 by value, but the two functions index them differently and a few pairs
     * differ.
     */
    fun getGradientColors(index: Int): IntArray {

        var rFirstColor = Color.parseColor("#C79DFF")
        var rLastColor = Color.parseColor("#9176FF")
        when (index) {
            1 -> {
                rFirstColor = Color.parseColor("#00EEF4")
                rLastColor = Color.parseColor("#24C7D5")
            }
            2 -> {
                rFirstColor = Color.parseColor("#21EECD")
                rLastColor = Color.parseColor("#56E59C")
            }
            3 -> {
                rFirstColor = Color.parseColor("#DFA7FF")
                rLastColor = Color.parseColor("#FF76AB")
            }
            4 -> {
                rFirstColor = Color.parseColor("#FF927F")
                rLastColor = Color.parseColor("#FFA849")
            }
            5 -> {
                rFirstColor = Color.parseColor("#5ED3FF")
                rLastColor = Color.parseColor("#5D95FF")
            }
            6 -> {
                rFirstColor = Color.parseColor("#A1F159")
                rLastColor = Color.parseColor("#30D158")
            }
            7 -> {
                rFirstColor = Color.parseColor("#FFB300")
                rLastColor = Color.parseColor("#FFD600")
            }
            8 -> {
                rFirstColor = Color.parseColor("#FE94B8")
                rLastColor = Color.parseColor("#FF532B")
            }
        }
        return intArrayOf(rFirstColor, rLastColor)
    }

    /**
     * Starts EmptyWebViewActivityAlter with the title and URL under the TITLE_STRING and
     * URL_STRING extras; unlike openAuthWebLink, no transition override is applied.
     */
    @JvmStatic fun openWebLink(context: Context, title: String, link: String) {
        LogUtils.log("openWebLink : $title -> $link")

        val intent3 = Intent(context, EmptyWebViewActivityAlter::class.java)
        intent3.putExtra("TITLE_STRING", title)
        intent3.putExtra(
            "URL_STRING", link
        )
        context.startActivity(intent3)
    }

    /**
     * Divides by scaledDensity, which includes the user's font scale, and rounds: at scaledDensity
     * 3, both 42 px and 43 px give 14 sp.
     */
    @JvmStatic fun pxToSp(context: Context, px: Int): Int {
        return Math.round(px / context.resources.displayMetrics.scaledDensity)
    }

    /**
     * Uses density without the font scale: 300 px at density 2.625 is 114.3 and rounds to 114.
     */
    fun pxToDp(context: Context, px: Int): Int {
        return Math.round(px / context.resources.displayMetrics.density)
    }

    /**
     * Masks uiMode down to the night bits, giving UI_MODE_NIGHT_YES, UI_MODE_NIGHT_NO or
     * UI_MODE_NIGHT_UNDEFINED; setLightStatusBar compares the result with UI_MODE_NIGHT_YES.
     */
    fun getNightModeType(resources: Resources): Int {
        return resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
    }

    /**
     * Builds a format string such as %.2f and formats with the default locale. So 3.14159 with 2
     * digits gives 3.14, or 3,14 where the locale uses a decimal comma. Rounding is half-up, so
     * 2.5 with 0 digits gives 3.
     */
    fun formatDecimal(number: Double, digits: Int): String {
        return String.format("%." + digits + "f", number)
    }




    /**
     * Returns the display height less the content view's top and the platform action bar's height:
     * a 2000 px display, a content top of 0 and a 168 px action bar give 1832. activity.actionBar
     * is the platform action bar, so a support toolbar is not counted, and with no platform action
     * bar the subtraction uses 0.
     */
    fun getDisplayContentHeight(activity: AppCompatActivity): Int {
        val windowManager = activity.windowManager
        val size = Point()
        val actionBarHeight: Int
        if (activity.actionBar != null) {
            actionBarHeight = activity.actionBar!!.height
            LogUtils.logger.log("getDisplayContentHeight : actionBarHeight : " + actionBarHeight)
        } else {
            actionBarHeight = 0
        }
        val contentTop = (activity.findViewById<View>(android.R.id.content) as ViewGroup).top
        LogUtils.logger.log("getDisplayContentHeight : contentTop : " + contentTop)
        val display = windowManager.defaultDisplay
        val screenHeight: Int
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            display.getSize(size)
            LogUtils.logger.log("getDisplayContentHeight : screenHeight : size.y : " + size.y)
            screenHeight = size.y
        } else {
            LogUtils.logger.log("getDisplayContentHeight : screenHeight : d.height : " + display.height)
            screenHeight = display.height
        }
        val result = screenHeight - contentTop - actionBarHeight
        LogUtils.logger.log(
            "getDisplayContentHeight : result :screenHeight:" + screenHeight + " - contentTop:" + contentTop +
                " - actionBarHeight:" + actionBarHeight + " = " + result
        )
        return result
    }

    /**
     * Zeroes hour, minute, second and millisecond in place and returns the same Calendar for
     * chaining; the date and time zone are left as they are. Because it is an extension declared
     * inside the object, it can be called only where ViewUtils' members are in scope, as in
     * LocalDate.toCalendar below.
     */
    fun Calendar.resetTimeFields(): Calendar {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.MILLISECOND, 0)
        return this
    }

    /**
     * From API 23, and only when night mode is not on, adds SYSTEM_UI_FLAG_LIGHT_STATUS_BAR so the
     * status bar icons draw dark, then paints the bar backgroundWhite. Other flags are kept
     * because the new flag is OR-ed in. In night mode nothing changes, and the bar keeps whatever
     * colour it had.
     */
    fun setLightStatusBar(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val currentNightMode = getNightModeType(activity.getResources())
            if (currentNightMode != Configuration.UI_MODE_NIGHT_YES) {
                val decorView = activity.window.decorView
                var flags = decorView.systemUiVisibility
                LogUtils.logger.log("setLightStatusBar : flags (current) :" + flags)
                flags =
                    flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                LogUtils.logger.log("setLightStatusBar : flags :" + flags)
                activity.window.decorView.systemUiVisibility = flags
                activity.window.statusBarColor = getCompatColor(
                    activity,
                    R.color.backgroundWhite
                )
            }
        }
    }

    /**
     * The flag is OR-ed into the view's existing system UI flags; the platform honours the light
     * navigation bar flag from API 26.
     */
    fun setLightNavigationBar(view: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.systemUiVisibility = view.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        }
    }

    /**
     * This overload only sets the flag, without the night-mode check or the status bar colour of
     * the activity overload.
     */
    fun setLightStatusBar(view: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.systemUiVisibility = view.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    /**
     * Sets clickability before animating, so taps are accepted or refused at once while the 300 ms
     * change to the FullAlphaBlock or DimLowAction state runs. When targetView2 is given, it gets
     * the Alt or High variant alongside.
     */
    fun setClickableWithAnimation(
        clickable: Boolean,
        view: View,
        targetView2: View?
    ) {
        if (clickable) {
            view.isClickable = true
            targetView2?.isClickable = true

            com.github.florent37.kotlin.pleaseanimate.please(300L, AccelerateDecelerateInterpolator()) {
                animate(view).toBe(FullAlphaBlock)
                if (targetView2 != null) {
                    animate(targetView2)?.toBe(FullAlphaBlockAlt)
                }
            }.start()

        } else {
            view.isClickable = false
            targetView2?.isClickable = false
            com.github.florent37.kotlin.pleaseanimate.please(300L, AccelerateDecelerateInterpolator()) {
                animate(view).toBe(DimLowAction)
                if (targetView2 != null) {
                    animate(targetView2)?.toBe(DimHighAction)
                }
            }.start()
        }
    }

    /**
     * Animates from the view's current left margin to endMargin, truncated to an integer, over 300
     * ms. The same value is written to the right margin on every frame, so the view is inset
     * equally on both sides. The view's params must be CoordinatorLayout params.
     */
    fun animateLeftMargin(view: View, startMargin: Float, endMargin: Float) {
        val layoutParams = view.layoutParams as CoordinatorLayout.LayoutParams
        val animator =
            ValueAnimator.ofInt(layoutParams.leftMargin, endMargin.toInt())
        animator.addUpdateListener {
            layoutParams.leftMargin = it.animatedValue as Int
            layoutParams.rightMargin = it.animatedValue as Int

            view.requestLayout()
        }
        animator.setInterpolator(com.daasuu.ei.EasingInterpolator(com.daasuu.ei.Ease.QUAD_IN_OUT))
        animator.duration = 300
        animator.start()

    }

    /**
     * Shared across the popups: the entry animations of the one-time, help, notice and permissions
     * popups set it to false when they end, and nothing in this object sets it to true.
     */
    var lightStatusFlag: Boolean = false

    /**
     * Reads one string resource in the given locale. From API 17, a copy of the configuration with
     * that locale backs a temporary context, so the app's own resources are not changed. The older
     * branch switches the shared Resources to the locale, reads the string and switches back;
     * anything reading resources on another thread in between would see the other locale.
     */
    @JvmStatic fun getLocalizedString(locale: Locale?, resId: Int, context: Context): String {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            val myResources: Resources = context.getResources()
            val configEnglish: Configuration = myResources.getConfiguration()
            val config: Configuration = Configuration(configEnglish)
            config.setLocale(locale)
            return context.createConfigurationContext(config).getText(resId).toString()
        } else {
            val myResources: Resources = context.getResources()
            val conf: Configuration = myResources.getConfiguration()
            val savedLocale = conf.locales[0]
            conf.setLocale(locale)
            myResources.updateConfiguration(conf, null)

            // retrieve resource
            val requestedString: String = myResources.getString(resId)

            // restore original locale
            conf.setLocale(savedLocale)
            myResources.updateConfiguration(conf, null)
            return requestedString
        }


    }


    /**
     * Maps an icon style name to a pair of its emoji and a gradient from getGradientColors2.
     * Unknown names and welcome keep gradient index 8, and message keeps the MESSAGE icon with
     * index 3. So "gift" gives the GIFT emoji and getGradientColors2(7), which is the list's
     * eighth entry, gradientColors4.
     */
    fun getActionItemIconStyle(
        actionItemIconStyle: String
    ): Pair<String, IntArray> {
        var iconStyle = MESSAGE
        var gradientStyle = 8
        when(actionItemIconStyle) {
            "message" -> gradientStyle = 3
            "gift"-> {gradientStyle = 7; iconStyle = GIFT}
            "happy"-> {gradientStyle = 6; iconStyle = HAPPY}
            "angry"-> {gradientStyle = 0; iconStyle = ANGRY}
            "welcome"-> {iconStyle = WELCOME}
            "history"-> {gradientStyle = 2; iconStyle = HISTORY}
            else -> {}
        }


        return Pair(getIconStyleEmoji(iconStyle), getGradientColors2(gradientStyle))
    }

    /**
     * Reads the background inside a post, so the work runs on the main thread after current layout
     * work. The background must be a GradientDrawable, or the cast throws. Each frame sets the
     * radius through GradientCornerListener, which drops the fraction, so the radius changes in
     * whole pixels.
     */
    fun animateCornerRadius(view: View, fromRadius: Float, toRadius: Float) {
        view.post {
            val gradientDrawable = view.background as GradientDrawable

            val cornerRadiusAnimator: ValueAnimator

            // Reading the current corner radius needs API 24
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                cornerRadiusAnimator = ValueAnimator.ofFloat(gradientDrawable.cornerRadius, toRadius)
            } else {
                cornerRadiusAnimator = ValueAnimator.ofFloat(fromRadius, toRadius)
            }

            cornerRadiusAnimator.interpolator =
                androidx.interpolator.view.animation.FastOutSlowInInterpolator()
            cornerRadiusAnimator.setDuration(300).addUpdateListener(GradientCornerListener(gradientDrawable))
            cornerRadiusAnimator.start()
        }
    }

    /**
     * Returns a fixed emoji string for each MessageKind; WELCOME, and any kind not listed, keeps
     * the default set on the first line.
     */
    fun getIconStyleEmoji(iconStyle: MessageKind): String {
        var s = "✋"
        when (iconStyle) {
            GIFT -> s = "\uD83C\uDF9F"
            ANGRY -> s = "\uD83D\uDC7F"
            HAPPY -> s = "\uD83E\uDD29"
            HISTORY -> s = "\uD83C\uDFC5"
            MESSAGE -> s = "✉️"
            else -> {}
        }
        return s
    }

    /**
     * isClicked chooses the fade direction: false fades from 1 to 0.7 and true from 0.7 back to 1,
     * with an overshoot. The scale runs from fromScale to toScale in 800 ms, around the horizontal
     * centre and the bottom edge, so the view shrinks or grows toward its base. The alpha runs for
     * 1000 ms, so the whole set lasts 1000 ms. showPermissionsPopup uses false when its popup
     * opens and true when it closes.
     */
    fun animateAlphaAndScale(objectTo: View, fromScale: Float, toScale: Float, isClicked: Boolean) {
        val alphaAnimator: ObjectAnimator
        if (!isClicked) {
            alphaAnimator =
                ObjectAnimator.ofFloat(objectTo, "alpha", 1f, 0.7f)
        } else {
            alphaAnimator =
                ObjectAnimator.ofFloat(objectTo, "alpha", 0.7f, 1f)
        }
        alphaAnimator.setInterpolator(OvershootInterpolator())
        alphaAnimator.duration = 1000

        val scaleXAnimator =
            ValueAnimator.ofFloat(fromScale, toScale)
        val scaleYAnimator =
            ValueAnimator.ofFloat(fromScale, toScale)

        scaleXAnimator.apply {
            addUpdateListener { animation: ValueAnimator ->
                val scaleX = animation.animatedValue as Float
                objectTo.setScaleX(scaleX)
                objectTo.pivotX = objectTo.width / 2f
            }
        }
        scaleYAnimator.apply {
            addUpdateListener { animation: ValueAnimator ->
                val scaleY = animation.animatedValue as Float
                objectTo.setScaleY(scaleY)
                objectTo.pivotY = objectTo.getHeight().toFloat()
            }
        }

        scaleXAnimator.interpolator = OvershootInterpolator(1f)
        scaleYAnimator.interpolator = OvershootInterpolator(1f)
        scaleXAnimator.duration = 800
        scaleYAnimator.duration = 800


        val animatorSet = AnimatorSet()
            .apply { playTogether(alphaAnimator, scaleXAnimator, scaleYAnimator) }



        animatorSet.start()
    }

    /**
     * The list is not in the order of the names: positions 0 to 8 hold gradientColors0, 3, 5, 7,
     * 8, 1, 2, 4 and 6. index is taken modulo 9, so 10 gives position 1, which is gradientColors3.
     */
    fun getGradientColors2(index: Int): IntArray {
        val gradientColors0 = intArrayOf(Color.parseColor("#C79DFF"), Color.parseColor("#9176FF"))
        val gradientColors1 = intArrayOf(Color.parseColor("#00EEF4"), Color.parseColor("#24C7D5"))
        val gradientColors2 = intArrayOf(Color.parseColor("#21EECD"), Color.parseColor("#56E59C"))
        val gradientColors3 = intArrayOf(Color.parseColor("#FF9696"), Color.parseColor("#FF76AB"))
        val gradientColors4 = intArrayOf(Color.parseColor("#FF927F"), Color.parseColor("#FF927F"))
        val gradientColors5 = intArrayOf(Color.parseColor("#5ED3FF"), Color.parseColor("#5D95FF"))
        val gradientColors6 = intArrayOf(Color.parseColor("#A1F159"), Color.parseColor("#30D158"))
        val gradientColors7 = intArrayOf(Color.parseColor("#FFB300"), Color.parseColor("#FFD600"))
        val gradientColors8 = intArrayOf(Color.parseColor("#FE94B8"), Color.parseColor("#FF532B"))
        val gradientColors9 = intArrayOf()

        val gradientColorsList = listOf(
            gradientColors0,
            gradientColors3,
            gradientColors5,
            gradientColors7,
            gradientColors8,
            gradientColors1,
            gradientColors2,
            gradientColors4,
            gradientColors6
        )
        val position = index % gradientColorsList.size
        // A negative index yields no colors
        return if (position >= 0) gradientColorsList[ position ] else gradientColors9
    }

    /**
     * Returns a fixed emoji for each known action item key; any other key gets the default from
     * the first line.
     */
    fun getActionItemEmoji(actionItemKey: String): String {
        var emoji = "\uD83D\uDE10"
        when(actionItemKey) {
            "complain_rain_check" -> emoji = "\uD83D\uDE21"
            "booking_noshow" -> emoji = "\uD83E\uDD25"
            "booking_deposit" -> emoji = "\uD83D\uDCB8"
            "share_receipt" -> emoji = "\uD83C\uDFAB"
            "complain_get_reason" -> emoji = "\uD83D\uDE24"
            "recurring_senior" -> emoji = "\uD83E\uDDD3"
            "welcome_young" -> emoji = "✨"
            "booking_reminder" -> emoji = "⏰"
            "welcome_coupon" -> emoji = "\uD83C\uDF81"
            "recurring_young" -> emoji = "\uD83D\uDC71"
            "welcome_senior" -> emoji = "\uD83C\uDF89"
            "share_booklink" -> emoji = "\uD83C\uDF9F"
            else -> {}
        }
        return emoji
    }

    /**
     * Update listener that copies the animated radius to gradientDrawable after truncating it to
     * an integer, so 12.7 becomes 12.
     */
    class GradientCornerListener(private val gradientDrawable: GradientDrawable) :
        ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            val newCornerRadius = animation.animatedValue as Float
            val newRadiusPx = newCornerRadius.toInt()


        gradientDrawable.cornerRadius = newRadiusPx.toFloat()
        }
    }

    /**
     * Without a fraction, animates the radius from startRadius to endRadius in 300 ms and reports
     * true to callbacks at the end. With a fraction, the animator is only moved to that point,
     * which sets the matching interpolated radius through the update listener. It is never
     * started, so the end listener does not run and callbacks is not called.
     */
    fun animateCornerRadiusWithCallback(
        view: View,
        startRadius: Float,
        endRadius: Float,
        fraction: Float?,
        callbacks: ResultCallback?
    ) {
        view.post {
            val gradientDrawable = view.background as GradientDrawable

            val cornerRadiusAnimator: ValueAnimator

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {


                cornerRadiusAnimator =
                    ValueAnimator.ofFloat(startRadius, endRadius)
            } else {

                cornerRadiusAnimator = ValueAnimator.ofFloat(startRadius, endRadius)
            }


            cornerRadiusAnimator.interpolator =
                androidx.interpolator.view.animation.FastOutSlowInInterpolator()
            cornerRadiusAnimator.addUpdateListener { animation: ValueAnimator? ->
                gradientDrawable.cornerRadius = (animation!!.animatedValue as Float)
            }
            // A single end listener is added, so onResult runs once when the animation ends.
            cornerRadiusAnimator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)

                    callbacks?.onResult(true, null)
                }
            })
            if (fraction != null) {
                cornerRadiusAnimator.setCurrentFraction(fraction)
            } else
            cornerRadiusAnimator.setDuration(300).start()
        }
    }

    /**
     * Queries every activity that handles MAIN with the LAUNCHER category, and returns the class
     * name of the first one whose package matches this app's package, ignoring case; it returns
     * null when none matches. updateBadgeCount calls it twice, once for the badge broadcast and
     * once for its log.
     */
    fun getLauncherActivityName(activity: AppCompatActivity): String? {
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        val pkgManager = activity.applicationContext.getPackageManager()
        val info = pkgManager.queryIntentActivities(intent, 0)
        for (another in info) {
            if (another.activityInfo.applicationInfo.packageName.equals(activity.getPackageName(), ignoreCase = true)) {
                val src = another.activityInfo.name
                return src
            }
        }
        return null
    }

    /**
     * Sets FLAG_TRANSLUCENT_STATUS. Then, when view contains a view with the platform's
     * statusBarBackground id, sets that view's height to the action bar height plus the status bar
     * height, for example 168 + 63 = 231 px, and its colour to white.
     */
    fun applyTranslucentStatusBar(view: View, activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val window = activity.window
            window.setFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            )
            val actionBarHeight: Int = getActionBarHeight(view, activity)
            val statusBarHeight = getStatusBarHeightForActivity(view, activity)

            // set statusBarBackground height
            val statusBarBackground = view.findViewById<View>(android.R.id.statusBarBackground)
            statusBarBackground?.let { statusBarBackground0 ->
                val params =
                    statusBarBackground0.layoutParams
                params?.height = actionBarHeight + statusBarHeight

                statusBarBackground0.setBackgroundColor(Color.WHITE)
            }
        }
    }

    /**
     * From API 23 uses ContextCompat, which applies the context's theme; older versions use the
     * deprecated Resources.getColor without a theme.
     */
    @JvmStatic fun getCompatColor(context: Context, colorId: Int): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.getColor(context, colorId)
        } else {
            return context.resources.getColor(colorId)
        }
    }
// Colour helpers, view geometry, navigation bar sizing, text styling and the YouTube player setup.
    @SuppressLint("DiscouragedApi", "InternalInsetResource")
    fun getNavigationBarHeight(context: Context): Int {
        // Returns 0 when hasSoftKeys finds no difference between the real and usable display size.
        // Otherwise it reads the platform's navigation_bar_height dimension by name, and returns 0
        // when getIdentifier cannot find it.
        val resources = context.resources
        val isNavBarVisible = hasSoftKeysWithResources(resources, context)
        if (!isNavBarVisible) return 0

        val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (resourceId != 0) resources.getDimensionPixelSize(resourceId) else 0
    }

    @SuppressLint("InternalInsetResource", "DiscouragedApi")
    fun getNavigationBarHeightChecked(context: Context): Int {
        // Same result as getNavigationBarHeight, except that the id is tested with > 0 rather than
        // != 0.
        val resources = context.resources
        val isNavBarVisible = hasSoftKeysWithResources(resources, context)
        if (!isNavBarVisible) return 0

        val id = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }

    /**
     * Lets the window draw the system bar backgrounds on Android 6.0 and above
     * and sets the navigation bar color to white.
     *
     * @param window The window on which the navigation bar color should be set.
     */
    fun setNavigationBarWhite(window: Window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
        // window.context must be an AppCompatActivity, or the cast throws. The colour is set on
        // every API level, while the system-bar background flag is added only from API 23.
        window.navigationBarColor = (window.context as AppCompatActivity).getColorCompat(R.color.backgroundWhite)
    }

    /**
     * Builds a ScreenTransition from the popup view, its ConstraintLayout, the player, the window,
     * both constraint sets and the visibility holder, and registers it as the player's fullscreen
     * listener, so it runs when the player enters or leaves fullscreen. The popups call this from
     * onReady, after both constraint sets have been cloned.
     */
    private fun attachPlayerListener(
        playerView: YouTubePlayerView,
        activity: AppCompatActivity,
        permissionState: ViewVisibilityHolder,
        constraintView: View,
        window: Window,
        mainConstraintLayout: ConstraintLayout,
        portraitBtmConstraintSet: ConstraintSet,
        landscapeConstraintSet: ConstraintSet
    ) {
        val listener = ScreenTransition(
            constraintView,
            mainConstraintLayout,
            playerView,
            window,
            landscapeConstraintSet,
            permissionState,
            portraitBtmConstraintSet
        )

        playerView.addFullScreenListener(listener)

    }

    /**
     * Get a Drawable compatible with different API levels.
     */
    fun getDrawableCompat(context: Context, @DrawableRes resId: Int): Drawable? {
        // From API 21, Context.getDrawable applies the context's theme; the older branch uses the
        // deprecated Resources.getDrawable without one. Either way, a missing resource throws
        // Resources.NotFoundException rather than returning null.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            context.getDrawable(resId)
        } else {
            @Suppress("DEPRECATION")
            context.resources.getDrawable(resId)
        }
    }

    /**
     * Multiply alpha by a factor.
     */
    fun multiplyColorAlpha(color: Int, factor: Float): Int {
        // Scales only the alpha channel and keeps the colour: alpha 200 with factor 0.5 gives 100.
        // A factor above 1 can push alpha past 255, and Color.argb keeps only the low byte, so
        // factor 1.5 on alpha 200 gives 300, which is stored as 44.
        val a = Math.round(Color.alpha(color) * factor)
        return Color.argb(a, Color.red(color), Color.green(color), Color.blue(color))
    }

    /**
     * Blends each RGB channel linearly, with ratio as the weight of color2, and truncates toward
     * zero; alpha is dropped, so the result is opaque. Red values of 200 and 100 at ratio 0.25
     * give 200 × 0.75 + 100 × 0.25 = 175. animateStatusBarColor passes the animator's fraction as
     * the ratio.
     */
    fun blendColors(color1: Int, color2: Int, ratio: Float): Int {
        val inverseRatio = 1f - ratio
        val r = (Color.red(color1) * inverseRatio + Color.red(color2) * ratio).toInt()
        val g = (Color.green(color1) * inverseRatio + Color.green(color2) * ratio).toInt()
        val b = (Color.blue(color1) * inverseRatio + Color.blue(color2) * ratio).toInt()
        return Color.rgb(r, g, b)
    }

    /**
     * Converts to HSL and multiplies only the lightness: a lightness of 0.5 becomes 0.7 with
     * factor 1.4 and 0.1 with factor 0.2. Hue and saturation are kept.
     */
    fun scaleColorLightness(color: Int, factor: Float): Int {
        val hsl = FloatArray(3)
        ColorUtils.colorToHSL(color, hsl)
        hsl[2] *= factor
        return ColorUtils.HSLToColor(hsl)
    }

    /**
     * True only when the contrast ratio from ColorUtils exceeds 6, on a scale where 1 means
     * identical colours and 21 means black on white. The second argument passed to
     * calculateContrast, which is this method's foreground, must be opaque or ColorUtils throws.
     */
    fun isHighContrast(background: Int, foreground: Int): Boolean {
        val ratio = ColorUtils.calculateContrast(background, foreground)
        return ratio > 6.0
    }


    /**
     * Leaves target as it is when its contrast with background is above 6. Otherwise it lightens
     * target by 1.4 on a dark background, or cuts its lightness to a fifth on a light one. Dark
     * here means a luminance below 0.65, as decided by isDarkColor.
     */
    fun ensureContrastColor(target: Int, background: Int): Int {
        val isDarkBg = isDarkColor(background)
        return if (!isHighContrast(target, background)) {
            val adjust = if (isDarkBg) 1.4f else 0.2f
            scaleColorLightness(target, adjust)
        } else target
    }


    /**
     * Resolves the colour resource through the text view's own context.
     */
    fun TextView.setTextColorRes(@ColorRes colorRes: Int) {
        setTextColor(context.getColorCompat(colorRes))
    }

    /**
     * Styles the text view first, then applies a Link matching coloredString to the view's current
     * text, so the text must be set before this call. Matches get specialDynamicColor and, when
     * bold is true, the default bold typeface. The Link's own bold flag stays off, so weight comes
     * only from the typeface.
     */
    fun setColoredText(coloredString: String
                       , textView: TextView, specialDynamicColor: Int
                       , fontWeight: FontWeight? = null, bold: Boolean = false) {
        TextStyler(null, fontWeight, textView)
        val typefaceExpl = if (bold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        val colorSpanFirst = com.klinker.android.link_builder.Link(coloredString).apply {
            setBold(false)
            setTypeface(typefaceExpl)
            setTextColor(specialDynamicColor)
        }
        textView.applyLinks(colorSpanFirst)
    }


    /**
     * Blends the window's status bar from its current colour to endingColor in 100 ms.
     * Color.parseColor accepts forms such as #RRGGBB and throws on anything it cannot parse, and
     * context must be an Activity.
     */
    fun showColorMessage(context: Context, endingColor: String) {
        animateStatusBarColor((context as Activity).window, null, Color.parseColor(endingColor), 100)

    }

    /**
     * Returns the view's rectangle on screen from its top-left position and its laid-out size: a
     * 100 x 40 view at (20, 300) gives left 20, top 300, right 120 and bottom 340. Scale and
     * rotation are not applied to the size.
     */
    fun getScreenBounds(sourceView: View): Rect {
        val location = IntArray(2)
        sourceView.getLocationOnScreen(location)
        return Rect(
            location[0], location[1],
            location[0] + sourceView.width, location[1] + sourceView.height
        )
    }

    /**
     * Matches purchaseType against PurchaseType constant names, case-sensitively, and returns the
     * matching localised label; an unknown value returns an empty string.
     */
    fun getPurchaseTypeString(purchaseType: String, context: Context): String {
        LogUtils.logger.log("getPurchaseTypeString : $purchaseType")
        when (purchaseType) {
            PurchaseType.use.name -> return context.getString(R.string.value_purchase_use)
            PurchaseType.cancel_use.name -> return context.getString(R.string.value_purchase_cancel_use)
            PurchaseType.purchase.name -> return context.getString(R.string.value_purchase_purchase)
            PurchaseType.modify.name -> return context.getString(R.string.value_purchase_modify)
            PurchaseType.reserve.name -> return context.getString(R.string.value_purchase_reserve)
            PurchaseType.cancel_reserve.name -> return context.getString(R.string.value_purchase_cancel_reserve)
            else -> {}
        }
        return ""
    }

    /**
     * Fits the image inside maxWidth x maxHeight, keeping its aspect ratio and using filtered
     * scaling. For a 400 x 200 image into 100 x 100, the box ratio 1 is not above 2, so width
     * bounds it and the result is 100 x 50. Into 300 x 100, the box ratio 3 is above 2, so height
     * bounds it and the result is 200 x 100. A non-positive bound returns the original bitmap, and
     * a small image is scaled up.
     */
    fun scaleBitmapToFit(image: Bitmap, maxWidth: Int, maxHeight: Int): Bitmap {
        if (maxWidth <= 0 || maxHeight <= 0) return image

        val aspectRatio = image.width.toFloat() / image.height.toFloat()
        val targetWidth: Int
        val targetHeight: Int

        if (maxWidth.toFloat() / maxHeight > aspectRatio) {
            // Constrained by height
            targetHeight = maxHeight
            targetWidth = (maxHeight * aspectRatio).toInt()
        } else {
            // Constrained by width
            targetWidth = maxWidth
            targetHeight = (maxWidth / aspectRatio).toInt()
        }

        return Bitmap.createScaledBitmap(image, targetWidth, targetHeight, true)
    }


    /**
     * Sums tops up the parent chain until it reaches the view whose parent is the root view: a
     * view at top 20 inside a parent at top 100 directly under the root gives 120. Each parent
     * must be a View, and scroll offsets are not subtracted.
     */
    fun getAbsoluteTop(myView: View): Int {
        if (myView.parent === myView.rootView) return myView.top
        return myView.top + getAbsoluteTop(myView.parent as View)
    }


    /**
     * Shows the permission-denied text as a toast with the LENGTH_LONG default; an exception while
     * getting the string or showing the toast is only logged.
     */
    fun showPermissionDenied(activity: AppCompatActivity) {
        try {

            val message = activity.getString(R.string.permission_deny_desc)
            showToast(message, activity)
        } catch (e: Exception) {
            LogUtils.logger.log("showDenied: Exception : " + e.localizedMessage)
        }
    }

    /**
     * Picks a gradient from getGradientColors2 by text length modulo 9, so a five-character text
     * always gets position 5. The shader runs from the view's top-left to its bottom-right corner
     * using its current width and height, so the view should be laid out first.
     */
    fun applyTextGradient(textView: TextView) {
        val index = textView.text.length % 9
        val colors = getGradientColors2(index)
        textView.paint.shader = android.graphics.LinearGradient(0f, 0f, textView.width.toFloat(), textView.height.toFloat(), colors, null, android.graphics.Shader.TileMode.CLAMP) // left top to right bottom
    }


// This section of the ViewUtils object builds and animates the
// permissions popup and holds a helper that checks for right-to-left text and a
// helper that maps an icon name to its style. It uses these members declared elsewhere in the object:
// fun dpToPx(value: Int, context: Context): Int
// fun openAuthWebLink(context: Context, authWebLink: AuthWebLink)
// fun animateCornerRadius(view: View, from: Float, to: Float)
// fun animateAlphaAndScale(view: View, from: Float, to: Float, flag: Boolean)
// fun setLightStatusFlag(value: Boolean)
// fun performHapticClick(view: View)
// fun showToast(text: String, activity: AppCompatActivity)

    fun showPermissionsPopup(sourceView: View, title: String, subtitle: String, buttonText: String,
                             activity: AppCompatActivity
    ) {

        // Opens the permissions popup from sourceView. The source is tinted, pressed by
        // animateAlphaAndScale and given haptic feedback before the permissionsPopupShowing check,
        // so repeated taps while a popup is open still react. The original tints are saved first,
        // so the cancel and swipe handlers can restore them on a non-ImageView source; an
        // ImageView source gets the helpBG tint instead.
        val lifecycle = activity.lifecycle
        val window = activity.window
        activity.resources.getColor(R.color.colorAccent)
        ContextCompat.getColorStateList(activity, R.color.colorAccent)

        // save source view tint colors
        val tempBgColor = sourceView.backgroundTintList
        val tempFgColor = sourceView.foregroundTintList
        val tempMode = sourceView.backgroundTintMode

        // tint the source view while the popup is open
        when (sourceView) {
            is ImageView -> {
                sourceView.setColorFilter(ContextCompat.getColor(
                    activity, R.color.colorAccent), PorterDuff.Mode.SRC_IN)
                sourceView.backgroundTintList = ContextCompat.getColorStateList(
                    activity, R.color.backgroundBlack)
                sourceView.backgroundTintMode = PorterDuff.Mode.MULTIPLY
            }
            else -> {
                sourceView.backgroundTintMode = PorterDuff.Mode.MULTIPLY
                sourceView.backgroundTintList = ContextCompat.getColorStateList(
                    activity, R.color.dividerColorDark)
            }
        }

        animateAlphaAndScale(sourceView, 1f, 0.95f, false)
        performHapticClick(sourceView)

        if (permissionsPopupShowing) return
        permissionsPopupShowing = true

        val dialog = LayoutInflater.from(activity).inflate(R.layout.popup_permissions, null)

        // buttons and loader of the popup
        val pcButtonLayout: ConstraintLayout = dialog.findViewById(R.id.pcButtonLayout)
        val kakaoBtnLayout: ConstraintLayout = dialog.findViewById(R.id.kakaoBtnLayout)
        val loaderLayout: RoundedRelativeLayout = dialog.findViewById(R.id.loaderLayoutPermission)

        animateCornerRadius(dialog, 32f, 32f)
        dialog.findViewById<TextView>(R.id.poptip_title).apply {
            this.text = title
        }
        dialog.findViewById<TextView>(R.id.poptip_title).apply {
            TextStyler(null, null, this)
        }
        dialog.findViewById<TextView>(R.id.poptip_body_content).apply {
            this.text = subtitle
            TextStyler(null, null, this)
        }
        // Only an exactly empty buttonText hides poptip_button.
        if (buttonText == "")
            dialog.findViewById<TextView>(R.id.poptip_button).visibility = View.GONE

        val metrics = DisplayMetrics()
        @Suppress("DEPRECATION")
        window.windowManager.defaultDisplay.getMetrics(metrics)
        window.setBackgroundDrawableResource(R.drawable.color_gradient)
        val width: Int = metrics.widthPixels
        val height: Int = metrics.heightPixels
        val res: IntArray = IntArray(2)
        sourceView.getLocationOnScreen(res)
        val x1 = res.get(0)
        val y1 = res.get(1)
        val w1 = sourceView.getWidth()
        val h1 = sourceView.getHeight()
        with(dialog) {
            clipToOutline = true
            requestLayout()
            invalidate()
            measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        }
        var w2 = dialog.measuredWidth
        var h2 = dialog.measuredHeight
        // The popup is clamped to five sixths of the screen width and two thirds of its height,
        // the same limits the help popup uses.
        if (w2 > width * 5 / 6) w2 = width * 5 / 6
        if (h2 > height * 2 / 3) h2 = height * 2 / 3
        // Placement starts from the source's centre moved 8 dp left and 8 dp down. At density 3, a
        // 120 px source at x 900 gives x2 = 900 - 24 + 60 = 936.
        var x2 = x1 - dpToPx(8, dialog.context) + w1/2
        var y2 = y1 + dpToPx(8, dialog.context) + h1/2
        val pivotX = (w1/w2).toFloat()
        val pivotY = (h1/h2).toFloat()
        val margin = dpToPx(16, dialog.context)
        var more = dpToPx(8, dialog.context)
        val config = activity.resources.configuration
        // place the popup next to the source view, kept inside the screen margins
        if (config.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            x2 = -width + w2 + margin
        } else {
            x2 = if (x2 <= margin) {
                if (margin + w2 <= width - margin)
                    margin
                else
                    (width - w2) / 2
            } else if (x2 + w2 >= width - margin) {
                x2 = width - margin - w2 - w1 - more
                if (x2 < margin)
                    (width - w2) / 2
                else
                    x2
            } else
                x2
        }
        // A popup that fits between the margins keeps its y. One whose top is in range but whose
        // bottom is not is pulled up to end at the bottom margin. One starting above the top
        // margin whose bottom also overflows is tried 8 dp above the source's top, then centred;
        // one starting above the top margin that otherwise fits keeps its y.
        if (y2 >= margin && y2 + h2 <= height - margin) {
        } else if (y2 >= margin && y2 + h2 > height - margin) {
            y2 = height - margin - h2
        } else if (y2 + h2 > height - margin) {
            y2 = y1 - more
            y2 = if (y2 + h2 > height - margin)
                height/2 - h2/2
            else
                y2
        }
        Logger.log("onEventClick: width: $width, height : $height \t w1: $w1, h1 : $h1")
        Logger.log("onEventClick: x1: $x1, y1 : $y1 \t w1: $w1, h1 : $h1")
        Logger.log("onEventClick: x2: $x2, y2 : $y2 \t w2: $w2, h2 : $h2")

        // Central point
        val centre_x = w1/2 + x1
        val centre_y = h1/2 + y1
        val center_x = w2/2
        val center_y = h2/2

        // Animator Set
        val finalSet = AnimatorSet()
        val animX = ValueAnimator.ofFloat(x1.toFloat(), x2.toFloat())
        val animY = ValueAnimator.ofFloat(y1.toFloat(), y2.toFloat())
        // pivotXA is 1 when the popup ends left of the source and 0 otherwise, and pivotYA is set
        // the same way for upward moves; both are written again on every scale frame.
        val pivotXA = if (x2 < x1) 1f else 0f
        val pivotYA = if (y2 < y1) 1f else 0f
        val scaleX = ValueAnimator.ofFloat(0.1f, 1f)
        val scaleY = ValueAnimator.ofFloat(0.1f, 1f)
        scaleX.addUpdateListener(ValueAnimator.AnimatorUpdateListener { update ->
            dialog.scaleX = update.animatedValue as Float
            dialog.pivotX = pivotXA
        })
        scaleY.addUpdateListener(ValueAnimator.AnimatorUpdateListener { update ->
            dialog.scaleY = update.animatedValue as Float
            dialog.pivotY = pivotYA
        })
        animX.addUpdateListener(ValueAnimator.AnimatorUpdateListener { update ->
            dialog.translationX = update.animatedValue as Float
        })
        animY.addUpdateListener(ValueAnimator.AnimatorUpdateListener { update ->
            dialog.translationY = update.animatedValue as Float
        })

        // Fade in animation
        ObjectAnimator.ofFloat(dialog, "alpha", 0.9f, 1.0f)

        finalSet.playTogether(animX, animY, scaleX, scaleY)
        finalSet.interpolator = OvershootInterpolator()
        finalSet.duration = 300L
        finalSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                dialog.pivotX = 0.5f
                dialog.pivotY = 0.5f
                lightStatusFlag = false
            }
        })
        finalSet.start()

        // PopupAnimator starts from the source's centre, with w1 / w2 and h1 / h2 as its scale
        // arguments. The popup is built and shown at once, before the two database reads below, so
        // their results fill in the buttons after the popup is visible.
        val popup = PopupAnimator(activity).apply {
            setView(dialog)
            setStartPosition(centre_x.toFloat(), centre_y.toFloat(), pivotX, pivotY)
            setFlingVelocity(0.02f)
            setOnCancelListener(object : ViewClickListener {
                override fun onClick(view: View) {
                    permissionsPopupShowing = false
                    if (sourceView is ImageView) {
                        (sourceView as ImageView).colorFilter = null
                        (sourceView as ImageView).backgroundTintList =
                            ContextCompat.getColorStateList(activity, R.color.helpBG)
                        (sourceView as ImageView).backgroundTintMode = PorterDuff.Mode.MULTIPLY
                    } else {
                        sourceView.backgroundTintMode = tempMode
                        sourceView.backgroundTintList = tempBgColor
                        sourceView.foregroundTintList = tempFgColor
                    }
                    animateAlphaAndScale(sourceView, 0.95f, 1f, true)
                }
            })
            setOnSwipeDismissListener(object : ViewDirectionListener {
                override fun onSwipe(view: View, direction: SwipeDirection) {
                    permissionsPopupShowing = false
                    if (sourceView is ImageView) {
                        (sourceView as ImageView).colorFilter = null
                        (sourceView as ImageView).backgroundTintList =
                            ContextCompat.getColorStateList(activity, R.color.helpBG)
                        (sourceView as ImageView).backgroundTintMode = PorterDuff.Mode.MULTIPLY
                    } else {
                        sourceView.backgroundTintMode = tempMode
                        sourceView.backgroundTintList = tempBgColor
                        sourceView.foregroundTintList = tempFgColor
                    }
                    animateAlphaAndScale(sourceView, 0.95f, 1f, true)
                }
            })
        }.build(false)
        popup.show(activity)

        // Reads pc_version_guide_auth_link once from the system settings reference, and
        // keepSynced(true) keeps that path cached and current on the device. If the value exists,
        // the PC button shows its title; a tap clears the flag, dismisses the popup and opens the
        // link. A missing value shows a toast and hides the button, a cancelled read hides it
        // silently, and a null reference skips all of this.
        DataService().systemSettingRef()?.child("pc_version_guide_auth_link")?.apply {
            keepSynced(true)
            addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onCancelled(error: DatabaseError) {
                    pcButtonLayout.visibility = View.GONE
                    return
                }

                override fun onDataChange(snapshot: DataSnapshot) {
                    var authWebLink = AuthWebLink()
                    if (snapshot.exists()) {
                        pcButtonLayout.visibility = View.VISIBLE
                        // FireModelConverter.fromSnapshot must return a value here, or the !!
                        // throws inside the database callback.
                        FireModelConverter.fromSnapshot(snapshot, AuthWebLink::class.java)!!.let {
                            authWebLink = it as AuthWebLink
                            Logger.log("employeePermissionPopup : get PC Version : ${authWebLink.title}")
                            dialog.findViewById<ConstraintLayout>(R.id.pcButtonLayout)
                                .findViewById<TextView>(R.id.title_pc).apply {
                                    text = authWebLink.title
                                }
                            dialog.findViewById<ConstraintLayout>(R.id.pcButtonLayout)
                                .findViewById<TextView>(R.id.title_pc).apply {
                                    TextStyler(null, null, this)
                                }
                            pcButtonLayout.setSafeOnClickListener { view ->
                                performHapticClick(view)
                                permissionsPopupShowing = false
                                popup.dismiss()
                                Logger.log("employeePermissionPopup : get PC Version : ${authWebLink.title} -> CLICKED!")
                                if (activity != null) {
                                    Logger.log("employeePermissionPopup : get PC Version : ${authWebLink.title} -> CLICKED! -> openAuthWebLink!")
                                    openAuthWebLink(activity, authWebLink)
                                }
                            }
                        }
                    } else {
                        Logger.log("employeePermissionPopup : get PC Version : snapshot doesn't exist :(")
                        if (activity != null) {
                            showToast("Data loading failed", activity)
                        }
                        pcButtonLayout.visibility = View.GONE
                    }
                }
            })
        }

        // A second system setting is read once in the same way, and its result goes to a listener
        // that holds the button layout, the loader layout, the activity and the popup.
        DataService().systemSettingRef()?.child("is_enable_paid_feature_guide_via_kko")?.apply {
            keepSynced(true)
            addListenerForSingleValueEvent(KakaoStatusListener(kakaoBtnLayout, activity, loaderLayout, popup))
        }
    }

    /**
     * Only the first character decides: a string that opens with a digit or a Latin letter returns
     * false even if the rest is right-to-left, and null or empty text returns false.
     */
    fun isRtlText(text: String): Boolean {
        if (TextUtils.isEmpty(text)) {
            return false
        }
        val ch = text[0]
        // Hebrew and Arabic Unicode blocks
        return ch.code in 1424..1791
    }

    /**
     * Maps the same names as getActionItemIconStyle to MessageKind values; unknown names,
     * including message, map to MESSAGE.
     */
    fun toIconStyle(actionItemIconStyle: String): MessageKind {
        return  when (actionItemIconStyle) {
            "welcome" -> MessageKind.WELCOME
            "happy" -> MessageKind.HAPPY
            "angry" -> MessageKind.ANGRY
            "history" -> MessageKind.HISTORY
            "gift" -> MessageKind.GIFT
            else -> MessageKind.MESSAGE
        }
    }
/**
 * Valid when the trimmed text is not empty and matches Patterns.EMAIL_ADDRESS. Otherwise the
 * layout shows the verify-email error, false is returned, and a Handler on the calling thread's
 * looper clears the error after one second. With a null inputLayout the method simply returns
 * false.
 */
fun validateEmailInput(textInput: TextInputEditText, inputLayout: TextInputLayout?): Boolean {
    val email = textInput.text.toString().trim()
    return when {
        email.isNotEmpty() && (Patterns.EMAIL_ADDRESS.matcher(email).matches() || textInput.text.isNullOrEmpty()) -> {
            true
        }
        else -> {
            inputLayout?.error = textInput.context.getString(R.string.msg_Verify_email_type)
            Handler().postDelayed({ inputLayout?.error = "" }, 1000)
            false
        }
    }
}

// Get Display Size
/**
 * @param c used to extract the apps window service and get a point value representing the current screens height in pixels.
 * @return the screen height in pixels as an int.
 */
fun getScreenHeight(c: Context): Int {
    // Display.getSize gives the height usable by the app, which can leave out system decorations
    // such as the navigation bar; getRealMetrics, used in hasSoftKeys, gives the full height.
    val wm = c
        .getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val display = wm.defaultDisplay
    val size = Point()
    display.getSize(size)
    return size.y
}

/**
 * Width counterpart of getScreenHeight, with the same usable-area rule.
 */
fun getScreenWidth(c: Context): Int {
    val wm = c
        .getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val display = wm.defaultDisplay
    val size = Point()
    display.getSize(size)
    return size.x
}

/**
 * Hiding slides the view up by its measured height while fading it out, then sets GONE. Showing
 * sets VISIBLE, places the view one measured height above its spot at alpha 0, and slides it down
 * while fading in. Both use the view's animate(), which starts by itself on the next frame. An
 * unmeasured view has a measured height of 0 and only fades.
 */
fun animateViewVisibility(view: View, show: Boolean) {
    if (!show) {
        view.apply {
            pivotY = 0f
            clipBounds
            animate().translationYBy(-1 * measuredHeight.toFloat())
                .alpha(0f)
                .setInterpolator(com.daasuu.ei.EasingInterpolator(com.daasuu.ei.Ease.QUAD_IN_OUT))
                .withEndAction {
                    visibility = View.GONE
                }
        }
    } else {
        view.apply {
            visibility = View.VISIBLE
            translationY = -1 * measuredHeight.toFloat()
            alpha = 0f
            pivotY = 0f
            animate().translationYBy(measuredHeight.toFloat())
                .alpha(1f)
                .withStartAction {}
                .withEndAction {}
                .setListener(null)
        }
    }
}

/**
 * After 100 ms, shows a help popup anchored to view, with the activity as context and window, no
 * button and no video; a null view shows nothing. The Handler is bound to the calling thread's
 * looper.
 */
fun showDelayedDialog(view: View?, titleString: String, bodyString: String, activity: AppCompatActivity) {
    Handler().postDelayed({ if (view != null) showHelpPopup(view, titleString, bodyString, "", activity, activity.window, activity, activity.lifecycle, "") }, 100)
}

/**
 * Uses the same validity rule as validateEmailInput, but an invalid entry opens a delayed help
 * popup on the field instead of setting a layout error.
 */
fun checkEmailOrShowError(textInput: TextInputEditText, activity: AppCompatActivity) = when {
    textInput.text.toString().trim().isNotEmpty() && (Patterns.EMAIL_ADDRESS.matcher(textInput.text.toString().trim()).matches() || textInput.text.isNullOrEmpty()) -> {
        true
    }
    else -> {
        showDelayedDialog(textInput, activity.getString(R.string.msg_Please_check), textInput.context.getString(R.string.msg_Verify_email_type), activity)
        false
    }
}

/**
 * Reveals or hides targetView with a circle centred on sourceView's centre. The centre comes from
 * sourceView.x and y, which are relative to sourceView's parent, and is used as a position inside
 * targetView. Showing grows the radius from the source's width to the target's width, and hiding
 * shrinks it back and sets GONE at the end. Exceptions raised while building or starting the
 * animation are only logged.
 */
fun circleReveal(targetView: View, sourceView: View, dispatcher: Int, isClicked: Boolean, isShow: Boolean) {

    val sourceWidth = sourceView.width
    val targetWidth = targetView.width
    val cx = (sourceView.x + sourceView.width / 2).toInt()
    val cy = (sourceView.y + sourceView.height / 2).toInt()
    val finalRadius = targetView.height / 2

    try {
        val anim: Animator = if (isShow) {
            targetView.visibility = View.VISIBLE
            ViewAnimationUtils.createCircularReveal(targetView, cx, cy, sourceWidth.toFloat(), targetWidth.toFloat()) // targetWidth
        } else {
            ViewAnimationUtils.createCircularReveal(targetView, cx, cy, targetWidth.toFloat(), sourceWidth.toFloat())
        }

        // make the view invisible when the animation is done

        anim.duration = 300
        anim.interpolator = androidx.interpolator.view.animation.FastOutSlowInInterpolator()

        anim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                if (!isShow) {
                    targetView.visibility = View.GONE
                }
            }
        })
        anim.start()
    } catch (e: Exception) {
        Logger.log("commons : circleReveal EXCEPTION : ${e.localizedMessage}")
    }
}

/**
 * Asks for storage read and write permission through the runtime-permission library. On grant, it
 * draws targetView into a bitmap, saves it as fileName under subFilePath on external storage, and
 * reports SUCCESS or FAILED. A zero-size target produces no bitmap and no callback. A declined
 * request shows a toast and never calls commonCallback.
 */
fun captureScreenshot(activity: AppCompatActivity, targetView: View, sourceView: View?, subFilePath: String, fileName: String, commonCallback: ResultCallback) {
    val context = targetView.context
    Logger.log("getScreenshot Started ")

    val permissionsArray = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    activity.askPermission(*permissionsArray) {
        val bitmap = takeScreeshot(activity, targetView, sourceView)

        if (bitmap != null) {
            if (saveScreenshot(subFilePath, fileName, bitmap)) {
                commonCallback.onResult(true, ActionCallback.ActionResults.SUCCESS)
            } else {
                commonCallback.onResult(false, ActionCallback.ActionResults.FAILED)
            }
        }
    }.onDeclined {
        showToast(activity.getString(R.string.msg_No_External_Storage_permission), activity)
    }
}

/**
 * Returns null for a view that has no size yet. Otherwise it draws the view as it is now, so the
 * view must already be laid out.
 */
fun takeScreeshot(activity: AppCompatActivity, targetView: View, sourceView: View?): Bitmap? {
    if (targetView.width == 0 || targetView.height == 0) return null
    val bitmap = Bitmap.createBitmap(targetView.width, targetView.height, Bitmap.Config.ARGB_8888)
    targetView.draw(Canvas(bitmap))
    return bitmap
}

/**
 * Creates subFilePath under the external storage root, writes the bitmap as PNG and closes the
 * stream through use. The quality value 100 is ignored because PNG is lossless. The result is
 * compress's own true or false. An IOException, for example when the directory could not be made,
 * gives false, and other exceptions pass to the caller.
 */
fun saveScreenshot(subFilePath: String, fileName: String, bitmap: Bitmap): Boolean = try {
    val dir = File(Environment.getExternalStorageDirectory(), subFilePath).apply { mkdirs() }
    FileOutputStream(File(dir, fileName)).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
} catch (e: IOException) {
    Logger.log("saveScreenshot : ${e.localizedMessage}")
    false
}

/**
 * true calls toggleSoftInput with SHOW_FORCED, which flips the keyboard's state rather than only
 * showing it, so a keyboard already open would close. false hides the keyboard through
 * sourceView's window token.
 */
fun toggleKeyboard(show: Boolean, sourceView: View) {

    val inputMethodManager = sourceView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    when (show) {

        true -> {
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
        }
        else -> {

            inputMethodManager.hideSoftInputFromWindow(sourceView.windowToken, 0)
        }
    } // end of when
} // end of toggle key mboard

/**
 * Paints the status bar colorPrimaryDark from API 23 up; older versions are left alone.
 */
fun setStatusBarPrimaryColor(activity: Activity) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        activity.window.statusBarColor = ContextCompat.getColor(activity, R.color.colorPrimaryDark)
    }
}

/**
 * Measures the navigation bar as the real display height minus the usable height, for example 2340
 * - 2214 = 126 px. A bar on the side in landscape changes only the width, so it gives 0 here, as
 * do API levels below 17.
 */
private fun getNavigationBarHeight(window: Window): Int {
    var navigationBarHeight = 0

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        val metrics = DisplayMetrics()

        window.windowManager.defaultDisplay.getMetrics(metrics)
        val usableHeight = metrics.heightPixels
        window.windowManager.defaultDisplay.getRealMetrics(metrics)
        val realHeight = metrics.heightPixels

        if (realHeight > usableHeight) {
            navigationBarHeight = realHeight - usableHeight
        }
    }

    return navigationBarHeight
}

/**
 * Sets the snackbar text size from the list_2ndtext dimension. The dimension's pixels are turned
 * into sp because TextView.textSize is set in sp: 42 px at scaledDensity 3 becomes 14 sp and draws
 * at 42 px again. pxToSp rounds, so a pixel value that the scale does not divide evenly can move
 * by up to half an sp.
 */
fun showSnackbar(event: String, parentView: View, duration: Int = Snackbar.LENGTH_SHORT) {
    val snackbar: Snackbar = Snackbar.make(parentView, event, duration)
    if (!snackbar.isShown) {
        val sbView: View = snackbar.view
        val sbText = sbView.findViewById<View>(R.id.snackbar_text) as TextView
        sbText.textSize = pxToSp(parentView.context, parentView.context.resources.getDimension(R.dimen.list_2ndtext).toInt()).toFloat()
        snackbar.show()
    }
}

/**
 * The same snackbar with its text in textColor; a non-null backgroundColor replaces the default
 * background, and isLong shows it for Snackbar.LENGTH_LONG instead of LENGTH_SHORT.
 */
fun showSnackbar(event: String, parentView: View, textColor: Int, backgroundColor: Int?, isLong: Boolean) {
    val snackbar: Snackbar = Snackbar.make(parentView, event, if (isLong) Snackbar.LENGTH_LONG else Snackbar.LENGTH_SHORT)
    if (!snackbar.isShown) {
        val sbView: View = snackbar.view
        backgroundColor?.let { sbView.setBackgroundColor(it) }
        val sbText = sbView.findViewById<View>(R.id.snackbar_text) as TextView
        sbText.setTextColor(textColor)
        // The text size follows the same px-to-sp rule as the overload above.
        sbText.textSize = pxToSp(parentView.context, parentView.context.resources.getDimension(R.dimen.list_2ndtext).toInt()).toFloat()
        snackbar.show()
    }
}

/**
 * Acts only from API 23 and only when SalonMainActivity.isDarkTheme is true. The xor toggles the
 * light-status flag, clearing it when set and setting it when clear, so two calls restore the
 * original flags. shouldBlack true paints the bar alwaysBlack; false or null uses
 * statusBarBackgroundOverlay.
 */
fun clearStatusBar(activity: Activity, shouldBlack: Boolean?) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        if (SalonMainActivity.isDarkTheme(activity)) {
            var flags = activity.window.decorView.systemUiVisibility
            Logger.log("clearStatusBar : flags (current) :${flags}")

            flags = flags xor View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            Logger.log("clearStatusBar : flags :${flags}")

            activity.window.decorView.systemUiVisibility = flags

            val colorUItoUse = activity.getCompatColor(R.color.statusBarBackgroundOverlay)
            activity.window.statusBarColor = if (shouldBlack == true) activity.getCompatColor(R.color.alwaysBlack) else colorUItoUse
        }
    }
}

/**
 * Maps the three sound types to raw resources; every other RewardType gives 0, which is not a
 * valid resource id.
 */
fun getSoundResId(type: RewardType): Int {
    return when (type) {

        RewardType.RECEIPT_CHOP -> {
            R.raw.receipt_chop
        }
        RewardType.RECEIPT -> {
            R.raw.receipt_print
        }
        RewardType.COIN -> {
            R.raw.coin
        }
        else -> {
            0
        }
    }
}

/**
 * Forwards to the top-level showToast(Context, CharSequence), which ends in Context.showToast with
 * its LENGTH_LONG default.
 */
fun showToast(event: String, activity: AppCompatActivity) {
    showToast(activity, event)
}

/**
 * Blends from startColor, or from the bar's current colour when startColor is null, to endColor,
 * using the animator's interpolated fraction as the blend ratio; the colour is written only from
 * API 21. With a duration the animation runs. Without one, a given alpha only moves the animator
 * to that fraction, which applies one blended colour through the update listener. With neither,
 * nothing changes. The blend drops alpha, so the bar ends opaque.
 */
fun animateStatusBarColor(window: Window, startColor: Int?, endColor: Int, duration: Long? = null, alpha: Float? = null) {
    var sColor = window.statusBarColor
    if (startColor != null) sColor = startColor
    val valueAnimator = ValueAnimator.ofFloat(0f, 1f)
    valueAnimator.addUpdateListener {
        val progess = it.animatedFraction
        val blended = blendColors(sColor, endColor, progess)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = blended
            if (progess == 100F) {
                setLightStatusBar(window.context as AppCompatActivity)
            }
        }
    }
    duration?.let { valueAnimator.setDuration(it).start() } ?: kotlin.run { alpha?.let { valueAnimator.setCurrentFraction(it) } }
}

/**
 * Follows the same timing rules as animateStatusBarColor, but each frame also paints view's
 * background with the blended colour and, when alpha is given, sets view's alpha to it.
 */
fun animateStatusBarAndView(window: Window, view: View, startColor: Int?, endColor: Int, duration: Long? = null, alpha: Float? = null) {
    var sColor = window.statusBarColor
    if (startColor != null) sColor = startColor
    val valueAnimator = ValueAnimator.ofFloat(0f, 1f)
    valueAnimator.addUpdateListener {
        val progess = it.animatedFraction
        val blended = blendColors(sColor, endColor, progess)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = blended
            view.setBackgroundColor(blended)
            alpha?.let { a -> view.alpha = a }

            if (progess == 100F) {
                setLightStatusBar(window.context as AppCompatActivity)
            } else if (progess == 0F) {
                clearStatusBar(window.context as AppCompatActivity, true)
            }
        }
    }
    duration?.let { valueAnimator.setDuration(it).start() } ?: kotlin.run { alpha?.let { valueAnimator.setCurrentFraction(it) } }
}

/**
 * Looks up the platform's status_bar_height dimension by name and returns 0 when the resource is
 * not found. The value is the configured size, whether or not a status bar is showing.
 */
fun getStatusBarHeight(context: Context): Int {
    var result = 0
    val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
    if (resourceId > 0) {
        result = context.resources.getDimensionPixelSize(resourceId)
    }
    return result
}

/**
 * Same lookup as getStatusBarHeight, through the activity's resources; applyTranslucentStatusBar
 * uses it.
 */
fun getStatusBarHeightForActivity(view: View, activity: Activity): Int {
    var result = 0
    val resourceId = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
    if (resourceId > 0) {
        result = activity.resources.getDimensionPixelSize(resourceId)
    }
    return result
}

/**
 * Every visibility change is posted to the view, so it lands after the current message, and code
 * that reads visibility right after the call still sees the old value. The animated form runs an
 * empty pleaseanimate block for 300 ms when showing and 500 ms when hiding, and changes visibility
 * from its start and end actions. When showing, a GONE view is made VISIBLE at the start, so it
 * takes up space during the animation.
 */
fun setViewVisibilityAnimated(targetView: View, makeVisible: Boolean, animate: Boolean) {
    if (makeVisible) {
        targetView.apply {
            if (animate) {
                val animation = com.github.florent37.kotlin.pleaseanimate.please(300L, AccelerateDecelerateInterpolator()) {
                    animate(targetView).toBe{ }
                }
                animation.start()
                animation.withStartAction {
                    if (targetView.visibility == View.GONE) targetView.visibility = View.VISIBLE
                }
                animation.withEndAction {
                    targetView.post { targetView.visibility = View.VISIBLE }
                }
            } else {
                run { post { targetView.visibility = View.VISIBLE } }
            }
        } // end of set visibility
    } else {
        targetView.apply {
            if (animate) {

                val animation = com.github.florent37.kotlin.pleaseanimate.please(500L, AccelerateDecelerateInterpolator()) {
                    animate(targetView).toBe{ }
                }
                animation.start()
                animation.withEndAction {
                    targetView.post { targetView.visibility = View.GONE }
                }

            } else {
                run { post { targetView.visibility = View.GONE } }
            }
        }
    }
}
/**
 * Uses COMPLEX_UNIT_SP, so the user's font scale is included, and truncates: 14 sp at
 * scaledDensity 3.3 is 46.2 and returns 46.
 */
@JvmStatic fun spToPx(sp: Int, context: Context): Int {
    val r = context.resources
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp.toFloat(), r.displayMetrics).toInt()
}


/**
 * Pattern.LITERAL makes filterString match as plain text, so characters such as + or ( need no
 * escaping: in "a+b and a+b", the filter "a+b" colours both occurrences. Each match gets its own
 * span object, since setting one span again would only move it. The view's whole text is replaced
 * with the spanned copy of wholeString.
 */
@JvmStatic fun highlightText(targetTextView: TextView, wholeString: String, filterString: String, colorRes: Int) {
    val spannableString = SpannableStringBuilder(wholeString)
    val p = Pattern.compile(filterString, Pattern.LITERAL)
    val m = p.matcher(wholeString)
    while (m.find()) {
        val span = ForegroundColorSpan(
            ContextCompat.getColor(targetTextView.context, colorRes)
        )
        spannableString.setSpan(span, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    targetTextView.text = spannableString
}

/**
 * Looks the string resource up by name in the app's package. getIdentifier gives 0 for an unknown
 * or null name, and getString(0) then throws Resources.NotFoundException.
 */
fun getStringByName(context: Context, name: String?): String {
    val r = context.resources
    val resId = r.getIdentifier(name, "string", context.packageName)
    val str = r.getString(resId)
    return str
}

/**
 * Starts from the current instant in the default time zone, zeroes the time fields and then sets
 * the date, so the result is midnight of the LocalDate in the default zone.
 */
fun org.threeten.bp.LocalDate.toCalendar(): Calendar {
    val cal = Calendar.getInstance()
    cal.resetTimeFields()
    cal.timeZone
    // Calendar months are zero-based, hence the minus one on monthValue.
    cal.set(year, monthValue - 1, dayOfMonth)
    return cal
}

/**
 * Does nothing for a null toolbar. The toolbar's first child must be a ConstraintLayout or the
 * cast throws, and only that layout's direct children are tinted. With primaryColor, the
 * background is set outside two-pane mode, and title, subtitle and icons take iconColor adjusted
 * by ensureContrastColor, with icons drawn using SRC_ATOP. Without primaryColor, icons are
 * multiplied by iconColor as given.
 */
fun tintToolbar(toolbar: Toolbar?, primaryColor: Int?, iconColor: Int, activity: AppCompatActivity) {
    if (toolbar == null) return

    if (primaryColor != null && !SalonMainActivity.inTwoPaneMode(activity)) {
        toolbar.setBackgroundColor(primaryColor)
    }

    val constraintLayout = toolbar.getChildAt(0) as ConstraintLayout

    if (primaryColor != null) toolbar.setTitleTextColor(ensureContrastColor(iconColor, primaryColor))
    if (primaryColor != null) toolbar.setSubtitleTextColor(ensureContrastColor(iconColor, primaryColor))
    val colorFilter = if (primaryColor != null)
        PorterDuffColorFilter(ensureContrastColor(iconColor, primaryColor), PorterDuff.Mode.SRC_ATOP)
    else
        PorterDuffColorFilter(iconColor, PorterDuff.Mode.MULTIPLY)
    for (viewIndex in 0 until constraintLayout.childCount) {
        val currentView = constraintLayout.getChildAt(viewIndex)
        // description of the child view; built but not logged
        val viewDescription = "view: $viewIndex ${currentView.javaClass}"

        if (currentView is ImageButton) {
            currentView.drawable.setColorFilter(colorFilter)
        }

        if (currentView is ImageView) {
            currentView.drawable.setColorFilter(colorFilter)
        }

        if (currentView is ActionMenuView) {
            for (menuItemIndex in 0 until currentView.childCount) {
                val currentMenuItem = currentView.getChildAt(menuItemIndex)
                if (currentMenuItem is ActionMenuItemView) {
                    val menuItemDescription = "view (actionmenuitemviwe): $viewIndex"
                    val compoundDrawables = currentMenuItem.compoundDrawables
                    for (drawableIndex in compoundDrawables.indices) {
                        if (compoundDrawables[drawableIndex] != null) {
                            val i = drawableIndex
                            // Menu item icons are tinted on a post, after the menu view has laid
                            // them out, and are read again by index at that time.
                            currentMenuItem.post {
                                currentMenuItem.compoundDrawables[i].setColorFilter(colorFilter)
                            }
                        }
                    }
                }
            }
        }
    }
    // The overflow icon is wrapped and mutated before it is tinted, so the change does not reach
    // other users of the same drawable.
    var overflowIcon = toolbar.overflowIcon
    if (overflowIcon != null) {
        overflowIcon = DrawableCompat.wrap(overflowIcon)
        DrawableCompat.setTint(overflowIcon.mutate(), iconColor)
        overflowIcon.setColorFilter(colorFilter)
        toolbar.overflowIcon = overflowIcon
    }
}

/**
 * Copies Build fields into a new SystemInfo, logs them and returns it. versionName ends as the
 * name of the Build.VERSION_CODES constant whose value equals SDK_INT, found by reflection; on API
 * 29 that is Q. If several constants share the value, the last one in field order wins, and with
 * no match versionName stays empty.
 */
fun getSystemInfo(activity: AppCompatActivity): SystemInfo {

    val currentApiVersion = Build.VERSION.SDK_INT

    val s = SystemInfo()

    s.manufacturer_value = Build.MANUFACTURER
    s.brand_value = Build.BRAND
    s.model_value = Build.MODEL
    s.board_value = Build.BOARD
    s.hardware_value = Build.HARDWARE
    s.screenResolution_value = "${getScreenWidth(activity)} * ${getScreenHeight(activity)} Pixels"
    s.bootLoader_value = Build.BOOTLOADER


    s.user_value = Build.USER
    s.host_value = Build.HOST

    s.version = Build.VERSION.RELEASE
    s.versionName = ""
    s.API_level = currentApiVersion.toString() + ""
    s.build_ID = Build.ID
    s.build_Time = Build.TIME.toString() + ""
    s.fingerprint = Build.FINGERPRINT


    for (field in Build.VERSION_CODES::class.java.fields) {
        val fieldName = field.name
        var fieldValue = -1

        try {
            // For static fields, reflection ignores the instance argument, so the new Any() is
            // never read.
            fieldValue = field.getInt(Any())
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }

        if (fieldValue == currentApiVersion) {
            s.versionName = fieldName
        }
    }

    LogUtils.logger.log("-----------------------------------------------------------")
    LogUtils.logger.log("getSystemInfo ()")
    LogUtils.logger.log("Manufacturer_value \t${s.manufacturer_value}")
    LogUtils.logger.log("Brand_value \t${s.brand_value}")
    LogUtils.logger.log("Model_value \t${s.model_value}")
    LogUtils.logger.log("Board_value \t${s.board_value}")
    LogUtils.logger.log("Hardware_value \t${s.hardware_value}")
    LogUtils.logger.log("BootLoader_value \t${s.bootLoader_value}")

    LogUtils.logger.log("User_value \t${s.user_value}")
    LogUtils.logger.log("Host_value \t${s.host_value}")

    LogUtils.logger.log("Version \t${s.versionName} (${s.version})")
    LogUtils.logger.log("API_level \t${s.API_level}")
    LogUtils.logger.log("Build_ID \t${s.build_ID}")
    LogUtils.logger.log("Build_Time \t${s.build_Time}")
    LogUtils.logger.log("Fingerprint \t${s.fingerprint}")

    LogUtils.logger.log("-----------------------------------------------------------")

    return s
}

/**
 * Formats a timestamp in a sortable pattern that uses underscores between its parts, so the result
 * can be used in a file name.
 */
fun formatFileTimestamp(timestamp: Double): String {
    return TimestampFormatter().formatTimestamp(timestamp, "yyyy_MM_dd_HH_mm_ss")
}

/**
 * Truncates dp to an Int before converting, so 1.5 dp is treated as 1 dp: at density 3 it returns
 * 3.0, not 4.5.
 */
fun scaleDpToPx(dp: Float, context: Context): Float {
    return dpToPx(dp.toInt(), context).toFloat()
}

/**
 * Chooses the 24-hour H:mm form or the 12-hour a h:mm form from the user's system clock setting;
 * the day is not zero-padded.
 */
fun getDateTimePattern(activity: AppCompatActivity): String {
    if (DateFormat.is24HourFormat(activity)) {
        return "yyyy.MM.d. EEE H:mm"
    } else {
        return "yyyy.MM.d. EEE a h:mm"
    }
}

/**
 * Uses a dashed date with an hour that is not zero-padded, in 24-hour form whatever the device
 * setting.
 */
fun formatDateTimeDashed(timestamp: Double): String {
    return TimestampFormatter().formatTimestamp(timestamp, "yyyy-MM-dd H:mm")
}

/**
 * Formats amount with the default locale's currency format, but in the salon's currency_code, or
 * in the default locale's currency when that code is empty. The fraction digits follow the
 * currency, so KRW shows none and USD shows two. When the currency symbol is ₩ and the device
 * language is ko, every ₩ is removed and 원 is appended.
 */
@JvmStatic fun formatCurrency(amount: Double): String {

    val locale = Locale("ko", "KR")
    val salon = getCurrentSalon()
    var fmt = NumberFormat.getCurrencyInstance()
    val currencyCode = if (salon.currency_code.isNullOrEmpty()) Currency.getInstance(Locale.getDefault())
        .currencyCode else salon.currency_code

    var currency = Currency.getInstance(currencyCode)
    fmt.currency = currency

    fmt.minimumFractionDigits = currency.defaultFractionDigits
    var formatted = fmt.format(amount)

    // For example, if the formatter gives ₩12,000, the result is 12,000원.
    if (currency.symbol == "₩" && getDeviceLanguageCode2() == "ko") {
        formatted = formatted.replace("₩".toRegex(), "") + "원"
    }
    return formatted
}

/**
 * Long counterpart of getDateTimePattern, with the month abbreviation MMM and the full weekday
 * name EEEE.
 */
fun getLongDateTimePattern(activity: AppCompatActivity, omitSeconds: Boolean = false): String {
    if (DateFormat.is24HourFormat(activity)) {
        return "yyyy.MMM.d. EEEE H:mm"
    } else {
        return "yyyy.MMM.d. EEEE a h:mm"
    }

}

fun formatDateWithPattern(timestamp: Double, format: String): String {
    return TimestampFormatter().formatTimestamp(timestamp, format)
}

/**
 * Splits on underscores and builds a Locale from the first two parts: "en_US" gives en-US, and an
 * empty string gives ko-KR. The input needs both a language and a country, since parts[1] is read
 * without a check, and in "en_US_POSIX" the third part is dropped.
 */
fun getLocaleFromString(language_country: String)
        : Locale {
    val locale = Locale("ko", "KR")
    val parts =
        if (language_country != "") language_country.split("_".toRegex()).dropLastWhile({ it.isEmpty() })
            .toTypedArray() else listOf("ko", "KR").toTypedArray()


    return Locale(parts[0], parts[1])
}

/**
 * With either argument null, applies plain grayscale through zero saturation. Otherwise a fixed
 * matrix mixes red, green and blue into each channel with near-equal weights and adds 0.26 of the
 * source alpha. An opaque black pixel therefore comes out with about 66 in each channel.
 */
fun applyGrayscaleFilter(view: ImageView, filterType: Int?, filterColor: Int?) {


    if (filterType == null || filterColor == null) {


        val matrix = ColorMatrix()
        matrix.setSaturation(0f)
        val filter = ColorMatrixColorFilter(matrix)
        view.colorFilter = filter
    } else {

        val tempColorMatrix = floatArrayOf(
            0.32f, 0.32f, 0.31f, 0.26f, 0f,
            0.3f, 0.31f, 0.3f, 0.26f, 0f,
            0.3f, 0.3f, 0.31f, 0.26f, 0f,
            0f, 0f, 0f, 1f, 0f
        )
        val finalColorMatrix = ColorMatrix()
        finalColorMatrix.set(tempColorMatrix)

        val filter = ColorMatrixColorFilter(finalColorMatrix)
        // the hue rotation matrix is built but not combined into the filter
        val hueMatrix = ColorMatrix()
        hueMatrix.setRotate(0, 182f)
        view.colorFilter = filter


    }
}

/**
 * Returns the current salon, or a new empty Salon on each call when none is set, so changes made
 * to that fallback are not kept anywhere.
 */
@JvmStatic fun getCurrentSalon(): Salon =
    App.salonPair.salon ?: run {
        LogUtils.logger.log("CURRENTSALON() : NULL")
        Salon()
    }

/**
 * Adds the drag event's position within item, rounded, to the top-left of item's visible rect in
 * root-view coordinates. An event at (10.6, 4.2) over an item whose visible rect starts at (100,
 * 500) gives (111, 504).
 */
fun getDropPoint(item: View, event: DragEvent): Point {
    val rect = Rect()
    item.getGlobalVisibleRect(rect)
    return Point(rect.left + Math.round(event.x), rect.top + Math.round(event.y))
}

fun performHapticClick(view: View) {
    view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
}

/**
 * Turns clipChildren off on v, when v is a ViewGroup, and on every ancestor that is a View, so
 * children can draw past all of these parents. The walk stops at the first view whose parent is
 * not a View, such as the root under the window, and a view with no parent is left unchanged.
 */
fun disableClipChildren(v: View) {
    if (v.parent == null) {
        return
    }
    if (v is ViewGroup) {
        v.clipChildren = false
    }
    if (v.parent is View) {
        disableClipChildren(v.parent as View)
    }
}

fun hasSoftKeysWithResources(resources: Resources, context: Context): Boolean {
    return hasSoftKeys(context)
}

/**
 * From API 17, true when the real display is larger than the usable area in either direction,
 * which a visible navigation bar causes; below 17, true only when there is neither a permanent
 * menu key nor a back key. The values named widthDP and heightDP are in pixels. Each call logs its
 * result.
 */
fun hasSoftKeys(c: Context): Boolean {
    var hasSWKey = true
    val widthDP: Int
    val heightDP: Int

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        val display = c.windowManager
            .defaultDisplay
        val realDisplayMetrics = DisplayMetrics()
        display.getRealMetrics(realDisplayMetrics)
        val realHeightPixels = realDisplayMetrics.heightPixels
        val realWidthPixels = realDisplayMetrics.widthPixels
        val displayMetrics = DisplayMetrics()
        display.getMetrics(displayMetrics)
        heightDP = displayMetrics.heightPixels
        widthDP = displayMetrics.widthPixels
        hasSWKey = realWidthPixels - widthDP > 0 || realHeightPixels - heightDP > 0
    } else {
        val hasMenuKey = ViewConfiguration.get(c).hasPermanentMenuKey()
        val hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)
        hasSWKey = !hasMenuKey && !hasBackKey
    }
    LogUtils.logger.log("hasSoftKeys : this device has SW key : $hasSWKey")
    return hasSWKey
}

/**
 * Only on API 24 and below: reads the saved notification count, using 0 when it is missing, and
 * sends the BADGE_COUNT_UPDATE broadcast with this package, the launcher activity class and the
 * count. Newer versions send nothing.
 */
fun updateBadgeCount(activity: AppCompatActivity) {

    val intent: Intent
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
        var count = 0
        try {
            val sharedPref = activity.getSharedPreferences("SHARED_PREF_NOTI", Context.MODE_PRIVATE)
            if (sharedPref != null) {
                count = sharedPref.getInt("SHARED_PREF_NOTI_COUNT", 0)
            }
        } catch (e: Exception) {
            LogUtils.logger.log("SalonMainActivity() : get SharedPreferences : $count")
        }

        intent = Intent("android.intent.action.BADGE_COUNT_UPDATE")
        intent.putExtra("badge_count_package_name", activity.packageName)
        intent.putExtra("badge_count_class_name", getLauncherActivityName(activity))
        intent.putExtra("badge_count", count)
        activity.sendBroadcast(intent)
        LogUtils.logger.log(
            "SalonMainActivity : BADGE on Below Nougat : packageName : " + activity.packageName +
                    " launcherClassName : " + getLauncherActivityName(activity) + " Count #: " + count
        )
    }

}

/**
 * Truncates like the Int overload: 1.5 dp at density 3 is 4.5 px and returns 4. The infix
 * Number.dpToPx outside the object also ends here.
 */
@JvmStatic fun dpToPx(dp: Float, context: Context): Int {
    val r = context.resources
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.displayMetrics).toInt()
}

/**
 * Cycles through six strings by index modulo 6, so 7 gives the same string as 1. A negative index
 * leaves a negative remainder and falls to the else branch, which returns the same string as 0.
 */
fun getEmojiForIndex(index: Int): String =
    when (index % 6) {
        0 -> "😃"
        1 -> "🎫"
        2 -> "\u200d🌈"
        3 -> "😡"
        4 -> "🤗"
        5 -> "👍"
        else -> "😃"
    }
}

/**
 * Returns false from both callbacks, so Glide handles success and failure in its usual way; the
 * listener adds no behaviour of its own.
 */
class RoundedFadeListener() : RequestListener<Drawable> {
    override fun onResourceReady(
        resource: Drawable?,
        model: Any?,
        target: Target<Drawable>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        return false
    }

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>?,
        isFirstResource: Boolean
    ): Boolean {
        return false
    }

}

/**
 * Identical to RoundedFadeListener; loadImageFullOrThumb attaches it.
 */
class ThumbnailFadeListener() : RequestListener<Drawable> {
    override fun onResourceReady(
        resource: Drawable?,
        model: Any?,
        target: Target<Drawable>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        return false
    }

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>?,
        isFirstResource: Boolean
    ): Boolean {
        return false
    }

}

/** ViewUtils under the name some callers use. */
typealias DimenUtils = ViewUtils

/**
 * Resolves colours through ContextCompat on every API level, so the context's theme applies.
 */
fun Context.getColorCompat(@ColorRes id: Int) = ContextCompat.getColor(this, id)

// The top-level forms under which callers import members of ViewUtils.
fun View.setSafeOnClickListener(onSafeClick: (View) -> Unit) = SafeClickKt.setSafeOnClickListener(this, onSafeClick)
@JvmName("setSafeOnClickListenerOf") fun setSafeOnClickListener(view: View, onSafeClick: (View) -> Unit) = view.setSafeOnClickListener(onSafeClick)
/**
 * safeSetOnClickListener, safeClick and clickWithDebounce are further names for the same listener
 * setter.
 */
fun View.safeSetOnClickListener(onSafeClick: (View) -> Unit) = setSafeOnClickListener(onSafeClick)
fun View.safeClick(onSafeClick: (View) -> Unit) = setSafeOnClickListener(onSafeClick)
fun View.clickWithDebounce(onSafeClick: (View) -> Unit) = setSafeOnClickListener(onSafeClick)
/**
 * Defaults to LENGTH_LONG, and every showToast form in this file ends here and passes on to
 * ToastKt.showToast.
 */
fun Context.showToast(charSequence: CharSequence, duration: Int = Toast.LENGTH_LONG) = ToastKt.showToast(this, charSequence, duration)
fun showToast(context: Context, charSequence: CharSequence) = context.showToast(charSequence)
/**
 * This overload calls ViewUtils.showToast, which calls showToast(Context, CharSequence) above. The
 * two overloads take their arguments in opposite orders, so the calls do not loop back.
 */
fun showToast(event: String, activity: AppCompatActivity) = ViewUtils.showToast(event, activity)
fun Context.toast(charSequence: CharSequence) = showToast(charSequence)
@JvmName("toastOf") fun toast(context: Context, charSequence: CharSequence) = context.showToast(charSequence)
fun Context.getCompatColor(@ColorRes colorId: Int) = ViewUtils.getCompatColor(this, colorId)
@JvmName("getCompatColorOf") fun getCompatColor(context: Context, @ColorRes colorId: Int) = ViewUtils.getCompatColor(context, colorId)
@JvmName("getColorCompatOf") fun getColorCompat(context: Context, @ColorRes id: Int) = context.getColorCompat(id)
/**
 * Infix form, used as 16 dpToPx activity in showOneTimePopup. It converts through the Float
 * overload, so at density 3, 16 gives 48 and 1.5 gives 4.
 */
infix fun Number.dpToPx(context: Context) = ViewUtils.dpToPx(toFloat(), context)
fun dpToPx(dp: Int, context: Context) = ViewUtils.dpToPx(dp, context)
fun dpToPx(dp: Float, context: Context) = ViewUtils.dpToPx(dp, context)
fun Float.scaleDpToPx(context: Context) = ViewUtils.scaleDpToPx(this, context)
@JvmName("scaleDpToPxOf") fun scaleDpToPx(dp: Float, context: Context) = ViewUtils.scaleDpToPx(dp, context)
fun View.expandTouchArea(extraPadding: Int) = ViewUtils.expandTouchArea(this, extraPadding)
@JvmName("expandTouchAreaOf") fun expandTouchArea(bigView: View, extraPadding: Int) = ViewUtils.expandTouchArea(bigView, extraPadding)
/**
 * setViewSize only enlarges the touch area; it does not change the view's size.
 */
fun View.setViewSize(extraPadding: Int) = ViewUtils.expandTouchArea(this, extraPadding)
fun View.setViewVisibilityAnimated(makeVisible: Boolean, animate: Boolean) = ViewUtils.setViewVisibilityAnimated(this, makeVisible, animate)
@JvmName("setViewVisibilityAnimatedOf") fun setViewVisibilityAnimated(targetView: View, makeVisible: Boolean, animate: Boolean) = ViewUtils.setViewVisibilityAnimated(targetView, makeVisible, animate)
fun View.animateCornerRadius(fromRadius: Float, toRadius: Float) = ViewUtils.animateCornerRadius(this, fromRadius, toRadius)
@JvmName("animateCornerRadiusOf") fun animateCornerRadius(view: View, fromRadius: Float, toRadius: Float) = ViewUtils.animateCornerRadius(view, fromRadius, toRadius)
fun Double.formatCurrency() = ViewUtils.formatCurrency(this)
@JvmName("formatCurrencyOf") fun formatCurrency(amount: Double) = ViewUtils.formatCurrency(amount)
fun formatDateWithPattern(timestamp: Double, format: String) = ViewUtils.formatDateWithPattern(timestamp, format)
fun clearStatusBar(activity: Activity, shouldBlack: Boolean?) = ViewUtils.clearStatusBar(activity, shouldBlack)
fun getDeviceLanguageCode2() = ViewUtils.getDeviceLanguageCode2()
@get:JvmName("deviceLanguageCode2Value") val deviceLanguageCode2 get() = ViewUtils.getDeviceLanguageCode2()
fun getLocaleCode() = ViewUtils.getLocaleCode()
fun getLorbefenLanguageCode() = ViewUtils.getLocaleCode()
@JvmName("getLocaleFromStringOf") fun getLocaleFromString(language_country: String) = ViewUtils.getLocaleFromString(language_country)
fun String.getLocaleFromString() = ViewUtils.getLocaleFromString(this)
fun getLongDateTimePattern(activity: AppCompatActivity, omitSeconds: Boolean = false) = ViewUtils.getLongDateTimePattern(activity, omitSeconds)
fun getNavigationBarHeight(context: Context) = ViewUtils.getNavigationBarHeight(context)
fun getNightModeType(resources: Resources) = ViewUtils.getNightModeType(resources)
fun View.getScreenBounds() = ViewUtils.getScreenBounds(this)
fun getRectOnScreen(sourceView: View) = ViewUtils.getScreenBounds(sourceView)
/**
 * Forwards to the member inside ViewUtils, so it shares that member's usable-height rule.
 */
fun getScreenHeight(c: Context) = ViewUtils.getScreenHeight(c)
fun getStatusBarHeight(context: Context) = ViewUtils.getStatusBarHeight(context)
fun hasSoftKeys(c: Context) = ViewUtils.hasSoftKeys(c)
fun hideKeyboard(activity: AppCompatActivity) = ViewUtils.hideKeyboard(activity)
fun isLandscapeAllowed(resources: Resources) = ViewUtils.isLandscapeAllowed(resources)
fun isLandscapeAllowed(context: Context) = ViewUtils.isLandscapeAllowed(context.resources)
fun loadPersonAvatar(customerOrEmployee: Any, targetView: ImageView, requestManager: RequestManager) = ViewUtils.loadPersonAvatar(customerOrEmployee, targetView, requestManager)
fun Context.openAuthWebLink(authWebLink: AuthWebLink) = ViewUtils.openAuthWebLink(this, authWebLink)
fun playSound(activity: AppCompatActivity, type: RewardType) = ViewUtils.playSound(activity, type)
fun scrollOnFocus(scrollView: ScrollView?, editText: CurrencyEditText?, sourceView: View?) = ViewUtils.scrollOnFocus(scrollView, editText, sourceView)
fun setClickableWithAnimation(clickable: Boolean, view: View, targetView2: View?) = ViewUtils.setClickableWithAnimation(clickable, view, targetView2)
fun Window.setLayoutNoLimits() = ViewUtils.setLayoutNoLimits(this)
fun setLightStatusBar(activity: Activity) = ViewUtils.setLightStatusBar(activity)
@JvmName("setNavigationBarLightIconsOf") fun setNavigationBarLightIcons(view: View) = ViewUtils.setLightNavigationBar(view)
fun View.setNavigationBarLightIcons() = ViewUtils.setLightNavigationBar(this)
@JvmName("setNavigationBarWhiteOf") fun setNavigationBarWhite(window: Window) = ViewUtils.setNavigationBarWhite(window)
fun Window.setNavigationBarWhite() = ViewUtils.setNavigationBarWhite(this)
fun toggleKeyboard(show: Boolean, sourceView: View) = ViewUtils.toggleKeyboard(show, sourceView)
@JvmName("overrideSlideDownTransitionOf") fun overrideSlideDownTransition(context: Context) = ActivityTransitions.overrideSlideDownTransition(context)
fun Context.overrideSlideDownTransition() = ActivityTransitions.overrideSlideDownTransition(this)
fun longToDate(timestamp: Long, pattern: String): String = DateFormatUtils.formatTimestamp(timestamp, pattern)
fun pxToDp(context: Context, px: Int) = ViewUtils.pxToDp(context, px)
/**
 * Returns the configured status bar height for the window's context, not a measured window inset.
 */
fun getStatusBarInset(window: Window) = ViewUtils.getStatusBarHeight(window.context)
fun multiplyColorAlpha(color: Int, factor: Float) = ViewUtils.multiplyColorAlpha(color, factor)
fun disableClipChildren(v: View) = ViewUtils.disableClipChildren(v)
fun showPermissionDenied(activity: AppCompatActivity) = ViewUtils.showPermissionDenied(activity)
fun Context.showToastMessage(charSequence: CharSequence) = showToast(charSequence)
fun formatTimestamp(timestamp: Double, timeFormat: String) = Clock().formatTimestamp(timestamp, timeFormat)
/**
 * These top-level entry points take the same parameters as the members they forward to, so a
 * change to a member's parameters must be made here too.
 */
fun showHelpPopup(sourceView: View, title: String, body: String, button: String, context: Context, window: Window, activity: AppCompatActivity, lifecycle: Lifecycle, videoId: String) =
    ViewUtils.showHelpPopup(sourceView, title, body, button, context, window, activity, lifecycle, videoId)
fun showDatePickerPopup(v: View, context: Context, window: Window, COUNTRY_KOREA: Int, selectedActionIntervalDateTime: Calendar, callback: Callback<Calendar>) =
    ViewUtils.showDatePickerPopup(v, context, window, COUNTRY_KOREA, selectedActionIntervalDateTime, callback)
