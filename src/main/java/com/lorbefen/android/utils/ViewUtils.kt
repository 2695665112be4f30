package com.lorbefen.android.utils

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
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat
import com.bumptech.glide.RequestManager
import com.bumptech.glide.Priority
import com.bumptech.glide.b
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

private var popupShowing: Boolean = false

fun dpToPx(dp: Int, context: Context): Int {
    val px = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics
    ).toInt()
    return px
}

fun hideKeyboard(activity: AppCompatActivity) {
    val view = activity.currentFocus
    if (view != null) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
    // Also remove Focus from previously focused EditText
    activity.window.decorView.clearFocus()
}

fun loadThumbnail(
    imageUrl: ImageUrl?,
    placeholderRes: Int,
    requestManager: RequestManager?,
    imageView: ImageView?,
    cornerRadius: Int?,
    loadingView: View?
){
    val options = (if (cornerRadius != null) RequestOptions()
        .e().w0(CenterCrop(), RoundedCorners(cornerRadius)) else RequestOptions()
        .e()).o(placeholderRes) as RequestOptions

    // With no thumb URL the placeholder is set directly and loadingView keeps its current
    // visibility.
    if (imageUrl?.thumb != null && !imageUrl.thumb.isNullOrEmpty()) {

        // The request runs in a post so it starts after the image view is attached and measured.
        imageView?.post(object : Runnable {
            override fun run() {
                requestManager
                    ?.t(imageUrl.thumb)
                    ?.b(options)
                    ?.V0(b.j(R.anim.profile_anim))
                    ?.M0(object : RequestListener<Drawable> {
                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            // Returning false in both callbacks lets Glide still apply the
                            // resource or error drawable to the target.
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
                    ?.K0(imageView)
            }
        })
    } else {
        imageView?.setImageResource(placeholderRes)
    }
}

/*For CurrencyEditText*/
fun scrollOnFocus(scrollView: ScrollView?, editText : CurrencyEditText?, sourceView: View?){
    // Replaces any focus listener already set on the edit text; only the most recent call to this
    // function takes effect.
    editText?.onFocusChangeListener = object : View.OnFocusChangeListener{
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            if (hasFocus) {
                val sourceViewHeight = sourceView?.height ?: 0
                val sourceViewLocationOnScreen = IntArray(2)
                editText.getLocationOnScreen(sourceViewLocationOnScreen)
                val sourceViewX = sourceViewLocationOnScreen[0]
                // Target Y is the edit text's top on screen plus the source view's height, or plus
                // 0 when sourceView is null. This is a screen coordinate passed as a scroll
                // offset, so the scroll distance depends on where the scroll view sits on screen.
                val sourceViewY = sourceViewLocationOnScreen[1] + sourceViewHeight
                logger.log("editTextFocusScroll : sourceViewLocationOnScreen : $sourceViewY ")
                scrollView?.smoothScrollTo(0,sourceViewY)
            }
        }
    }
}


fun setBottomSheetHeight(context: Context, targetLayout: FrameLayout) {
    val sheetHeight = getScreenHeight(context)
    val behavior = BottomSheetBehavior.from(targetLayout)
    // Peek height is six sevenths of the screen height, e.g. a 2100 px screen gives 1800 px.
    // Integer division rounds down.
    behavior.peekHeight = (sheetHeight*6).div(7)
}



fun createGradientDrawable(startHex: Int, endHex: Int): LayerDrawable {
    val gradientBuilder = i.a.a.b.b
    val linearGradiant = gradientBuilder.b()
    linearGradiant.a(75.toFloat())
    linearGradiant.b(intArrayOf(
        startHex,
        endHex
    ))

    return gradientBuilder.a(arrayOf(linearGradiant)).a()
}



/**
 * The hit rect is read inside a post so it is taken after the parent has laid out; before layout
 * it would be empty. The parent must be a View, otherwise the cast throws.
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
            // A parent holds a single touch delegate, so expanding a second child of the same
            // parent replaces the first child's expansion.
            parent.touchDelegate = TouchDelegate(rect, bigView)
        }
    })
}

fun isDarkColor(color: Int) : Boolean{
    // Luminance is in 0..1; anything below 0.65 counts as dark, so mid tones are treated as dark
    // too.
    return  ColorUtils.calculateLuminance(color) < 0.65
}

fun loadImageFullOrThumb(
    url: ImageUrl?,
    placeholderRes: Int,
    requestManager: RequestManager?,
    imageView: ImageView?,
    cornerRadius: Int?,
    fullNotThumb: Boolean //else thumb
){
    val options = (if (cornerRadius != null) RequestOptions()
        .e().w0(CenterCrop(), RoundedCorners(cornerRadius)) else RequestOptions()
        ).o(placeholderRes) as RequestOptions

    // The url null check also covers the case where the chosen field is null, since urlString is
    // then null or empty.
    val urlString = if (fullNotThumb) url?.full else url?.thumb

    if (url != null && !urlString.isNullOrEmpty()) {

        imageView?.post(object : Runnable {
            override fun run() {
                requestManager
                    ?.t(urlString)
                    ?.b(options)
                    ?.V0(b.j(R.anim.profile_anim))
                    ?.M0(ThumbnailFadeListener())
                    ?.K0(imageView)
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

fun isKoreanSalon(salon: Salon): Boolean{
    // Both conditions are needed: the salon's country code must be "KR" and the device language
    // code must be "ko".
    return salon.country_code == "KR" && getDeviceLanguageCode() == "ko"
}

/*ROUNDED CORNERS*/

fun loadRoundedImage(
    imageUrl: ImageUrl?,
    placeholderRes: Int,
    requestManager: RequestManager?,
    imageView: ImageView?,
    cornerRadius: Int?
){
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        imageView?.clipToOutline = true;
    }
    MultiTransformation<Bitmap>(
        m.a.a.a.b(10, 0, m.a.a.a.b.b.ALL)
    )
    val options = (if (cornerRadius != null) RequestOptions()
        .e().w0(CenterCrop(), RoundedCorners(cornerRadius)) else RequestOptions()
        .e()).o(placeholderRes) as RequestOptions

    if (imageUrl?.thumb != null && !imageUrl.thumb.isNullOrEmpty()) {
        imageView?.post(object : Runnable {
            override fun run() {
                requestManager
                    ?.t(imageUrl.thumb)
                    ?.b(options)
                    ?.V0(b.j(R.anim.profile_anim))
                    ?.M0(RoundedFadeListener())
                    ?.K0(imageView)
            }
        })
    } else {
        imageView?.setImageResource(placeholderRes)
    }
}

