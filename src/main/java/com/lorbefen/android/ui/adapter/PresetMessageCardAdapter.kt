/*
 * Builds one card per preset message, with a title, header text, an emoji over a tinted
 * background, and a nested vertical list of the card's action_item_thumbs shown by
 * ActionItemThumbAdapter. Every nested adapter is given the same onItemClickListener, so taps on
 * thumbs in any card reach one listener. Each bind creates a new inner adapter and layout manager
 * for the holder's thumbList. The accent colour comes from the card's hexa_color when that is set.
 */
package com.lorbefen.android.ui.adapter

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.lorbefen.android.R
import com.lorbefen.android.emojiPicker.Helper.EmojiconTextView
import com.lorbefen.android.model.PresetMessageCard
import com.lorbefen.android.utils.FontWeight
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.WrapContentLinearLayoutManager

class PresetMessageCardAdapter(
    private val items: ArrayList<PresetMessageCard>,
    private val activity: AppCompatActivity,
    private val onItemClickListener: ActionItemAdapter.OnItemClickListener
): RecyclerView.Adapter<PresetMessageCardAdapter.PresetMessageViewHolder>() {
    private val hostActivity = activity
    /**
     * This holds only the adapter created by the most recent bind; each row's list keeps its own
     * adapter through holder.list.adapter.
     */
    private var thumbAdapter: ActionItemThumbAdapter? = null

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: PresetMessageViewHolder, position: Int) {
        val data = items[position]

        // Default accent is the toolbar icon colour made 30% lighter; a non-empty hexa_color
        // replaces it.
        var colorAccent = ViewUtils.scaleColorLightness(ViewUtils.getColor2(hostActivity, R.color.toolBarIcon), 1.3f)
        if(!data.hexa_color.isNullOrEmpty()){
            LogUtils.log("PresetMessageCardsAdapter : ${data.hexa_color}")
            // Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB" and throws
            // IllegalArgumentException for anything it cannot parse. Nothing here catches it.
            colorAccent = Color.parseColor(data.hexa_color)
        }
        // This default is used when the card's emoji is null or empty.
        var emoji = "📘"
        if(!data.emoji.isNullOrEmpty()) data.emoji?.let { emoji = it }

        holder.titleText.text = data.title
        holder.descText.text = data.header

        // A new adapter is made on every bind so that a recycled row's list shows this card's
        // thumbs and not the previous card's.
        thumbAdapter = ActionItemThumbAdapter(
            data.action_item_thumbs,
            activity,
            onItemClickListener
        )
        holder.list.layoutManager =
            WrapContentLinearLayoutManager(
                this.activity,
                RecyclerView.VERTICAL,
                false
            )
        holder.list.adapter = thumbAdapter
        thumbAdapter?.notifyDataSetChanged()

        TextStyler(
            null,
            FontWeight.TITLE,
            holder.titleText
        )
        TextStyler(
            null,
            null,
            holder.descText
        )

        // withAlpha uses a 0–255 scale, so 100 gives about 39% opacity (100 / 255 ≈ 0.39) over the
        // accent colour.
        holder.emojiBG.backgroundTintList = ColorStateList.valueOf(colorAccent).withAlpha(100)
        holder.emoji.text = emoji
        // The shadow is applied only above API level M. On M and below, this code sets no shadow
        // on the emoji.
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.M){
            val context = holder.emoji.context
            // Radius 30 with offset (0, 20) drops a soft shadow straight below the emoji.
            holder.emoji.setShadowLayer(30f, 0f, 20f, ViewUtils.getColor2(context, R.color.shadowEndColor))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PresetMessageViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_action_item_big, parent, false)
        return PresetMessageViewHolder(view)
    }

    class PresetMessageViewHolder(v: View): RecyclerView.ViewHolder(v){
        val titleText = v.findViewById<TextView>(R.id.titleText)
        val descText = v.findViewById<TextView>(R.id.descText)
        val list = v.findViewById<RecyclerView>(R.id.thumbList)
        val emojiBG = v.findViewById<ImageView>(R.id.emojiBackground)
        val emoji = v.findViewById<EmojiconTextView>(R.id.emojiText)
    }
}
