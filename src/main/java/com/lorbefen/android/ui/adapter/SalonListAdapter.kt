/*
 * Backs the salon search list with a SortedList kept in the given comparator's order, whose
 * callback turns each insert, move, removal and change into the matching RecyclerView
 * notification. updateItems swaps in a new result set in one batch and stores the search text that
 * onBindViewHolder marks in each salon name. Binding also fills the employee name, posts a
 * LoadImageRunnable for the thumbnail and routes clicks through ItemClickHandler to the
 * OnItemClickListener.
 */
package com.lorbefen.android.ui.adapter

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SortedList
import com.bumptech.glide.RequestManager
import com.lorbefen.android.R
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.SalonSearchEntity
import com.lorbefen.android.recyclerview_fastscroll.views.FastScrollRecyclerView
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.setSafeOnClickListener
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Comparator
import java.util.regex.Pattern

class SalonListAdapter(
        val onItemClickListener: OnItemClickListener,
        activity: AppCompatActivity,
        salonPairs: ArrayList<SalonSearchEntity>,
        val comparator: Comparator<SalonSearchEntity>,

        private val requestManager: RequestManager)
    : RecyclerView.Adapter<SalonListAdapter.SalonViewHolder>(), FastScrollRecyclerView.SectionedAdapter {

    /**
     * Order comes from the injected comparator, and entries whose contents are equal by equals
     * need no rebind.
     */
    private val differ: SortedList<SalonSearchEntity> = SortedList<SalonSearchEntity>(SalonSearchEntity::class.java, object : SortedList.Callback<SalonSearchEntity>() {
        override fun onMoved(i: Int, i1: Int) {
            notifyItemMoved(i, i1)
        }

        override fun onInserted(i: Int, i1: Int) {
            notifyItemRangeInserted(i, i1)
        }

        override fun onRemoved(i: Int, i1: Int) {
            notifyItemRangeRemoved(i, i1)
        }

        override fun onChanged(i: Int, i1: Int) {
            notifyItemRangeChanged(i, i1)
        }

        override fun areContentsTheSame(oldItem: SalonSearchEntity, newItem: SalonSearchEntity): Boolean {
            return oldItem == newItem

        }

        override fun areItemsTheSame(item1: SalonSearchEntity, item2: SalonSearchEntity): Boolean {
            // Compares the salon keys, so a reloaded entry of the same salon is the same item,
            // while two salons that share a name stay apart.
            return item1.salonPair.key == item2.salonPair.key
        }

        override fun compare(entity: SalonSearchEntity, entity1: SalonSearchEntity): Int {
            return comparator.compare(entity, entity1)
        }

    })
    private var searchText: String = ""

    /**
     * Expects a non-empty name, since it reads the first character: "7 Oaks" yields "#" and "anna"
     * yields "a", with its case kept.
     */
    override fun getSectionName(i: Int): String {
        val name: String = differ.get(i).salonPair.salon.name
        val c: Char = name.toCharArray()[0]
        // Replace a leading digit with "#"
        return if (Character.isDigit(c)) "#" else c.toString()
    }

    override fun getItemCount(): Int {
        return differ.size()
    }

    /**
     * The id is derived from the salon key's hash, so a row keeps its id when sorting moves it.
     */
    override fun getItemId(i: Int): Long {
        return differ.get(i).salonPair.key.hashCode().toLong()
    }

    override fun onBindViewHolder(holder: SalonViewHolder, i: Int) {
        val entity = differ.get(i)
        val context = holder.itemView.context

        // Highlight the search text in the salon name
        val ssb = SpannableStringBuilder(entity.salonPair.salon.name)
        // quote makes the search text match literally, so regex characters in it do no harm. The
        // match ignores case.
        val p = Pattern.compile(Pattern.quote(searchText.toLowerCase()), Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
        // For search text "ann" and the name "Anna's Ann", the matches cover offsets 0 to 3 and 7
        // to 10.
        val m = p.matcher(entity.salonPair.salon.name)
        // Every occurrence is marked purple and bold. The offsets come from the name itself, so
        // they fit its spans.
        while (m.find()) {
            ssb.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.bornPurple)),
                m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            ssb.setSpan(StyleSpan(Typeface.BOLD), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        holder.statusView.text = ssb
        // Position i is fixed at bind time, so the handler reports that value even if later
        // changes shift the row.
        holder.layout.setSafeOnClickListener(ItemClickHandler(holder, this, entity, i))
        val salon = differ.get(i).salonPair.salon
        val employee: Employee = differ.get(i).employeePair.employee
        // The view named for a modified date shows the employee's name.
        holder.modifiedDateView.text = employee.name
        TextStyler(null, null, holder.modifiedDateView)
        TextStyler(null, null, holder.statusView)
        TextStyler(null,null, holder.addressView)

        // For employee image
        if (employee.image_url != null) {
            // Load the image in a posted runnable
            if (employee.image_url?.thumb != null && employee.image_url?.thumb != "") {
                holder.ownerImage.post(LoadImageRunnable(context, employee, this, entity, i, holder))
                // Returning here keeps the placeholder reset below from replacing the image that
                // the runnable will load.
                return
            }
        }
        // Rows are recycled, so a salon without a thumbnail gets the placeholder instead of
        // keeping a previous salon's photo.
        holder.ownerImage.setImageResource(R.drawable.ic_person_container)
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): SalonViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.salon_item_liststyle, parent, false)
        return SalonViewHolder(view)

    }

    fun updateItems(models: List<SalonSearchEntity>, searchText: String) {
        // Stored before the batch, so rows rebound by the dispatched changes highlight the new
        // text.
        this.searchText = searchText
        differ.beginBatchedUpdates()
        var i: Int = differ.size()
        // Walks from the end, so removing an entry does not shift the indices still to be visited,
        // and membership is tested with equals. With A, B and C held and models B and D, C and
        // then A are removed, and addAll inserts D.
        while (--i >= 0) {
            val model: SalonSearchEntity = differ.get(i)
            if (!models.contains(model)) {
                differ.remove(model)
            }
        }
        // Entries already held and matched by key are replaced in place, with a change reported
        // when their contents differ.
        differ.addAll(models)
        // All changes made since beginBatchedUpdates are dispatched together here.
        differ.endBatchedUpdates()
    }

    /**
     * Looks up each child view once, when the holder is created; v is the row root that is handed
     * to the click listener.
     */
    inner class SalonViewHolder(val v: View) : RecyclerView.ViewHolder(v) {
        val layout: ConstraintLayout = v.findViewById(R.id.item_layout)
        val statusView: TextView = v.findViewById(R.id.pop_status)
        val modifiedDateView: TextView = v.findViewById(R.id.modifiedDate)
        val addressView: TextView = v.findViewById(R.id.salon_address)
        val ownerImage: CircleImageView = v.findViewById(R.id.owner_image)
    }

    interface OnItemClickListener {

        fun onItemClick(entity: SalonSearchEntity, position: Int, view: View)
    }
}
