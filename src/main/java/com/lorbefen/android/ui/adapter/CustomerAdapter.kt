/*
 * Shows customers in a RecyclerView as a list kept sorted by a SortedList, whose order comes from
 * the comparator passed in, and gives the fast-scroll bubble a character for each position.
 * replaceAll swaps the whole list and stores the search text that bind later uses to colour and
 * bold the matching part of each name. Changes to the SortedList reach the RecyclerView only
 * through its callback's notify calls. Rows are created in onCreateViewHolder and filled by
 * CustomerViewHolder.bind, and every row tap goes to the OnItemClickListener.
 */
package com.lorbefen.android.ui.adapter

import android.graphics.Paint
import android.graphics.Typeface
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.lorbefen.android.R
import com.lorbefen.android.model.Customer
import com.lorbefen.android.model.CustomerPair
import com.lorbefen.android.utils.LetterSpacingSpan
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.setSafeOnClickListener
import com.lorbefen.android.weekview.NameUtils
import de.hdodenhof.circleimageview.CircleImageView
import java.util.ArrayList
import java.util.Comparator
import java.util.Locale
import java.util.regex.Pattern

/**
 * Row order comes from the comparator. requestManager loads the avatar thumbnails, and activity
 * supplies the strings and the UI thread for image work.
 */
