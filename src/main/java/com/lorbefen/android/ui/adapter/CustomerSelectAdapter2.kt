/*
 * Backs a RecyclerView list of customers with a SortedList whose callbacks pass each insert,
 * remove, move and change on to the adapter's notify methods. replaceAll stores the current search
 * text and swaps the list contents. onBindViewHolder then hands each CustomerPair to
 * CustomerViewHolder.bind, which highlights the search text in the name, picks a phone or email
 * line, and starts a ThumbnailLoader for the avatar. A pair with a null or empty key is drawn as a
 * fixed skip-customer row instead of a customer. Clicks go to the OnItemClickListener, and
 * getPopupText gives the fast-scroll bubble its letter.
 */
package com.lorbefen.android.ui.adapter

import android.graphics.Paint
import android.graphics.Typeface
import android.os.Build
import android.text.Spanned
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SortedList
import com.bumptech.glide.RequestManager
import com.lorbefen.android.R
import com.lorbefen.android.model.Customer
import com.lorbefen.android.model.CustomerPair
import com.lorbefen.android.utils.CheckoutHelper
import com.lorbefen.android.utils.LetterSpacingSpan
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.setSafeOnClickListener
import com.lorbefen.android.weekview.NameUtils
import me.zhanghai.android.fastscroll.PopupTextProvider
import java.util.ArrayList
import java.util.Comparator
import java.util.HashMap
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * Shows customers kept in a sorted list, highlights the current search text in names, and reports
 * a section letter for each row through PopupTextProvider.
 */
