/*
 * Parses the tab XML once during construction and adds one equal-width BottomBarTab per <tab>
 * element, in document order. Each tab's click handler holds the position the tab was added at,
 * and onTabClicked routes it either to selectTabAtPosition or to the reselect listener.
 * selectedPosition is the only selection state. It stays -1 until the first selection, so at first
 * no tab is highlighted while currentTabPosition reports 0.
 */
package com.lorbefen.android.bottombar

import android.content.Context
import android.content.res.XmlResourceParser
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.lorbefen.android.R
import org.xmlpull.v1.XmlPullParser

/**
 * The main screen's tab bar. Its tabs come from the XML resource named by
 * app:bb_tabXmlResource (by default R.xml.bottombar_tabs): a <tabs> root with one
 * <tab id="@+id/.." icon="@drawable/.." title="@string/.."/> per tab. Each tab view holds its icon under the id bb_bottom_bar_icon.
 * Selecting another tab tells the select listener; tapping the selected tab again tells the
 * reselect listener.
 */
class BottomBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    fun interface OnTabSelectListener {
        fun onTabSelected(@IdRes tabId: Int)
    }

    fun interface OnTabReselectListener {
        fun onTabReSelected(@IdRes tabId: Int)
    }

    private val tabs = ArrayList<BottomBarTab>()

    /**
     * -1 means nothing is selected; code that indexes tabs with it checks for that first.
     */
    private var selectedPosition = -1

    private var onTabSelectListener: OnTabSelectListener? = null
    private var onTabReselectListener: OnTabReselectListener? = null

    /** The selected tab's position, 0 before any tab was selected. */
    val currentTabPosition: Int
        get() = if (selectedPosition < 0) 0 else selectedPosition

    init {
        orientation = HORIZONTAL
        val array = context.obtainStyledAttributes(attrs, R.styleable.BottomBar, defStyleAttr, 0)
        // Without the attribute the bar shows the main screen's tabs.
        val tabXml = array.getResourceId(R.styleable.BottomBar_bb_tabXmlResource, R.xml.bottombar_tabs)
        // Returns the TypedArray once its single value has been read; nothing reads it afterwards.
        array.recycle()
        readTabs(tabXml)
    }

    private fun readTabs(xmlRes: Int) {
        val parser: XmlResourceParser = resources.getXml(xmlRes)
        try {
            var eventType = parser.eventType
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && parser.name == "tab") {
                    // A tab without an id gets View.NO_ID, and tabs that share an id cannot be
                    // told apart by getTab or the listeners.
                    val id = parser.getAttributeResourceValue(null, "id", View.NO_ID)
                    val icon = parser.getAttributeResourceValue(null, "icon", 0)
                    val titleRes = parser.getAttributeResourceValue(null, "title", 0)
                    // The title may be a string resource or literal text; with neither it is
                    // empty.
                    val title = if (titleRes != 0) context.getString(titleRes) else (parser.getAttributeValue(null, "title") ?: "")
                    addTab(id, icon, title)
                }
                eventType = parser.next()
            }
        } finally {
            parser.close()
        }
    }

    private fun addTab(@IdRes id: Int, icon: Int, title: String) {
        val tab = BottomBarTab(context, id, icon, title)
        // The position is the index the tab is about to take, fixed in its click handler; nothing
        // in this class removes tabs, so the index stays valid.
        val position = tabs.size
        tab.setOnClickListener { onTabClicked(position) }
        tabs.add(tab)
        // Zero width with weight 1 splits the bar evenly; for example, four tabs take a quarter
        // each.
        addView(tab, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        tab.setSelectedState(false)
    }

    private fun onTabClicked(position: Int) {
        // Only a tap on the already selected tab counts as a reselect; since positions start at 0,
        // no tap matches before the first selection.
        if (position == selectedPosition) {
            onTabReselectListener?.onTabReSelected(tabs[position].id)
        } else {
            selectTabAtPosition(position, true)
        }
    }

    fun setOnTabSelectListener(listener: OnTabSelectListener) {
        onTabSelectListener = listener
    }

    fun setOnTabReselectListener(listener: OnTabReselectListener) {
        onTabReselectListener = listener
    }

    /**
     * Selects without the pop animation but still calls the select listener, so the listener must
     * be set first for the initial selection to reach it.
     */
    fun selectTab(position: Int) {
        selectTabAtPosition(position, false)
    }

    /**
     * Selects the tab at the position and tells the select listener, unless it is already the
     * selected tab.
     */
    fun selectTabAtPosition(position: Int, animate: Boolean) {
        // Out-of-range positions and the current one are ignored silently, so selecting the same
        // tab again never fires the select listener.
        if (position < 0 || position >= tabs.size || position == selectedPosition) {
            return
        }
        if (selectedPosition >= 0) {
            tabs[selectedPosition].setSelectedState(false)
        }
        selectedPosition = position
        tabs[position].setSelectedState(true)
        if (animate) {
            // Pulses the tab to 105 percent and back, 100 ms each way.
            tabs[position].animate().scaleX(1.05f).scaleY(1.05f).setDuration(100L)
                .withEndAction { tabs[position].animate().scaleX(1f).scaleY(1f).setDuration(100L).start() }
                .start()
        }
        // The listener runs after the state is updated, so reading currentTabPosition there gives
        // the new position.
        onTabSelectListener?.onTabSelected(tabs[position].id)
    }

    /**
     * Linear search by view id; returns the first match, or null if no tab has that id.
     */
    fun getTab(@IdRes tabId: Int): BottomBarTab? {
        return tabs.firstOrNull { it.id == tabId }
    }

    fun getTabView(position: Int): View {
        return tabs[position]
    }

    /**
     * One tab: its icon (id bb_bottom_bar_icon), its title, and a small badge over the icon.
     */
    class BottomBarTab(context: Context, @IdRes tabId: Int, icon: Int, title: String) : LinearLayout(context) {

        private val iconView = AppCompatImageView(context)
        private val titleView = TextView(context)
        private val badgeView = TextView(context)

        init {
            // This view id is what getTab and both listeners use to identify the tab.
            id = tabId
            orientation = VERTICAL
            gravity = Gravity.CENTER
            isClickable = true

            val iconFrame = FrameLayout(context)
            iconView.id = R.id.bb_bottom_bar_icon
            if (icon != 0) {
                iconView.setImageDrawable(ContextCompat.getDrawable(context, icon))
            }
            val iconSize = dp(24f)
            iconFrame.addView(iconView, FrameLayout.LayoutParams(iconSize, iconSize, Gravity.CENTER))

            badgeView.visibility = View.GONE
            badgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9f)
            badgeView.setTextColor(ContextCompat.getColor(context, android.R.color.white))
            badgeView.gravity = Gravity.CENTER
            badgeView.setBackgroundResource(R.drawable.bb_badge_background)
            badgeView.minWidth = dp(14f)
            iconFrame.addView(badgeView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, dp(14f), Gravity.TOP or Gravity.END))

            // The 36 by 28 dp frame is larger than the 24 dp icon, leaving room for the badge
            // pinned to its top end corner.
            addView(iconFrame, LayoutParams(dp(36f), dp(28f)))

            titleView.text = title
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
            titleView.gravity = Gravity.CENTER
            addView(titleView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        }

        fun setSelectedState(selected: Boolean) {
            isSelected = selected
            // The icon keeps its own colours (the calendar icon draws the date), so selection
            // shows through alpha.
            alpha = if (selected) 1f else 0.5f
        }

        fun setBadgeCount(count: Int, animate: Boolean) {
            // A count of zero or less hides the badge instead of showing 0.
            if (count <= 0) {
                removeBadge()
                return
            }
            badgeView.text = count.toString()
            // The pop-in plays only when the badge becomes visible; a new count on a visible badge
            // just changes the text.
            if (badgeView.visibility != View.VISIBLE) {
                badgeView.visibility = View.VISIBLE
                if (animate) {
                    badgeView.scaleX = 0f
                    badgeView.scaleY = 0f
                    badgeView.animate().scaleX(1f).scaleY(1f).setDuration(150L).start()
                }
            }
        }

        fun removeBadge() {
            badgeView.visibility = View.GONE
        }

        private fun dp(value: Float): Int {
            // Truncates toward zero: 14 dp at density 2.5 gives 35 px, and at 2.625 gives 36.75,
            // kept as 36.
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics).toInt()
        }
    }
}
