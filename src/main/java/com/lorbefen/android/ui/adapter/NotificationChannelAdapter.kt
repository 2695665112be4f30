/*
 * Lists alarm setting types, one row each. Each row shows the channel name as a header, a
 * localized type name, and a value whose text and color come from the thumb stored under that
 * type's profile_type in salonAlarmProfileThumbHash. The hash is a public var, so a newly assigned
 * map takes effect on the next bind. A tap on a row's container goes to
 * NotificationChannelClickListener with that row's setting type.
 */
package com.lorbefen.android.ui.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.lorbefen.android.R
import com.lorbefen.android.model.AlarmProfileSettingType
import com.lorbefen.android.model.AlarmProfileThumb
import com.lorbefen.android.utils.ItemStatus
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.setSafeOnClickListener

class NotificationChannelAdapter(
    private val activity: AppCompatActivity,
    private val alarmProfileSettingTypeList: ArrayList<AlarmProfileSettingType>,
    var salonAlarmProfileThumbHash: HashMap<String, AlarmProfileThumb>,
    val itemClickListener: NotificationChannelClickListener,
) : RecyclerView.Adapter<NotificationChannelAdapter.NotificationChannelViewHolder>() {

    interface NotificationChannelClickListener {
        fun onChannelClick(view: View, pos: Int, item: AlarmProfileSettingType)
    }

    override fun getItemCount(): Int = alarmProfileSettingTypeList.size

    override fun onBindViewHolder(holder: NotificationChannelViewHolder, position: Int) {
        // Three value-text colors are used: one for active, one for inactive (removed, or no thumb
        // at all), and one for pending.
        val activeColor = Color.parseColor("#30D158")
        val inactiveColor = Color.parseColor("#CED4DA")
        val pendingColor = Color.parseColor("#25262A")

        // The last row hides its divider so that the list ends without a trailing line.
        if (position == alarmProfileSettingTypeList.size - 1) {
            holder.dividerLine.visibility = View.GONE
        }

        val item = alarmProfileSettingTypeList[position]

        // Section Header
        holder.headerTitle.text = item.alarm_channel_name

        // Type Name
        try {
            // This looks up the string resource named by name_txt_id. If the lookup throws, the
            // raw name is shown instead.
            holder.itemTitle.text = ViewUtils.getStringByName(activity, item.name_txt_id)
        } catch (e: Exception) {
            holder.itemTitle.text = item.name
        }

        // Value Text
        if(salonAlarmProfileThumbHash.containsKey(item.profile_type)) {
            // An active or pending thumb shows its value, and a removed one shows a fixed prompt
            // to open settings, each in the color for its status. Status is compared with the
            // names of the ItemStatus enum constants.
            val thumb = salonAlarmProfileThumbHash[item.profile_type]
            if(thumb?.status == ItemStatus.active.name) {
                try {
                    holder.valueText.text = thumb?.value
                } catch (e: Exception) {
                    holder.valueText.text = thumb?.key
                }
                holder.valueText.setTextColor(activeColor)
            } else if(thumb?.status == ItemStatus.removed.name) {
                holder.valueText.text = "설정 열기"
                holder.valueText.setTextColor(inactiveColor)
            } else if(thumb?.status == ItemStatus.pending.name) {
                try {
                    holder.valueText.text = thumb?.value
                } catch (e: Exception) {
                    holder.valueText.text = thumb?.key
                }
                holder.valueText.setTextColor(pendingColor)
            }
        } else {
            // No thumb for this type means there is no linked account, and a fixed label says so
            // in the inactive color.
            holder.valueText.text = "연동 계정 없음"
            holder.valueText.setTextColor(inactiveColor)
        }

        // Style Settings
        TextStyler(null, null, holder.headerTitle)
        TextStyler(null, null, holder.itemTitle)
        TextStyler(null, null, holder.valueText)

        // The listener gets the tapped view, the position captured during this bind and the
        // setting type item.
        holder.itemContainer.setSafeOnClickListener { view ->
            itemClickListener.onChannelClick(view, position, item)
        }
    }

    /**
     * Every row uses the same layout, so viewType is ignored.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationChannelViewHolder {
        return NotificationChannelViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_notification_channel, parent, false)
        )
    }

    class NotificationChannelViewHolder(v: View):RecyclerView.ViewHolder(v) {
        init {
            v.findViewById<ConstraintLayout>(R.id.rootLayout)
        }

        val headerTitle: TextView = v.findViewById(R.id.headerTitle)
        val itemTitle: TextView = v.findViewById(R.id.itemTitle)
        val valueText: TextView = v.findViewById(R.id.valueText)
        val dividerLine: View = v.findViewById(R.id.dividerLine)
        val itemContainer: ConstraintLayout = v.findViewById(R.id.itemContainer)
    }
}