class CustomerSelectAdapter2(
    val onItemClickListener: OnItemClickListener,
    customerModels: ArrayList<CustomerPair>,
    val selectedCustomers: HashMap<String, Customer>,
    val comparator: Comparator<CustomerPair>,
    val requestManager: RequestManager,
    val activity: AppCompatActivity
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), PopupTextProvider {

    /**
     * Only replaceAll changes this, and bind reads it for every row, so it must be set before the
     * list update that causes rows to be rebound.
     */
    var searchText: String = ""
        private set

    /**
     * Returns the name's first character with its case unchanged, '#' when that character is a
     * digit, and '!' for a missing or empty name or a position past the end. For example, "Anna"
     * gives "A" and "7Eleven" gives "#".
     */
    override fun getPopupText(position: Int): String {
        var firstChar = '!'
        if (position < differ.size()) {
            firstChar = differ[position].customer.name?.takeIf { it.isNotEmpty() }?.get(0) ?: '!'
            if(firstChar.isDigit()){
                firstChar = '#'
            }
        }
        return firstChar.toString()
    }

    override fun getItemCount(): Int {
        return differ.size()
    }

    /**
     * The id comes from the key's hash code, so two keys with equal hashes get the same id.
     */
    override fun getItemId(position: Int): Long {
        return differ[position].key.hashCode().toLong();
    }

    /**
     * Keeps the rows in the order set by comparator. Each callback below turns a SortedList change
     * into the matching RecyclerView notification, so list edits reach the view without separate
     * notify calls.
     */
    private val differ: SortedList<CustomerPair> = SortedList(
        CustomerPair::class.java,
        object : SortedList.Callback<CustomerPair>() {

            override fun compare(lhs: CustomerPair, rhs: CustomerPair): Int {
                return comparator.compare(lhs, rhs)
            }

            // When equals reports a difference for two items matched as the same, SortedList
            // dispatches onChanged and the row is bound again.
            override fun areContentsTheSame(oldItem: CustomerPair, newItem: CustomerPair): Boolean {
                return oldItem.equals(newItem)
            }

            override fun areItemsTheSame(a: CustomerPair, b: CustomerPair): Boolean {
                return a.customer.name === b.customer.name
            }

            override fun onInserted(position: Int, count: Int) {
                notifyItemRangeInserted(position, count)
            }

            override fun onRemoved(position: Int, count: Int) {
                notifyItemRangeRemoved(position, count)
            }

            override fun onMoved(fromPosition: Int, toPosition: Int) {
                notifyItemMoved(fromPosition, toPosition)
            }

            override fun onChanged(position: Int, count: Int) {
                notifyItemRangeChanged(position, count)
            }
        })

    /**
     * Scans every row and logs each one. It returns the index of the last row whose key equals
     * customerPair.key, or 0 when no key matches, so a miss looks the same as a match in the first
     * row.
     */
    fun findPosition(customerPair:CustomerPair):Int{
        var position = 0
        LogUtils.logger.log("CustomerSelectAdapter : find : ${customerPair.key} -> ${customerPair.customer.name} in ${differ.size()}")
        for (index in 0 until differ.size()) {
            val pairModel = differ.get(index)
            LogUtils.logger.log("CustomerSelectAdapter : model#${index} -> ${pairModel.customer.name}")
            if (pairModel.key == customerPair.key) {
                position = index
                LogUtils.logger.log("CustomerSelectAdapter : model#${index} -> ${pairModel.customer.name}  FOUND Cake")
            }
        }
        return position
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast below holds because onCreateViewHolder creates only CustomerViewHolder.
        val pairModel = differ[position]
        val model = pairModel.customer
        val key = pairModel.key
        (holder as CustomerViewHolder).bind(model, key)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.customer_item, parent, false)
        return CustomerViewHolder(v)
    }

    inner class CustomerViewHolder(v: View,
         val customerName: TextView = v.findViewById<TextView>(R.id.customer_name),
         val customerDisplayName: TextView = v.findViewById<TextView>(R.id.customer_display_name),
         val customerPhone: TextView = v.findViewById<TextView>(R.id.customer_phone),
         val customerImage: ImageView = v.findViewById<ImageView>(R.id.customer_image),
         val dividerLayout: View = v.findViewById(R.id.customer_divider),
         val newTag: TextView = v.findViewById(R.id.newTag),
         val statusOval: ImageView = v.findViewById(R.id.access_status_oval)
    ) : RecyclerView.ViewHolder(v) {

        //region View

        val rootView: View = v

        //endregion

        fun bind(customerModel: Customer, key: String?) {
            val deviceContext = itemView.context

            // The solid oval is shown only when recent_signed_at is set and non-zero. The other
            // branch still hides the view and sets the outline image, because a recycled holder
            // keeps whatever its previous bind left behind.
            if (customerModel.recent_signed_at != null && customerModel.recent_signed_at != 0.0 && customerModel.recent_signed_at.toString() != ""){
                statusOval.visibility = View.VISIBLE
                statusOval.setImageResource(R.drawable.ic_oval_solid)
            }else{
                statusOval.visibility = View.GONE
                statusOval.setImageResource(R.drawable.ic_oval_line)
            }

            //region Highlight and Bold Text
            //STEP1: Quote the search text so that it is matched literally
            val searchTxt = Pattern.quote(searchText.lowercase(Locale.getDefault()))

            //STEP2: FIND AND HELLIT words ON NAME
            if(key.isNullOrEmpty()){
                // A null or empty key marks the skip-customer row, which gets fixed texts, a
                // grayscale image, a visible divider and 16 dp of bottom padding.
                customerName.setText(activity.getString(R.string.btn_Skip_select_customer))
                customerPhone.setText(activity.getString(R.string.msg_Creat_event_without_customer))
                ViewUtils.applyGrayscaleFilter(customerImage, null, null)
                TextStyler(null, null, customerName)
                TextStyler(null, null, customerPhone)
                dividerLayout.visibility= View.VISIBLE
                itemView.setPadding(0,0,0,ViewUtils.dpToPx(16, deviceContext))
            }else{
                // Undoes what the skip-row branch sets, since this holder may have shown the skip
                // row before.
                dividerLayout.visibility= View.GONE
                itemView.setPadding(0,0,0,0)

                // The spacing is 0 when NameUtils.hasDefaultSpacing accepts the name and -0.07
                // otherwise.
                val letterSpacingSize = if(NameUtils.hasDefaultSpacing(customerModel.name)) 0.00f else -0.07f
                val builder = SpannableStringBuilder(customerModel.name)
                val nameSpannableString = SpannableString(customerModel.name)
                // Matches each single character outside ASCII letters and digits, such as spaces,
                // punctuation or Hangul, so the loop below sets one span per matched character.
                val pattern: Pattern = Pattern.compile("[^A-Za-z0-9]")
                val matchName: Matcher = pattern.matcher(nameSpannableString)
                if (ViewUtils.getDeviceCountryCode2() == "KR" && ViewUtils.getDeviceLanguageCode2() == "ko") {
                    //IF im korea country and korea language, then apply letter spacing
                    while (matchName.find()) {
                        builder.setSpan(
                            LetterSpacingSpan(letterSpacingSize),
                            matchName.start(),
                            matchName.end(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                }

                // The search text was quoted earlier, so characters such as '.' or '(' match only
                // themselves. For example, searching "ki" in "Kim" finds offsets 0 to 2, and both
                // the colour span and the bold span cover "Ki".
                val pattern2 = Pattern.compile(searchTxt, Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
                // Matching ignores case and runs on the original name, so the match offsets
                // apply to it directly.
                val matcher2 = pattern2.matcher( customerModel.name!! )
                while (matcher2.find()) {
                    //Highlight --: Color
                    builder.setSpan( ForegroundColorSpan(ContextCompat.getColor(deviceContext, R.color.bornPurple)), matcher2.start(), matcher2.end(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    builder.setSpan( StyleSpan(Typeface.BOLD), matcher2.start(), matcher2.end(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                customerName.setText(builder)

                //REMOVE STATUS
                if (customerModel.is_removed) {
                    // Strike-through is added with or and removed with and-inv, so other paint
                    // flags stay as they are and a recycled row loses the strike when the customer
                    // is not removed. The text colour is set only on API 23 and above.
                    customerName.paintFlags = customerName.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) customerName.setTextColor(
                        customerName.context.getColor(R.color.secondaryTextColor)
                    )
                } else {
                    customerName.paintFlags =
                        customerName.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) customerName.setTextColor(
                        customerName.context.getColor(R.color.bornBlack)
                    )
                }

                //STEP3: PHONE NUMBER
                if (customerModel.national_phone.isNullOrEmpty()) {
                    // With no phone the line falls back to the email, and with neither it shows
                    // the placeholder text at half opacity. Every branch sets alpha again because
                    // rows are recycled.
                    if (customerModel.email.isNullOrEmpty()) {
                        customerPhone.text = activity.getString(R.string.desc_customer_No_phone)
                        customerPhone.alpha = 0.5f
                    } else {
                        customerPhone.text = customerModel.email
                        customerPhone.alpha = 1.0f
                    }
                } else {
                    // The phone number is shown lowercased, with no spans applied.
                    val contentBuilder = SpannableStringBuilder(customerModel.national_phone.orEmpty().lowercase(Locale.getDefault()))

                    val contentNum2 = customerModel.national_phone.orEmpty().lowercase(Locale.getDefault()).replace("-", "")
                    val contentPattern2 = Pattern.compile(searchTxt)
                    val contentMatcher2 = contentPattern2.matcher(contentNum2)
                    val phoneCount: Int = searchTxt.split("-").size

                    customerPhone.text = contentBuilder
                    customerPhone.alpha = 1.0f
                }


                //STEP3: DISPLAY NAME
                if(customerModel.display_name.isNullOrEmpty()) {
                    // Hidden when empty so a recycled row does not keep an earlier customer's
                    // display name. Otherwise the name is shown in parentheses.
                    customerDisplayName.visibility = View.GONE
                }else{
                    customerDisplayName.visibility = View.VISIBLE
                    customerDisplayName.text = "(${customerModel.display_name})"
                    TextStyler(null, null, customerDisplayName)
                }

            }

            //STEP4: NEW TAG
            newTag.visibility = if(CheckoutHelper().isRecentlyCreated(customerModel)) View.VISIBLE else View.GONE


            //region LOAD IMAGE
            Thread(
                ThumbnailLoader(
                    activity,
                    this,
                    customerModel,
                    requestManager
                )
            ).start()

            //endregion
            itemView.isSelected = selectedCustomers.containsKey(customerModel.key)

            // The click reports the row's customer, key, image view and root view. The position is
            // read from the holder when the click happens, not when the row is bound.
            itemView.setSafeOnClickListener {
                onItemClickListener.onItemClick(customerModel, key!!, customerImage, position, this.rootView)
            }
        }
    }

    interface OnItemClickListener {
        fun onItemClick(
            model: Customer,
            key: String,
            imageView: ImageView,
            position: Int,
            rootView: View
        )
    }

    /**
     * Stores the search text first so that rows rebound by this update highlight it. clear() runs
     * outside the batch and dispatches its removal at once, and the replacement is then batched so
     * SortedList reports merged ranges. An exception from replaceAll is logged and swallowed, and
     * endBatchedUpdates still runs afterwards.
     */
    fun replaceAll(models: List<CustomerPair>, searchText: String) {
        this.searchText = searchText
        differ.clear()
        differ.beginBatchedUpdates()
        try {
            differ.replaceAll(models)
        } catch (e: Exception) {
            LogUtils.logger.log("CustomerAdapter : replaceAll : Exception : ${e.localizedMessage}")
        }
        differ.endBatchedUpdates()
    }
}
