/*
 * Shows a mixed attachment list in a RecyclerView, where each element of items is a Coupon, an
 * AttachmentReceipt or, for anything else, a book link. getItemViewType maps the element's class
 * to a ReservationItemType ordinal. onCreateViewHolder inflates the coupon layout for the coupon
 * ordinal and the link layout for every other type. onBindViewHolder fills the holder and wires
 * its taps to the AttachmentClickListener. The public readOnly flag is read at bind time and
 * decides whether a plain link row shows its edit cover or opens the link.
 */
package com.lorbefen.android.ui.adapter

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lorbefen.android.R
import com.lorbefen.android.model.AttachmentReceipt
import com.lorbefen.android.model.Coupon
import com.lorbefen.android.model.CouponViewModel
import com.lorbefen.android.utils.CouponViewBinder
import com.lorbefen.android.utils.FontWeight
import com.lorbefen.android.utils.ReservationItemType
import com.lorbefen.android.utils.ResultCallback
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.setSafeOnClickListener

/**
 * 첨부 항목(링크, 영수증, 쿠폰) 목록 Adapter
 *
 */
class AttachmentAdapter(private val items: ArrayList<Any>,
                        private val activity: AppCompatActivity,
                        var readOnly: Boolean,
                        val itemClickListener: AttachmentClickListener
) : RecyclerView.Adapter<AttachmentAdapter.BaseViewHolder>() {

    override fun getItemCount(): Int { return items.size }

    /**
     * The ID is the element's hashCode widened to Long, so two equal elements in the list report
     * the same ID.
     */
    override fun getItemId(position: Int): Long { return items[position].hashCode().toLong() }

    /**
     * A Coupon gives the coupon ordinal and an AttachmentReceipt gives the receipt ordinal. Any
     * other element, such as a link String, gives the book_link ordinal. onCreateViewHolder must
     * handle these same ordinals.
     */
    override fun getItemViewType(position: Int): Int {
        val type = when(items[position]) {
            is Coupon -> ReservationItemType.coupon
            is AttachmentReceipt -> ReservationItemType.receipt
            else -> ReservationItemType.book_link
        }
        return type.ordinal
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {

        val item = items[position]
        // This is the default title passed to onItemClick. The coupon branch replaces it, and a
        // receipt replaces it with its own title.
        var title = activity.getString(R.string.title_Book_link)

        // Every listener set below receives the position captured during this bind, not a position
        // looked up when the tap happens.
        when {
            holder is LinkViewHolder -> {
                // Receipts and links share LinkViewHolder, so the item's class, not the holder's,
                // tells them apart here.
                if(item is AttachmentReceipt) {
                    holder.coverLayout.visibility = View.GONE
                    val url = item.url
                    title = item.title
                    holder.nameText.text = item.title
                    holder.buttonText.text = item.button
                    holder.descText.text = url
                    ViewUtils.highlightText(holder.descText, holder.descText.text.toString(), url, R.color.bornAqua)
                    val colorStateList: ColorStateList? = ContextCompat.getColorStateList(activity, R.color.buttonGray)
                    holder.iconView.imageTintList = colorStateList
                    holder.buttonLayout.setBackgroundTintList(colorStateList)

                    // 터치시 링크 열기 요청
                    holder.descText.setSafeOnClickListener {
                        itemClickListener.onOpenLink(holder.itemView, position, url)
                    }
                    holder.buttonLayout.setSafeOnClickListener {
                        itemClickListener.onOpenLink(holder.itemView, position, url)
                    }
                    TextStyler(null, FontWeight.MEDIUM, holder.nameText)
                    // 영수증은 컬럼 터치를 지정하지 않음
                    return
                } else {
                    title = activity.getString(R.string.title_Book_link)
                    // In edit mode the visible cover takes the taps. Its second text asks the
                    // listener to remove this position, and a tap on the cover itself reports an
                    // item click with the link title.
                    if(!readOnly) {
                        holder.coverLayout.visibility = View.VISIBLE
                        // This branch uses toString, so any non-receipt element can be shown. The
                        // read-only branch instead casts the item to String.
                        holder.descText.text = item.toString()

                        // 버튼 터치 처리
                        holder.desc2Text.setSafeOnClickListener {
                            itemClickListener.onRemoveLink(holder.itemView, position)
                        }

                        // Layout 터치시 항목 클릭 처리
                        holder.coverLayout.setSafeOnClickListener {
                            itemClickListener.onItemClick(holder.itemView, position, item, title)
                        }
                    } else {
                        // The readOnly branch sets the link text and open handler; the edit branch
                        // sets only the plain link text.
                        holder.coverLayout.visibility = View.GONE

                        // 링크 터치시 링크 열기 요청
                        val url = item as String
                        // The cast above requires every non-receipt, non-coupon element to be a
                        // String while readOnly is true; any other type throws ClassCastException.
                        holder.descText.text = url
                        ViewUtils.highlightText(holder.descText, holder.descText.text.toString(), url, R.color.status_positive_text)
                        holder.descText.setSafeOnClickListener {
                            itemClickListener.onOpenLink(holder.itemView, position, url)
                        }
                        holder.buttonLayout.setSafeOnClickListener {
                            // In readOnly mode the button opens the link, as the link text does.
                            itemClickListener.onOpenLink(holder.itemView, position, url)
                        }
                        TextStyler(null, FontWeight.MEDIUM, holder.nameText)
                    }
                }
            }
            holder is CouponViewHolder -> {
                // The cast below relies on getItemViewType, which gives this holder type only to
                // Coupon elements.
                title = activity.getString(R.string.title_Coupon)
                // 쿠폰 카드 Layout 처리
                val helper = CouponViewBinder(activity)
                // This builds a view model from the coupon and binds it into the card container.
                // The result callback is empty, so the outcome of the bind is ignored here.
                val list: CouponViewModel = helper.createCouponViewModel(item as Coupon, activity)
                val helper2 = CouponViewBinder(activity)
                helper2.bindCoupon(list, holder.container, object : ResultCallback {
                    override fun onResult(success: Boolean, result: Any?) {
                    }
                })
                // 쿠폰 버튼
                holder.buttonLayout.setSafeOnClickListener {
                    itemClickListener.onCouponClick(holder.itemView, position, item)
                }
            }
            else -> return
        }

        // 컬럼 터치
        holder.itemView.setSafeOnClickListener {
            // Coupon rows and link rows in either mode reach this handler, and receipt rows do
            // not. A tap anywhere on the row reports the item with the title chosen above.
            itemClickListener.onItemClick(holder.itemView, position, item, title)
        }
    }

    /**
     * The hosting screen implements these callbacks. pos is the adapter position at bind time, and
     * url is the link string shown in the row.
     */
    interface AttachmentClickListener {
        fun onOpenLink(view: View, pos: Int, url: String)
        fun onRemoveLink(view: View, pos: Int)
        fun onItemClick(view: View, pos: Int, item: Any, title: String)
        fun onCouponClick(view: View, pos: Int, item: Any)
    }

    /**
     * The coupon ordinal gets the coupon layout. book_link, receipt and any unknown type all get
     * the link layout and a LinkViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            ReservationItemType.book_link.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_attachment_link, parent, false)
                LinkViewHolder(view)
            }
            ReservationItemType.coupon.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_attachment_coupon, parent, false)
                CouponViewHolder(view)
            }
            ReservationItemType.receipt.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_attachment_link, parent, false)
                LinkViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_attachment_link, parent, false)
                LinkViewHolder(view)
            }
        }
    }

    open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * 카드 개별 Item ViewHolder
     *
     */
    class LinkViewHolder(itemView: View) : BaseViewHolder(itemView), View.OnClickListener {
        /**
         * These views are looked up once per inflated row and reused across binds. The receipt and
         * link branches each set a different subset of them.
         */
        val descText: TextView = itemView.findViewById(R.id.link_desc)
        val nameText: TextView = itemView.findViewById(R.id.link_name)
        val coverLayout: ConstraintLayout = itemView.findViewById(R.id.enable_cover)
        val desc2Text: TextView = itemView.findViewById(R.id.link_desc2)
        val buttonLayout: LinearLayout = itemView.findViewById(R.id.btn_link_layout)
        val buttonText: TextView = itemView.findViewById(R.id.btn_link_text)
        val iconView: ImageView = itemView.findViewById(R.id.link_icon)

        override fun onClick(v: View) {
        }
    }

    /**
     * 쿠폰 Item ViewHolder
     *
     */
    class CouponViewHolder(itemView: View) : BaseViewHolder(itemView), View.OnClickListener {
        /**
         * container receives the coupon card built by CouponViewBinder, and buttonLayout carries
         * the coupon button tap.
         */
        val container: ConstraintLayout
        val buttonLayout: LinearLayout
        init {
            val nameText = itemView.findViewById<TextView>(R.id.coupon_name)
            val descText = itemView.findViewById<TextView>(R.id.coupon_desc)
            container = itemView.findViewById(R.id.coupon_container)
            buttonLayout = itemView.findViewById<LinearLayout>(R.id.btn_coupon_layout)
        }
        override fun onClick(v: View) {
        }
    }
}
