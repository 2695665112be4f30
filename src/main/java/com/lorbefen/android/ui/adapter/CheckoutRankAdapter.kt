/*
 * Renders a ranked list of checkout totals, one row per CheckoutRank, showing its 1-based rank, a
 * coloured dot, a name, a count and a formatted price. How the name is found depends on itemType.
 * Service rows use the supplied labels, or else ask FirebaseInterface for the service type name;
 * payment rows always ask FirebaseInterface; other types show the raw data_key. Lookups finish
 * after binding, so each holder records its current item in boundItem, and a callback drops its
 * result once the holder has been rebound. Dot colours come from colorArray by position.
 */
package com.lorbefen.android.ui.adapter

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lorbefen.android.R
import com.lorbefen.android.data.FirebaseInterface
import com.lorbefen.android.model.CheckoutRank
import com.lorbefen.android.utils.ResultCallback
import com.lorbefen.android.utils.ServiceParam
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.ViewUtils

class CheckoutRankAdapter(
    private val items: ArrayList<CheckoutRank>,
    val activity: AppCompatActivity,
    private val itemType : ServiceParam,
    private val colorArray: IntArray,
    private val labels: ArrayList<Pair<Int, String>>?
): RecyclerView.Adapter<CheckoutRankAdapter.CheckoutRankViewHolder>() {

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The id comes from data_key's hash code, so every row with a null key shares id 0, and two
     * different keys can hash to the same id.
     */
    override fun getItemId(position: Int): Long {
        val dataKey = items[position].data_key
        return dataKey?.hashCode()?.toLong() ?: 0
    }

    override fun onBindViewHolder(holder: CheckoutRankViewHolder, position: Int) {
        val data = items[position]
        // This is set before any lookup starts, so the identity checks in the callbacks compare
        // against the latest bind.
        holder.boundItem = data
        // The rank is the position plus one, so the list order itself is the ranking: the first
        // item shows 1, the fifth shows 5.
        holder.rankText.text = (position+1).toString()

        // If colorArray is shorter than items, the out-of-range read throws and is swallowed, and
        // the dot keeps whatever tint the holder already had.
        try{
            holder.ovalIcon.backgroundTintList = ColorStateList.valueOf(colorArray[position])
        }catch (e: Exception){
            // ignore
        }

        when(itemType){
            ServiceParam.service_type -> {
                // A null or empty key is an unnamed bucket. It gets the generic service title and
                // a dividerColorLight dot, which overrides the colour from colorArray.
                if(data.data_key.isNullOrEmpty()){
                    holder.itemName.text = activity.getString(R.string.title_Service)
                    holder.ovalIcon.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.dividerColorLight))
                }else{
                    // Without labels, the name is fetched asynchronously; the callback writes to
                    // the holder only if it is still bound to this row.
                    if(labels.isNullOrEmpty()){
                        data.data_key?.let {
                            // The name is cleared so a recycled holder does not show the previous
                            // row's name while the lookup is pending.
                            holder.itemName.text = null
                            FirebaseInterface(activity).getServiceType(null, it, object: ResultCallback{
                                override fun onResult(success: Boolean, value: Any?) {
                                    if(holder.boundItem !== data) return
                                    // On success the value is cast to String. On failure the raw
                                    // key is shown instead.
                                    holder.itemName.text  = if(success){
                                        value as String
                                    }else{
                                        data.data_key
                                    }
                                }
                            })
                        }
                    }else{
                        // Labels are matched by position, not by key, so they must be in the same
                        // order as items and have at least as many entries. A null label text
                        // falls back to data_key.
                        holder.itemName.text = labels?.get(position)?.second ?: data.data_key
                    }
                }
            }
            ServiceParam.paid_type -> {
                if(data.data_key.isNullOrEmpty()) {
                    holder.itemName.text = activity.getString(R.string.title_Payment)
                    TextStyler(
                        null,
                        null,
                        holder.itemName
                    )
                    holder.ovalIcon.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.dividerColorLight))
                }else{
                    data.data_key?.let {
                        holder.itemName.text = null
                        // Payment names are always fetched, never taken from labels. On failure
                        // the row shows the generic payment title rather than the key.
                        FirebaseInterface(activity).getPaymentType(null, it, object: ResultCallback{
                            override fun onResult(success: Boolean, value: Any?) {
                                if(holder.boundItem !== data) return
                                holder.itemName.text  = if(success){
                                    value as String
                                }else{
                                    activity.getString(R.string.title_Payment)
                                }
                                // The styling is applied again here because this text is set after
                                // the outer TextStyler call has already run.
                                TextStyler(
                                    null,
                                    null,
                                    holder.itemName
                                )
                            }
                        })
                    }
                }
            }
            else -> {
                holder.itemName.text = data.data_key
            }
        }
        // For rows whose name is still being fetched, this runs while the name is empty; the
        // payment callback styles the text again once it arrives.
        TextStyler(
            null,
            null,
            holder.itemName
        )
        holder.itemCount.text = data.count.toString()
        // A missing price is shown as a formatted 0.0.
        holder.servicePrice.text = ViewUtils.formatCurrency(data?.price?:0.0)
        // The divider is hidden only under the last row, for example at position 4 of 5 items.
        holder.dividerImage.visibility = if(position==items.size-1) View.GONE else View.VISIBLE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CheckoutRankViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_top_service_rank, parent, false)
        return CheckoutRankViewHolder(view)
    }

    class CheckoutRankViewHolder(v: View): RecyclerView.ViewHolder(v){
        val rankText = v.findViewById<TextView>(R.id.rankText)
        val ovalIcon = v.findViewById<ImageView>(R.id.ovalIcon)
        val itemName = v.findViewById<TextView>(R.id.nameText)
        val itemCount = v.findViewById<TextView>(R.id.itemCount)
        val servicePrice = v.findViewById<TextView>(R.id.servicePrice)
        val dividerImage = v.findViewById<View>(R.id.dividerImage)
        /**
         * Null until the first bind. Afterwards it is always the item from the latest bind, and
         * the lookup callbacks compare against it by reference.
         */
        var boundItem: CheckoutRank? = null
    }
}
