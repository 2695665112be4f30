/*
 * Shows a full-screen tooltip dialog over an activity: a dimmed backdrop with a card-like
 * container placed near a given screen point. Callers chain the setters (title, content, secondary
 * button, listener), then positionPopup with on-screen coordinates, then show. The constructor
 * reads the activity content view's size once into usableWidth and usableHeight, and all
 * positioning and backdrop bitmaps use those values. show paints the backdrop: the dim color plus
 * copies of any peek-through views, or a transparent fill when there are none. A click on the
 * content text, secondary text or layout calls the matching listener method and then dismisses.
 */
package com.lorbefen.android.binding

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lorbefen.android.R
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.ViewUtils

class TooltipDialog(context: Context, parentActivity: Activity) : Dialog(context, R.style.TooltipDialogTheme) {
    private val converter = ViewUtils
    /**
     * 15 dp converted to pixels; positionArrow offsets arrow margins by half of this value.
     */
    private val arrowHalfWidth : Int = converter.toPx(context, 15f)
    /**
     * Views copied onto the dim backdrop at their screen positions; when empty, show uses the
     * transparent backdrop instead.
     */
    private val peekThroughViews = ArrayList<View>()

    private lateinit var bottomArrow: ImageView
    private lateinit var container: ViewGroup
    private lateinit var contentLayout: RelativeLayout
    private lateinit var contentView: TextView
    private lateinit var secondaryView: TextView
    private lateinit var titleView: TextView
    private lateinit var topArrow: ImageView

    private var listener: TooltipListener? = null
    private var statusBarHeight: Int
    private var usableHeight: Int
    private var usableWidth: Int

    init {
        setContentView(R.layout.popup_small)

        contentLayout = findViewById(R.id.tooltip_dialog_content_view)
        container = findViewById(R.id.container)

        topArrow = findViewById(R.id.tooltip_top_arrow)
        bottomArrow = findViewById(R.id.bottom_arrow)

        titleView = findViewById(R.id.tooltip_title)
        contentView = findViewById(R.id.tooltip_content)
        secondaryView = findViewById(R.id.tooltip_content_secondary)

        val mSubtitle: TextView = findViewById(R.id.tooltip_subtitle)

        // usable area of the parent activity's content view
        val usable =  parentActivity.window.findViewById<View>(android.R.id.content)
        // Read once here, so the activity must already be laid out; a zero size would make
        // Bitmap.createBitmap in show throw.
        usableHeight = usable.height
        usableWidth = usable.width
        // Example: screen 2000 px and content 2000 px gives diff 0, so the status bar height is
        // subtracted; content 1900 px gives diff 100, so the offset is 0.
        val diff = converter.getScreenHeight(context) - usableHeight
        // offset subtracted from on-screen y positions
        statusBarHeight = if (diff > 1 ) 0 else ViewUtils.getStatusBarHeight(context)
        LogUtils.log("ToolTipDialog : init() : statusBarHeight : $diff -> $statusBarHeight")

        container.requestLayout()

        // Clipping to the bounds outline with 64 px elevation gives the container its shadow.
        container.outlineProvider = ViewOutlineProvider.BOUNDS
        container.clipToOutline = true
        container.translationZ = 64f
        container.z = 64f
        container.elevation = 64f

        // Outline shadow colors are only available from API 28.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            container.outlineAmbientShadowColor = ViewUtils.getCompatColor(context, R.color.cardShadow)
            container.outlineSpotShadowColor = ViewUtils.getCompatColor(context, R.color.cardShadow)
        }

        // The window covers the whole screen, and both its background and the status bar use the
        // translucent black color.
        window?.apply {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            setBackgroundDrawable(ColorDrawable(ViewUtils.getCompatColor(context, R.color.backgroundBlackAlpha)))
            statusBarColor = ViewUtils.getColorCompat(context, R.color.backgroundBlackAlpha)
        }

