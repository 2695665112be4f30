/*
 * Binds a list of action items to cards in a RecyclerView and passes card clicks and long presses
 * to an OnItemClickListener. onCreateViewHolder picks a book-style or a small layout from the
 * extreme-animation and overlay flags. onBindViewHolder reads the same flags to show or hide the
 * description and strap views. An item keyed BLANK_PLACEHOLDER_KEY becomes an empty card with a
 * plus button; every other item gets an emoji, a title, a gradient overlay and colors taken from
 * its own fields or its icon style. Each click carries a bundle built by the card's
 * TransformationLayout.
 */
package com.lorbefen.android.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import com.lorbefen.android.R
import com.lorbefen.android.model.ActionItem
import com.lorbefen.android.model.ActionItemThumb
import com.lorbefen.android.ui.SalonMainActivity
import com.lorbefen.android.utils.CardLayout
import com.lorbefen.android.utils.FontWeight
import com.lorbefen.android.utils.IconStyle
import com.lorbefen.android.utils.RoundedRelativeLayout
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.setSafeOnClickListener
import com.skydoves.transformationlayout.TransformationLayout

/**
 * items is read by position on every bind and count, so a caller that changes the list must notify
 * the adapter.
 */
class ActionItemAdapter(
    private val items: ArrayList<ActionItem>,
    private val activity: AppCompatActivity,
    private val bookMode: Boolean,
    val listener: OnItemClickListener
) : RecyclerView.Adapter<ActionItemAdapter.ViewHolder>() {

    /**
     * Starts from bookMode; toggleExpanded flips it and rebinds every row.
     */
    var expanded: Boolean = bookMode

    override fun getItemCount(): Int = items.size

    override fun getItemId(position: Int): Long {
        // The id is the key's hash code, and an item with a null key gets 0, so items without keys
        // all share that id.
        return items[position].key?.hashCode()?.toLong() ?: 0L
    }

    /**
     * The adapter always passes null as thumb. It passes "error" as key when the item has none,
     * and state is false for the placeholder card and true for regular cards.
     */
    interface OnItemClickListener {
        fun onCardClick(
            view: View,
            position: Int,
            key: String,
            actionItem: ActionItem?,
            thumb: ActionItemThumb?,
            context: Context,
            targetView: TransformationLayout,
            bundle: Bundle?,
            state: Boolean,
        )

        fun onItemLongClick(view: View, actionItem: ActionItem)
    }

    /**
     * Views are looked up once per holder, so both layouts chosen in onCreateViewHolder must
     * contain every one of these ids.
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val card: CardLayout = v.findViewById(R.id.action_item_container)
        val title: TextView = v.findViewById(R.id.item_title)
        val desc: TextView = v.findViewById(R.id.item_desc)
        val background: ImageView = v.findViewById(R.id.bg_image)
        val plusButton: ImageView = v.findViewById(R.id.btn_plus)
        val emoji: TextView = v.findViewById(R.id.item_emoji)
        val bookStrap: LinearLayout = v.findViewById(R.id.book_strap)
        val bookStrapLeft: LinearLayout = v.findViewById(R.id.book_strap_left)
        val bookStrapHor: LinearLayout = v.findViewById(R.id.book_strap_hor)
        val bgOverlay: RoundedRelativeLayout = v.findViewById(R.id.bg_overlay)
    }

    private class ItemLongClickListener(
        private val holder: ViewHolder,
        private val listener: OnItemClickListener,
        private val actionItem: ActionItem
    ) : View.OnLongClickListener {
        /**
         * Forwards the whole item view rather than v, and returns true to consume the press so no
         * click follows it.
         */
        override fun onLongClick(v: View): Boolean {
            listener.onItemLongClick(holder.itemView, actionItem)
            return true
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val sdkVer = Build.VERSION.SDK_INT
        val item = items[position]

        val colorAccent = ViewUtils.getColorCompat(activity, R.color.colorAccent)
        val alwaysWhite = ViewUtils.getColorCompat(activity, R.color.alwaysWhite)

        // Vibrates for 10 ms on each bind, including rebinds while scrolling, as long as both
        // flags are on.
        if (SalonMainActivity.isExtremeAnimationOn(holder.itemView.context) && SalonMainActivity.isAppEnabled(activity)) {
            (holder.itemView.context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
                .vibrate(10L)
        }


        // Holders are recycled, so each branch sets the visibility of every view it uses, clearing
        // whatever a previous item left behind.
        if (item.key == "BLANK_PLACEHOLDER_KEY") {
            holder.plusButton.visibility = View.VISIBLE
            holder.background.visibility = View.GONE
            holder.title.visibility = View.GONE
            holder.desc.visibility = View.GONE
            holder.emoji.visibility = View.GONE
            holder.bgOverlay.visibility = View.GONE
            holder.bookStrap.visibility = View.GONE
            holder.bookStrapLeft.visibility = View.GONE
            holder.bookStrapHor.visibility = View.GONE
            holder.card.backgroundTintMode = PorterDuff.Mode.SRC_ATOP
            holder.card.backgroundTintList = ColorStateList.valueOf(ViewUtils.getColorCompat(activity, R.color.cardBG))

            // The outline shadow color setters only exist from API 28 on.
            if (sdkVer >= Build.VERSION_CODES.P) {
                holder.card.outlineAmbientShadowColor =
                    ViewUtils.multiplyColorAlpha(ViewUtils.getCompatColor(holder.card.context, R.color.alwaysBlack), 0.4f)
                holder.card.outlineSpotShadowColor =
                    ViewUtils.multiplyColorAlpha(ViewUtils.getCompatColor(holder.card.context, R.color.alwaysBlack), 0.4f)
            }

            // The bundle comes from withView, using the item key as the name, or the position as
            // text when the key is null.
            setSafeOnClickListener(holder.itemView) {
                listener.onCardClick(
                    holder.itemView, position, item.key ?: "error", item, null, holder.itemView.context,
                    holder.itemView.findViewById<TransformationLayout?>(R.id.item_poster_transformationLayout)!!,
                    holder.itemView.findViewById<TransformationLayout>(R.id.item_poster_transformationLayout)
                        .withView(holder.itemView, item.key ?: position.toString()), false
                )
            }
        } else {
            holder.plusButton.visibility = View.GONE

            holder.background.visibility = View.GONE
            holder.title.visibility = View.VISIBLE
            // Same condition that picks the book layout in onCreateViewHolder, so the description
            // and straps are only shown when that layout is in use.
            if (SalonMainActivity.isExtremeAnimationOn(activity) && (SalonMainActivity.isExtremeOverlay(activity))) {
                holder.desc.visibility = View.VISIBLE
                holder.bookStrap.visibility = View.VISIBLE
                holder.bookStrapLeft.visibility = View.VISIBLE
                holder.bookStrapHor.visibility = View.VISIBLE
                // Prefers the text from message_format and falls back to desc when it is null.
                holder.desc.text = item.message_format?.format ?: item.desc
            } else {
                holder.desc.visibility = View.GONE
                holder.bookStrap.visibility = View.GONE
                holder.bookStrapLeft.visibility = View.GONE
                holder.bookStrapHor.visibility = View.GONE
            }

            holder.bgOverlay.visibility = View.VISIBLE
            holder.emoji.visibility = View.VISIBLE

            holder.card.backgroundTintMode = PorterDuff.Mode.SRC_ATOP

            // Falls back to the default emoji and two fallback colors when icon_style is null or
            // when getActionItemIconStyle returns null for it.
            val iconStyle = item.icon_style?.let { ViewUtils.getActionItemIconStyle(it) }
                ?: Pair("😀", intArrayOf(Color.parseColor("#C79DFF"), Color.parseColor("#9176FF")))
            // Order of choice: the item's own emoji, then the style's emoji, then the default.
            val emojiToShow = item.emoji ?: iconStyle.first ?: "😀"
            holder.emoji.text = emojiToShow
            // Writes the chosen emoji back into the item, so later binds and the click listener
            // see the same value.
            item.emoji = emojiToShow
            holder.title.text = item.title

            // Post so the title's line count is known before sizing the emoji
            holder.title.post(TitleSizeRunnable(holder))

            if (sdkVer > Build.VERSION_CODES.M) {
                holder.emoji.setShadowLayer(30f, 0f, 20f, ViewUtils.getColor2(holder.emoji.context,
                    R.color.emojiShadow))
            }

            // Defaults to IconStyle.HAPPY when the item has no icon_style.
            val style = item.icon_style?.let { ViewUtils.toIconStyle(it) } ?: IconStyle.HAPPY

            // When gradation_hexa_color is present it must hold at least two parseable color
            // strings, or the bind throws. Otherwise both ends of the gradient come from the icon
            // style.
            val colorPrimary1 =
                item.gradation_hexa_color?.get(0)?.let { Color.parseColor(it) } ?: iconStyle.second[0]
            val colorPrimary2 =
                item.gradation_hexa_color?.get(1)?.let { Color.parseColor(it) } ?: iconStyle.second[1]

            val colorPrimaryLight1 = Color.parseColor("#DFA7FF")
            val colorPrimaryLight2 = Color.parseColor("#FF76AB")
            // In overlay mode the shadow is colorPrimary2 at night and opaque black by day.
            // Otherwise it is black passed through multiplyColorAlpha with 0.6.
            if (sdkVer >= Build.VERSION_CODES.P) {
                if (SalonMainActivity.isExtremeAnimationOn(activity) && SalonMainActivity.isExtremeOverlay(activity)) {
                    if (ViewUtils.getNightModeType(activity.resources) == Configuration.UI_MODE_NIGHT_YES) {
                        holder.card.setOutlineAmbientShadowColor(colorPrimary2)
                        holder.card.setOutlineSpotShadowColor(colorPrimary2)
                    } else {
                        holder.card.setOutlineAmbientShadowColor(
                            ViewUtils.getCompatColor(holder.card.context, R.color.alwaysBlack)
                        )
                        holder.card.setOutlineSpotShadowColor(ViewUtils.getCompatColor(holder.card.context, R.color.alwaysBlack))
                    }
                } else {
                    holder.card.setOutlineAmbientShadowColor(
                        ViewUtils.multiplyColorAlpha(ViewUtils.getCompatColor(holder.card.context, R.color.alwaysBlack), 0.6f)
                    )
                    holder.card.setOutlineSpotShadowColor(
                        ViewUtils.multiplyColorAlpha(ViewUtils.getCompatColor(holder.card.context, R.color.alwaysBlack), 0.6f)
                    )
                }
            }

                // The gradient runs from colorPrimary1 to colorPrimary2 and becomes the overlay
                // background on every regular card.
                val colorSet = ViewUtils.createGradientDrawable(colorPrimary1, colorPrimary2)

                holder.bgOverlay.background = colorSet

            // The text base is white on a dark colorPrimary1 and black on a light one, then
            // blended toward colorPrimary1. With a white base and a channel of 100, the
            // description (0.3) gets 255×0.7+100×0.3 ≈ 208 and the title (0.1) gets
            // 255×0.9+100×0.1 ≈ 240.
            if (SalonMainActivity.isExtremeAnimationOn(activity) && (SalonMainActivity.isExtremeOverlay(activity))) {
                val tmpColor = ViewUtils.getColorCompat(
                    activity,
                    if (ViewUtils.isDarkColor(colorPrimary1)) R.color.alwaysWhite else R.color.alwaysBlack
                )
                val titleColor = ColorUtils.blendARGB(tmpColor, colorPrimary1, 0.1f)
                val descColor = ColorUtils.blendARGB(tmpColor, colorPrimary1, 0.3f)

                holder.bookStrapHor.setBackgroundColor(titleColor)
                holder.title.setTextColor(titleColor)
                holder.desc.setTextColor(descColor)
            }

            // The stylers are built only for their effect on the views: bold weight for the title
            // and no weight given for the description.
            TextStyler(null, FontWeight.BOLD, holder.title)
            TextStyler(null, null, holder.desc)

            // Every regular card gets the same transition name.
            holder.itemView.findViewById<TransformationLayout>(R.id.item_poster_transformationLayout)
                .setTransitionName("transitionCard")

            setSafeOnClickListener(holder.itemView) {
                listener.onCardClick(
                    holder.itemView, position, item.key ?: "error", item,
                    null, holder.itemView.context,
                    holder.itemView.findViewById<TransformationLayout?>(R.id.item_poster_transformationLayout)!!,
                    holder.itemView.findViewById<TransformationLayout>(R.id.item_poster_transformationLayout)
                        .withView(holder.itemView, item.key ?: position.toString()), true
                )
            }

            // Only regular cards set a long-press listener, and it captures the item bound at this
            // moment.
            val itemLongListener = ItemLongClickListener(holder, listener, item)
            holder.itemView.setOnLongClickListener(itemLongListener)
        }
    }


    /**
     * viewType is ignored. The layout is fixed when a holder is created, and the flags are read
     * again on every bind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                if (SalonMainActivity.isExtremeAnimationOn(activity) && (SalonMainActivity.isExtremeOverlay(activity))) {
           val view = LayoutInflater.from(parent.context)
               .inflate(R.layout.item_action_item_book, parent, false)
            return ViewHolder(view)
        } else {
           val view = LayoutInflater.from(parent.context)
               .inflate(R.layout.item_action_item_sml, parent, false)
           return ViewHolder(view)
        }
    }

    /**
     * notifyDataSetChanged rebinds every visible row, because a change to expanded is not tied to
     * any single position.
     */
    fun toggleExpanded() {
        expanded = !expanded
        notifyDataSetChanged()
    }

}