class CustomerAdapter(
    val onItemClickListener: OnItemClickListener,
    customerModels: ArrayList<CustomerPair>,
    val comparator: Comparator<CustomerPair>,
    val requestManager: com.bumptech.glide.RequestManager,
    val activity: androidx.appcompat.app.AppCompatActivity
) : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>(),
    me.zhanghai.android.fastscroll.PopupTextProvider {

    /**
     * Holds the last search text given to replaceAll. init sets it to empty, and bind reads it for
     * every row it fills.
     */
    var searchText: String

    /**
     * Keeps the rows in comparator order. Each structural change is reported through this
     * callback, so the adapter never calls the notify methods itself.
     */
    private val pairList: androidx.recyclerview.widget.SortedList<CustomerPair> =
        androidx.recyclerview.widget.SortedList(CustomerPair::class.java,
            object : androidx.recyclerview.widget.SortedList.Callback<CustomerPair>() {
                override fun onMoved(from: Int, to: Int) {
                    this@CustomerAdapter.notifyItemMoved(from, to)
                }

                override fun onRemoved(position: Int, itemCount: Int) {
                    this@CustomerAdapter.notifyItemRangeRemoved(position, itemCount)
                }

                override fun onInserted(position: Int, itemCount: Int) {
                    this@CustomerAdapter.notifyItemRangeInserted(position, itemCount)
                }

                // Decides whether a row that stays in place must be rebound, using
                // CustomerPair.equals.
                override fun areContentsTheSame(oldItem: CustomerPair, newItem: CustomerPair): Boolean {
                    return oldItem.equals(newItem)
                }

                override fun onChanged(position: Int, itemCount: Int) {
                    this@CustomerAdapter.notifyItemRangeChanged(position, itemCount)
                }

                override fun areItemsTheSame(item1: CustomerPair, item2: CustomerPair): Boolean {
                    return item1.customer.name === item2.customer.name
                }

                // Ordering is delegated to the constructor's comparator, so insert positions are
                // only as consistent as that comparator.
                override fun compare(o1: CustomerPair, o2: CustomerPair): Int {
                    return comparator.compare(o1, o2)
                }
            })


    init {
        searchText = ""
    }

    /**
     * Gives the first character of the name at position. A leading digit becomes '#'. An
     * out-of-range position or a null or empty name gives '!'. For example, a name starting with 7
     * gives "#", and one starting with K gives "K".
     */
    override fun getPopupText(position: Int): String {
        var output = '!'
        if (position < pairList.size()) {
            val name = pairList.get(position).customer.name
            if (name != null && name.isNotEmpty())
                output = name[0]
            if (Character.isDigit(output)) {
                output = '#'
            }

        }
        return output.toString()
    }

    override fun getItemCount(): Int {
        return pairList.size()
    }

    /**
     * Derives the row id from the key's hash, so distinct keys with equal hashes get the same id.
     */
    override fun getItemId(position: Int): Long {
        return pairList.get(position).key.hashCode().toLong()
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates CustomerViewHolder.
     */
    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        val pair = pairList.get(position)
        val customer = pair.customer
        val key = pair.key
        (holder as CustomerViewHolder).bind(customer, key)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.customer_item, parent, false)
        return CustomerViewHolder(view)
    }

    /**
     * Swaps the whole list in one batch: d() and e() run before the add and g() after, so the
     * notify calls from the callback are grouped instead of firing once per item. An exception
     * while adding is only logged, and endBatchedUpdates() still runs, so the batch is always closed.
     */
    fun replaceAll(models: List<CustomerPair>, searchText: String) {
        this.searchText = searchText
        pairList.apply {
            beginBatchedUpdates()
            // Clearing first means every old row is removed and every model is inserted again,
            // even ones equal to existing rows.
            clear()
            try {
                // addAll sorts the models through compare before inserting them.
                addAll(models)
            } catch (e: Exception) {
                LogUtils.logError("CustomerAdapter : replaceAll : Exception : ${e.localizedMessage}")
            }

            endBatchedUpdates()
        }
    }

    /**
     * The default arguments look up each child view once, when the holder is made, so bind only
     * sets values on them.
     */
    inner class CustomerViewHolder(
        val v: View,
        private val customerName: TextView = v.findViewById(R.id.customer_name),
        private val customerPhone: TextView = v.findViewById(R.id.customer_phone),
        val customerImage: ImageView = v.findViewById<CircleImageView>(R.id.customer_image),
        private val dividerLayout: View = v.findViewById(R.id.customer_divider),
        private val newTag: TextView = v.findViewById(R.id.newTag),
        private val statusOval: ImageView = v.findViewById(R.id.access_status_oval)
    ) : androidx.recyclerview.widget.RecyclerView.ViewHolder(v) {

        /**
         * Both branches of the key check set the name text and the divider alpha. The
         * strike-through flag and name colour are set for removed and kept customers alike, so
         * these never carry over from a recycled row.
         */
        fun bind(customerModel: Customer, key: String?) {
            val sdkInt = android.os.Build.VERSION.SDK_INT
            val context = itemView.context
            // A null or zero recent_signed_at shows the outlined oval, and other values show the
            // solid one.
            statusOval.setImageResource(customerModel.recent_signed_at.let { recent ->
                when {
                    recent == null || recent == 0.0 || recent.toString() == "" -> R.drawable.ic_oval_line
                    else -> R.drawable.ic_oval_solid
                }
            })
            // A null or empty key marks the skip-customer row, which shows fixed strings and a
            // fully visible divider instead of customer data.
            if (key.isNullOrEmpty()) {
                customerName.text = activity.getString(R.string.btn_Skip_select_customer)
                customerPhone.text = activity.getString(R.string.msg_Creat_event_without_customer)

                TextStyler(null, null, customerName)
                TextStyler(null, null, customerPhone)
                dividerLayout.alpha = 1F
            } else {
                dividerLayout.alpha = 0f
                // Names accepted by NameUtils.keepsLetterSpacing get spacing 0, and all others get
                // -0.07 on the characters matched below.
                val letterSpacingProportion: Float = if (NameUtils.keepsLetterSpacing(customerModel.name)) {
                    0f
                } else {
                    -0.07f
                }

                var text = SpannableStringBuilder(customerModel.name)
                var spannable = SpannableString(customerModel.name)

                // 특수문자 자간 수정
                var pattern = Pattern.compile("[^A-Za-z0-9]")
                var matcher = pattern.matcher(spannable)

                // The pattern matches every character outside ASCII letters and digits, and the
                // spans are only added when the device reports country KR and language ko. For
                // example, in "AB 가" the space and 가 get the span.
                if (ViewUtils.getDeviceCountryCode2() == "KR" && ViewUtils.getDeviceLanguageCode2() == "ko") {
                    while (matcher.find()) {
                        text.setSpan(
                            LetterSpacingSpan(letterSpacingProportion),
                            matcher.start(),
                            matcher.end(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                }

                // 글자 검색시 색 변화 하이라이팅
                var search = Pattern.quote(searchText.lowercase(Locale.getDefault()))
                var name = customerModel.name.lowercase(Locale.getDefault())
                // Pattern.quote makes any regex symbols in the search text literal.
                // Case-insensitive Unicode matching lets "ab" match "AB", and the matcher runs on
                // the original name so span offsets line up with text.
                pattern = Pattern.compile(search, Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
                matcher = pattern.matcher(customerModel.name)
                // Each match gets a colour span and a bold span over the same range.
                while (matcher.find()) {
                    text.setSpan(
                        ForegroundColorSpan(
                            androidx.core.content.ContextCompat.getColor(
                                context,
                                R.color.bornPurple
                            )
                        ), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    text.setSpan(
                        StyleSpan(Typeface.BOLD), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                customerName.text = text

                // Strike-through is added with or and removed with and-inv, so the view's other
                // paint flags stay as they are. The colour calls run only on API 23 and up, where
                // Context.getColor exists.
                if (customerModel.is_removed) {
                    customerName.paintFlags = customerName.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                    if (sdkInt >= android.os.Build.VERSION_CODES.M)
                        customerName.setTextColor(
                            customerName.context.getColor(
                                R.color.secondaryTextColor
                            )
                        )
                } else {
                    customerName.paintFlags = customerName.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                    if (sdkInt >= android.os.Build.VERSION_CODES.M)
                        customerName.setTextColor(
                            customerName.context.getColor(
                                R.color.bornBlack
                            )
                        )
                }

                // The second line falls back from phone to email, then to a placeholder dimmed to
                // half alpha.
                if (customerModel.national_phone.isNullOrEmpty()) {
                    if (customerModel.email.isNullOrEmpty()) {
                        customerPhone.text = activity.getString(R.string.desc_customer_No_phone)
                        customerPhone.alpha = .5F
                    } else {
                        customerPhone.text = customerModel.email
                        customerPhone.alpha = 1F
                    }
                } else {
                    search = Pattern.quote(searchText.lowercase(Locale.getDefault()))
                    name = customerModel.national_phone?.lowercase(Locale.getDefault()) ?: ""
                    val text2 = SpannableStringBuilder(name)

                    pattern = Pattern.compile(search)
                    matcher = pattern.matcher(name.replace("-", ""))

                    search.split("-").size

                    customerPhone.text = text2
                    customerPhone.alpha = 1F
                }
            }
            // created_at is compared in seconds with the current time, so the tag shows for 300
            // seconds. For example, a customer created 120 s ago shows it, and one created 400 s
            // ago does not.
            newTag.visibility = if (customerModel.created_at != null && ((System.currentTimeMillis() / 1000).toDouble() - customerModel.created_at!!) < 5 * 60
            ) View.VISIBLE else View.GONE

            // Tagging the image view with the bound customer lets the queued work below skip the
            // load if the view was rebound to another customer meanwhile.
            customerImage.setTag(R.id.customer_image, customerModel)
            val currentActivity = activity
            if (currentActivity != null) {
                Thread {
                    currentActivity.runOnUiThread {
                        // The check uses !==, so only the exact object from the latest bind
                        // passes.
                        if (customerImage.getTag(R.id.customer_image) !== customerModel) return@runOnUiThread
                        if (customerModel.image_url != null && !customerModel.image_url!!.thumb.isNullOrEmpty()) {
                            // The placeholder and the error image are both the default person
                            // drawable, and dontAnimate stops Glide's default animation.
                            val options = com.bumptech.glide.request.RequestOptions().dontAnimate().placeholder(R.drawable.ic_person_container).error(R.drawable.ic_person_container)
                            // Posting defers the load until after the current UI work, and the tag
                            // is checked again because the row may have been rebound in between.
                            customerImage.post {
                                if (customerImage.getTag(R.id.customer_image) !== customerModel) return@post
                                requestManager
                                    .load(customerModel.image_url!!.thumb)
                                    .apply(options)
                                    .transition(com.bumptech.glide.GenericTransitionOptions.with(R.anim.profile_anim))
                                    .into(customerImage)
                            }
                        } else {
                            // Clearing cancels any pending Glide load for this view before the
                            // default image is set, so an earlier request cannot overwrite it.
                            requestManager.clear(customerImage)
                            customerImage.setImageResource(R.drawable.ic_person_container)
                        }
                    }
                }.start()
            }

            // position is the value captured when bind ran for this row.
            itemView.setSafeOnClickListener {
                // A null key is passed as ""; rows with an empty key also pass "" through.
                onItemClickListener.onCustomerClick(customerModel, key ?: "", customerImage, position, v)
            }

        }
    }

    /**
     * Implemented by the screen that owns the list to receive row taps. The key it receives is
     * never null.
     */
    interface OnItemClickListener {
        fun onCustomerClick(customer: Customer, key: String, image: ImageView, position: Int, view: View)
    }
}