        // With no listener set, a click only dismisses.
        contentView.setOnClickListener { listener?.onContentClick(); hide() }
        secondaryView.setOnClickListener { listener?.onSecondaryClick(); hide() }
        contentLayout.setOnClickListener { listener?.onContainerClick(); hide() }
    }

    /**
     * Splits usableWidth into three zones at one sixth and five sixths. Example with 1200 px: x
     * above 1000 uses the right-edge layout, x below 200 uses the left-edge layout, and anything
     * else gets a 240 dp width and left margin x.
     */
    private fun applyHorizontalMargin(leftMargin: Int) {
        val defMargin = context.resources.getDimension(R.dimen.activity_horizontal_margin)
        val layoutParams = container.layoutParams as RelativeLayout.LayoutParams
        // The left-edge branch keeps this 200 dp default width.
        layoutParams.width = converter.toPx(context, 200f)
        // near the right edge: shift the popup to the left and widen it
        if (leftMargin > (usableWidth - (usableWidth/6))) {
            // Here usableWidth/8 is already in pixels and is used as is, and the log
            // below prints a two-thirds threshold, not the one tested.
            layoutParams.leftMargin = usableWidth / 8
            layoutParams.rightMargin = converter.toPx(context, 16f)
            layoutParams.width = converter.toPx(context, 280f)
            LogUtils.log("ToolTipDialog (1): x:$leftMargin / ${usableWidth - (usableWidth/3)}")
        } else
            // near the left edge: use fixed margins
            if (leftMargin < (usableWidth/6)) {
                layoutParams.leftMargin = converter.toPx(context, 16f)
                layoutParams.rightMargin = converter.toPx(context, defMargin)
                LogUtils.log("ToolTipDialog (2): x:$leftMargin / ${usableWidth - (usableWidth/3)}")
        } else {
                layoutParams.width = converter.toPx(context, 240f)
                layoutParams.leftMargin = leftMargin
            }
        container.layoutParams = layoutParams

    }

    /**
     * Fills a usable-area bitmap with the dim color, draws each peek-through view's capture over
     * it, and sets the result as contentLayout's background.
     */
    private fun drawBackgroundWithViews() {
        val returnedBitmap = Bitmap.createBitmap(usableWidth, usableHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(returnedBitmap)

        canvas.drawColor(ContextCompat.getColor(context, R.color.backgroundBlackAlpha))

        for (view in peekThroughViews) {
            val bitmap = converter.captureView(view)
            val location = IntArray(2)
            view.getLocationOnScreen(location)
            // The source is the view's measured size, so the copy keeps its on-screen dimensions.
            val srcRect = Rect(0, 0, view.measuredWidth, view.measuredHeight)
            // Example: a 50x40 view at screen (100, 300) with offset 0 lands in (100, 300, 150,
            // 340).
            val destRect = Rect(location[0], location[1] - statusBarHeight, location[0] + view.measuredWidth,
                    location[1] + view.measuredHeight - statusBarHeight)
            canvas.drawBitmap(bitmap, srcRect, destRect, null)
        }
        contentLayout.background = BitmapDrawable(context.resources, returnedBitmap)
    }

    /**
     * Same bitmap size as the peek-through backdrop, filled with R.color.transparent only.
     */
    private fun drawTransparentBackground() {
        val returnedBitmap = Bitmap.createBitmap(usableWidth, usableHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(returnedBitmap)
        canvas.drawColor(ContextCompat.getColor(context, R.color.transparent))
        contentLayout.background = BitmapDrawable(context.resources, returnedBitmap)
    }


    fun setContent(content: String): TooltipDialog {
        contentView.text = content
        return this
    }

    /**
     * In the right half, the arrow is anchored to the parent's right edge; otherwise to its left
     * edge. Example with 1080 px, density 1 (arrowHalfWidth 15, half 7): x 800 gives right margin
     * 1080−800−48−7 = 225, and x 300 gives left margin 293.
     */
    fun positionArrow(arrow: ImageView, x: Int) {
        val layoutParams = arrow.layoutParams as RelativeLayout.LayoutParams
        if (x > usableWidth/2) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            layoutParams.rightMargin = usableWidth - x - converter.toPx(context, 48f) - arrowHalfWidth/2
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            layoutParams.leftMargin = x - arrowHalfWidth/2
        }
        arrow.layoutParams = layoutParams
        arrow.visibility = View.GONE
    }

    /**
     * x and y are screen coordinates. applyHorizontalMargin runs first, then vertical anchoring
     * edits the container's params.
     */
    fun positionPopup(x: Int, y: Int): TooltipDialog {
        val layoutParams = container.layoutParams as RelativeLayout.LayoutParams
        applyHorizontalMargin(x)
        // if bottom
        if (y > usableHeight - (usableHeight/7)) {
            // position popW from bottom...
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            layoutParams.bottomMargin = usableHeight - y - statusBarHeight
            // A negative x skips arrow positioning.
            if (x >= 0)
              positionArrow (bottomArrow, x)
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            layoutParams.topMargin = y - statusBarHeight
            if (x >= 0)
              positionArrow (topArrow, x)
        }
        container.layoutParams = layoutParams
        return this
    }

    fun setSecondaryButton(secBtn: String): TooltipDialog  {
        secondaryView.text = secBtn
        // Making the view visible here is what reveals the secondary action.
        secondaryView.visibility = View.VISIBLE
        return this
    }

    /**
     * Dismisses instead of hiding, so every click handler fully closes the dialog.
     */
    override fun hide() {
        dismiss()
    }

    fun setListener(listener: TooltipListener): TooltipDialog {
        this.listener = listener
        return this
    }

    fun setTitle(title: String): TooltipDialog {
        titleView.text = title
        return this
    }

    /**
     * The backdrop is rebuilt on every show, so it reflects the peek-through views' positions at
     * that moment.
     */
    override fun show() {
        if (!peekThroughViews.isEmpty()) {
            drawBackgroundWithViews()
        }
        else {
            drawTransparentBackground()
        }
        super.show()
    }

    /**
     * Each callback runs just before the dialog dismisses itself.
     */
    interface TooltipListener {
        fun onSecondaryClick()
        fun onContainerClick()
        fun onContentClick()
    }
}
