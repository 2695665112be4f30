/*
 * Binds a mixed list of receipt entries into rows of a RecyclerView, each built from one layout
 * with a name, a price and a divider. An entry that is a ReceiptRow is drawn according to its type
 * string, while any other entry is read through the adapter's ChargeType: as a Service or
 * TicketService in SERVICE mode, or as a Discount in DISCOUNT mode, and rows that fit neither are
 * collapsed to zero size. Because view holders are recycled, each bind first restores a collapsed
 * row from the layout params the holder saved when it was created. Rate discounts are worked out
 * from the Service entries in the same list. The receipt font setting is read on every bind and
 * decides the typeface and emboss of both texts.
 */
package com.lorbefen.android.ui.adapter

import android.os.Build
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lorbefen.android.R
import com.lorbefen.android.model.Discount
import com.lorbefen.android.model.ReceiptRow
import com.lorbefen.android.model.Service
import com.lorbefen.android.model.TicketService
import com.lorbefen.android.ui.SalonMainActivity
import com.lorbefen.android.utils.ChargeType
import com.lorbefen.android.utils.FontWeight
import com.lorbefen.android.utils.ItemRowType
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.ViewUtils

/**
 * The items list is read by position only; itemType fixes how the entries that are not ReceiptRow
 * are read, and a null showPrices behaves like true, because only false hides prices.
 */
