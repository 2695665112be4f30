/*
 * Shows one row per alarm setting type, each with a localized name and an ON/OFF indicator taken
 * from the salon's saved alarm map, plus a header that appears only above the first row.
 * onCreateViewHolder inflates the row layout, and onBindViewHolder fills it. While binding, it
 * looks up the row's activity_type in the map and sends taps on the row container to the supplied
 * ItemClickListener with the position and item. The adapter only reads the list and map it was
 * given, so the caller must notify it after changing either one.
 */
package com.lorbefen.android.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lorbefen.android.R
import com.lorbefen.android.model.AlarmSettingType
import com.lorbefen.android.model.SalonAlarm
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.setSafeOnClickListener

class AlarmSettingAdapter(private val activity: AppCompatActivity, private val alarmSettingTypeList: ArrayList<AlarmSettingType>, private val salonAlarmHashmap : HashMap<String, SalonAlarm>, val itemClickListener: ItemClickListener): RecyclerView.Adapter<AlarmSettingAdapter.AlarmSettingViewHolder>() {

    override fun getItemCount(): Int {
        return alarmSettingTypeList.size
    }

    override fun onBindViewHolder(holder: AlarmSettingViewHolder, position: Int) {
        // Visibility is set both ways on every bind because a recycled holder may still carry the
        // previous row's header state.
        holder.headerView.visibility = if(position==0) View.VISIBLE else View.GONE
        val data = alarmSettingTypeList[position]
        try{
            holder.serviceName.setText(ViewUtils.getStringByName(activity, data.name_txt_id))
        }catch (e: Exception){
            // fall back to the plain name when the string resource can't be resolved
            holder.serviceName.setText(data.name)
        }
        TextStyler(
            null,
            null,
            holder.serviceName
        )
        // A type that is absent from the map counts as off. A key that is present must map to an
        // alarm with a non-null is_on, or the !! throws.
        val isOn = if(salonAlarmHashmap.containsKey(data.activity_type)) salonAlarmHashmap[data.activity_type]?.is_on!! else false
        // Both branches set the tint, label and text colour, so a recycled holder never keeps the
        // look of the other state.
        if(isOn){
            holder.toggleContainer.backgroundTintList =
                ContextCompat.getColorStateList(activity, R.color.status_positive_text)
            holder.statusText.setText("ON")
            holder.statusText.setTextColor(ViewUtils.getColor2(activity, R.color.status_positive_bg))
        }else{
            holder.toggleContainer.backgroundTintList =
                ContextCompat.getColorStateList(activity, R.color.toolBarIcon)
            holder.statusText.setText("OFF")
            holder.statusText.setTextColor(ViewUtils.getColor2(activity, R.color.backgroundWhite))
        }
        // The lambda captures position and data at bind time. The clicked view arrives as it and
        // is passed on unchanged.
        setSafeOnClickListener(holder.itemContainer){
            itemClickListener.onItemClick(it, position, data)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlarmSettingViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_notification_setting, parent, false)
        return AlarmSettingViewHolder(view)
    }

    /**
     * Looks up the row's views once per inflated layout so binding does not search the view tree
     * again.
     */
    inner class AlarmSettingViewHolder(v: View): RecyclerView.ViewHolder(v){
        val headerView = v.findViewById<ConstraintLayout>(R.id.headerView)
        val serviceName = v.findViewById<TextView>(R.id.nameText)
        val toggleContainer = v.findViewById<ConstraintLayout>(R.id.toggleContainer)
        val statusText = v.findViewById<TextView>(R.id.statusText)
        val toggleBtn = v.findViewById<TextView>(R.id.toggleButton)
        val itemContainer = v.findViewById<LinearLayout>(R.id.itemContainer)
    }

    /**
     * Implemented by the host screen, which gets the tapped view, the bound position and that
     * row's AlarmSettingType.
     */
    interface ItemClickListener {
        fun onItemClick(view: View, pos: Int, data: AlarmSettingType)
    }
}