/**
 * Result is never below 0: elevations at or under zero leave it at 0. The group is counted among
 * the views only when it has at least one child.
 */
fun maxChildElevation(view: ViewGroup): Float {
    var maxElevation = 0f
    // Duplicate entries for groups do not change the maximum, so the repeated parents from
    // getAllViewsRecursive are harmless here.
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
        views.addAll(getAllViewsRecursive(child)!!)
        result.addAll(views)
    }
    return result
}

fun setLayoutNoLimits(window: Window) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
    }
}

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

fun loadPersonAvatar(customerOrEmployee: Any, targetView: ImageView, requestManager: RequestManager){
    // The view's context must be an AppCompatActivity itself; a wrapped context makes this cast
    // throw.
    val context = targetView.context as AppCompatActivity

    data class CustomerData(var imageUrl: ImageUrl, var defaultImage: Int)

    // Any other type, or a missing image_url, falls back to an empty ImageUrl, which takes the
    // placeholder branch below.
    val (url, placeholder) = when(customerOrEmployee){
        is Customer -> {
            CustomerData(customerOrEmployee.image_url?: ImageUrl(), R.drawable.ic_person_container)
        }
        is Employee -> {
            CustomerData(customerOrEmployee.image_url?: ImageUrl(), R.drawable.ic_person_container_designer)
        }
        else -> CustomerData(ImageUrl(), R.drawable.ic_person_container)
    }

    fun display(){
        val options = (RequestOptions()
            .e()).h0(placeholder).o(placeholder) as RequestOptions

        requestManager
            ?.t(url.thumb)
            ?.b(options.i0(Priority.HIGH))
            ?.V0(b.j(R.anim.profile_anim))
            ?.K0(targetView)
    }

    if(url?.thumb != null && !url?.thumb.isNullOrEmpty()){
        targetView?.post(object : Runnable {
            override fun run() {
                display()
            }})
    }else{
        // The placeholder is still applied on the UI thread; the worker thread only hands it back
        // there.
        Thread {
            context.runOnUiThread { targetView.setImageResource(placeholder) }
        }.start()
    }
}

fun getActionBarHeight(view: View, activity: Activity): Int {
    var result = 0
    val tv = TypedValue()
    // Returns 0 when the theme defines no actionBarSize.
    if (activity.theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
        result = TypedValue.complexToDimensionPixelSize(tv.data, activity.resources.displayMetrics)
    }
    return result
}

fun isLandscapeAllowed(resources: Resources): Boolean{
    // The resource is named portrait_only, so a true value there means landscape is not allowed.
    val tabletSize = resources.getBoolean(R.bool.portrait_only)
    return !tabletSize
}

fun applyEmbossEffect(textView: TextView) {
    val embossMaskFilter = EmbossMaskFilter(floatArrayOf(0.toFloat(), -1.toFloat(), 0.5f),
        0.8f, 8f, 1f)
    textView.run {
        // Software layering is needed because the emboss mask filter is not drawn on
        // hardware-accelerated layers.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        paint.maskFilter = embossMaskFilter
        // The shadow is added only above API level M, while the emboss is applied on every level.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            setShadowLayer(3.0f, 1.0f, 4.0f, getColor(context, R.color.receiptTextShadowColor))
        }
    }
}

fun applyShadowEffect(textView: TextView) {
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
        textView.run {
            val embossMaskFilter = EmbossMaskFilter(floatArrayOf(0.toFloat(), 0.toFloat(), 0.5f),
                0.8f, 8f, 1f)
            setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            setShadowLayer(10f, 0f, 0f, getColor(context, R.color.backgroundBlackAlpha))
        }
    }
}

fun customersFromMap(hashMap: HashMap<String, Customer>) : ArrayList<Customer>{
    var resultArray = arrayListOf<Customer>()
    // Order follows the HashMap's iteration order, so it is unspecified.
    hashMap.toList().forEach {
        resultArray.add(it.second)
    }
    logger.log("getArraryFromHash : inputHash : ${hashMap.size} -> resultArray : ${resultArray.size}")
    return resultArray
}

class RoundedFadeListener() : RequestListener<Drawable> {
    override fun onResourceReady(
        resource: Drawable?,
        model: Any?,
        target: Target<Drawable>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        // Returns false so Glide handles displaying the result itself.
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