class ReceiptAdapter(
    private val items: ArrayList<Any>,
    private val activity: AppCompatActivity,
    private val itemType: ChargeType,
    private var showPrices: Boolean? = null
    ) :
    RecyclerView.Adapter<ReceiptAdapter.ReceiptViewHolder>() {

    /**
     * Holds the three views of one row plus what a bind needs to undo a collapse; the cast
     * requires the inflated view to carry RecyclerView.LayoutParams, which onCreateViewHolder
     * provides by inflating against the RecyclerView parent.
     */
    class ReceiptViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val serviceName = v.findViewById<TextView>(R.id.serviceName)
        val servicePrice = v.findViewById<TextView>(R.id.servicePrice)
        val divider = v.findViewById<View>(R.id.divider)
        /**
         * A new params object copied before any bind runs, so later setMargins calls and 0×0
         * replacements on the live params do not change it.
         */
        val defaultLayoutParams = RecyclerView.LayoutParams(v.layoutParams as RecyclerView.LayoutParams)
        // API 26 未満はモノスペースフォントで代用
        val typeface: Typeface = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Loaded once per holder and reused on every bind that has the receipt font enabled.
            v.context.applicationContext.resources.getFont(R.font.fake_receipt)
        } else {
            Typeface.MONOSPACE
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * Only Service entries count, and a null count counts as 1; e.g. Services of 1000×2 and 500
     * with no count give 2500, while discounts, tickets and rows add 0.
     */
    private fun calculateServiceTotal(services: ArrayList<Any>) = services.sumOf { if(it is Service){ it.price * (it.count ?: 1) }else{0.0} }

    /**
     * Gives every row except the first a 24dp top margin by mutating the row's current layout
     * params; position 0 is left as it is.
     */
    private fun applyItemSpacing(position: Int, holder: ReceiptViewHolder) {
        // 先頭の項目以外に動的に適用
        if (position != 0) {
            (holder.itemView.layoutParams as RecyclerView.LayoutParams).setMargins(
                0, ViewUtils.dpToPx(24.0f, activity).toInt(), 0, 0
            )
        }
    }

    override fun onBindViewHolder(holder: ReceiptViewHolder, position: Int) {

        val item = items[position]
        // A recycled holder may have been hidden and shrunk to 0×0 by an earlier bind for another
        // entry, so both visibility and size are restored before this entry is drawn.
        if (holder.itemView.visibility == GONE) {
            holder.itemView.visibility = VISIBLE
            holder.itemView.layoutParams = RecyclerView.LayoutParams(holder.defaultLayoutParams)
        }

        if(item !is ReceiptRow) {
            if (itemType == ChargeType.SERVICE) {
                if(item is Service) {
                    // Only an explicit false hides the price; null and true both show it.
                    if(showPrices == false){
                        holder.servicePrice.visibility = GONE
                    }else{
                        holder.servicePrice.visibility = VISIBLE
                    }
                    // Line total is price times count, e.g. 1200 with count 3 gives 3600; the name
                    // gets " x3", and a count of 1 or null shows the name alone.
                    holder.servicePrice.text = ViewUtils.formatCurrency(item.price * (item.count ?: 1))
                    holder.servicePrice.setTextColor(
                        ContextCompat.getColor(
                            holder.servicePrice.context,
                            R.color.receiptLightText
                        )
                    )
                    val name_str = if ((item.count) != null
                        && ((item.count)!! > 1)
                    ) {
                        item.name + " x" + item.count
                    } else {
                        item.name
                    }
                    holder.serviceName.text = name_str
                    holder.divider.visibility = GONE
                }else if(item is TicketService){
                    if(showPrices == false){
                        holder.servicePrice.visibility = GONE
                    }else{
                        holder.servicePrice.visibility = VISIBLE
                    }
                    // Tickets are labelled with the ticket title in brackets, and the price column
                    // shows the use count through the value_times_s format instead of an amount.
                    val name_str = "[" +
                            activity.getString(R.string.title_ticket) +
                            "] " + item.name
                    holder.serviceName.text = name_str
                    holder.servicePrice.text = String.format(activity.getString(R.string.value_times_s),item.count)
                    holder.divider.visibility = GONE
                }else{
                    // Entries that fit neither type in SERVICE mode are hidden and given a 0×0
                    // size so they take no space in the list.
                    holder.divider.visibility = VISIBLE
                    holder.itemView.visibility = GONE
                    holder.itemView.layoutParams = RecyclerView.LayoutParams(0, 0)
                }
            } else if (itemType == ChargeType.DISCOUNT) {
                if(item is Discount) {
                    var discount =  0.0
                    var strName : String
                    // value_as_rate means value is a fraction of the service total, e.g. 0.1 on a
                    // 5000 total gives 500 and the label "Name(10%)".
                    if(item.value_as_rate){
                        // The total is taken from this adapter's own items, so a rate discount
                        // only has a base when the same list also holds Service entries; those
                        // entries are collapsed in DISCOUNT mode but still counted here.
                        discount = calculateServiceTotal(items) * item.value
                        //割引率を文字列化
                        val ratioStr = ViewUtils.roundDecimal(item.value * 100,0)
                        strName = item.name + "(" + ratioStr + "%)"
                    }else{
                        discount = item.value + 0.0
                         strName = item.name
                    }
                    holder.serviceName.text = strName
                    holder.servicePrice.text = ViewUtils.formatCurrency(discount).toString()
                    holder.servicePrice.setTextColor(
                        ContextCompat.getColor(
                            holder.servicePrice.context,
                            R.color.colorTodayTab
                        )
                    )
                }else{
                    // Non-Discount entries in DISCOUNT mode are collapsed the same way as unknown
                    // entries in SERVICE mode.
                    holder.itemView.visibility = GONE
                    holder.itemView.layoutParams = RecyclerView.LayoutParams(0, 0)
                }
            }
        }else{
            var strName = ""
            // The row type is a string compared with the names of the ItemRowType constants; a
            // type matching none of them leaves the name empty and keeps whatever price, colour
            // and divider the holder last had.
            when(item.type){
                ItemRowType.item_sum.name ->{
                    strName = ViewUtils.getStringByName(
                        activity,
                        item.title_txt_id
                    )

                    holder.servicePrice.text = ViewUtils.formatCurrency(item.price ?: 0.0)
                    holder.serviceName.setTextColor(
                        ViewUtils.getColorCompat(activity, R.color.receiptLightText)
                    )
                    // A null price still sets "0" text above but hides it, so the sum line shows a
                    // title only.
                    if(item.price == null){
                        holder.servicePrice.visibility = GONE
                    }else{
                        holder.servicePrice.visibility = VISIBLE
                    }

                    holder.divider.visibility = VISIBLE
                    // Sum rows use a dashed line, while sub_sum and final_sum use a solid divider
                    // colour.
                    holder.divider.background = ViewUtils.getDrawableCompat(activity,
                        R.drawable.bg_horizontal_dashed_line
                    )
                    applyItemSpacing(position, holder)
                }
                ItemRowType.item.name ->{
                    strName = if(item.title_txt_id.isNullOrEmpty()){
                        item.title ?: ""
                    }else {
                        var append_str =""
                        // Cash and card payment rows append their rate as a whole percent,
                        // truncated by toInt, e.g. 0.035 gives 3.5 and then "(3%)".
                        if(item.title_txt_id=="receipt_payment_cash"
                            && item.price_rate != null){
                            append_str = "(" + ((item.price_rate?:0.0) * 100).toInt() + "%)"
                        }else if(item.title_txt_id=="receipt_payment_credit_card"
                            && item.price_rate != null){
                            append_str = "(" + ((item.price_rate?:0.0) * 100).toInt() + "%)"
                        }
                        ViewUtils.getStringByName(activity, item.title_txt_id) + append_str
                    }

                    holder.servicePrice.text = ViewUtils.formatCurrency(item.price?: 0.0)

                    holder.serviceName.setTextColor(
                        ViewUtils.getColorCompat(activity, R.color.receiptLightText)
                    )

                    holder.divider.visibility = View.GONE
                }
                ItemRowType.sub_sum.name ->{
                    strName =
                        ViewUtils.getStringByName(
                            activity,
                            item.title_txt_id
                        )

                    holder.servicePrice.text = ViewUtils.formatCurrency(item.price?: 0.0)

                    holder.serviceName.setTextColor(
                        ViewUtils.getColorCompat(activity, R.color.receiptLightText)
                    )

                    holder.divider.visibility = VISIBLE
                    holder.divider.background = ViewUtils.getDrawableCompat(activity,R.color.dividerColor)
                    applyItemSpacing(position, holder)
                }
                ItemRowType.final_sum.name ->{
                    strName =
                        ViewUtils.getStringByName(
                            activity,
                            item.title_txt_id
                        )

                    holder.servicePrice.text = ViewUtils.formatCurrency(item.price?: 0.0)

                    holder.serviceName.setTextColor(
                        ViewUtils.getColorCompat(activity, R.color.bornPurple)
                    )

                    holder.divider.visibility = VISIBLE
                    holder.divider.background = ViewUtils.getDrawableCompat(activity,R.color.dividerColor)
                    applyItemSpacing(position, holder)
                }
                ItemRowType.count_item.name ->{
                    strName = if(item.title_txt_id.isNullOrEmpty()){
                        item.title ?: ""
                    }else {
                        ViewUtils.getStringByName(activity, item.title_txt_id)
                    }
                    // With a maximum, the column reads as count then maximum in brackets, both put
                    // through the same value_times_s format.
                    if(item.max_count != null){
                        val append_str1 = String.format( activity.getString(R.string.value_times_s),item.count)
                        val append_str2 = String.format( activity.getString(R.string.value_times_s),item.max_count)
                        holder.servicePrice.text = append_str1 + "(" + append_str2 + ")"
                    }else{
                        holder.servicePrice.text = String.format( activity.getString(R.string.value_times_s),item.count)
                    }
                    holder.serviceName.setTextColor(
                        ViewUtils.getColorCompat(activity, R.color.receiptLightText)
                    )
                    holder.divider.visibility = GONE
                }
                else ->{
                }
            }

            // Added after the per-type name, so any row type flagged as manual gets the suffix.
            if(item.is_manual) strName += "("+activity.getString(R.string.desc_manual_inputed)+")"
            holder.serviceName.text = strName
            // A negative price always wins with the minus colour; otherwise final_sum uses the
            // accent colour and all other types the light text, which overrides any price colour
            // set earlier in this bind.
            if(item.price!= null && item.price!! < 0.0) {
                holder.servicePrice.setTextColor(
                    ViewUtils.getColorCompat(activity, R.color.minus_color)
                )
            }else{
                if( item.type != ItemRowType.final_sum.name) {
                    holder.servicePrice.setTextColor(
                        ViewUtils.getColorCompat(activity, R.color.receiptLightText)
                    )
                }else{
                    holder.servicePrice.setTextColor(
                        ViewUtils.getColorCompat(activity, R.color.bornPurple)
                    )
                }
            }
        }

        // The setting is checked on every bind, so toggling it takes effect as rows are rebound;
        // the TextStyler objects are created only for what their constructors do to the given
        // views and are not kept.
        if(SalonMainActivity.isReceiptFontEnabled(activity)){
            ViewUtils.applyEmbossEffect(holder.serviceName)
            ViewUtils.applyEmbossEffect(holder.servicePrice)
            TextStyler( holder.typeface,null,holder.servicePrice )
            TextStyler( holder.typeface,null,holder.serviceName )
        }else{
            TextStyler(null, FontWeight.NUMBER, holder.servicePrice)
            TextStyler(null, null, holder.serviceName)
        }
    }

    /**
     * The adapter has a single view type, so every row, including collapsed ones, uses the same
     * item_receipt layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReceiptViewHolder {
        val layout = R.layout.item_receipt
        val view: View = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        return ReceiptViewHolder(view)
    }

    /**
     * Only stores the flag; rows already on screen keep their old price visibility until they are
     * bound again, since no rebind is requested here.
     */
    fun updateShowPrices(showPrices: Boolean?) {
        this.showPrices = showPrices
    }

}
