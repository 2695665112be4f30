package com.lorbefen.android.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorbefen.android.R
import com.lorbefen.android.model.Quest
import com.lorbefen.android.model.Salon
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.setSafeOnClickListener

/**
 * The quests that raise the salon's capacity, in the device language where a translation exists.
 * A quest this employee has completed is dimmed.
 */
class QuestListAdapter(
    private val quests: ArrayList<Pair<String, Quest>>,
    private val context: Context,
    private var salon: Salon,
    private val employeeKey: String,
    private val listener: OnQuestClickListener
) : RecyclerView.Adapter<QuestListAdapter.QuestViewHolder>() {

    interface OnQuestClickListener {
        fun onQuestClick(view: View, position: Int, data: Pair<String, Quest>)
    }

    class QuestViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val name: TextView = v.findViewById(R.id.quest_name)
        val desc: TextView = v.findViewById(R.id.quest_desc)
        val button: TextView = v.findViewById(R.id.quest_btn)
    }

    /** Takes the salon read again, so the completed quests are current. */
    fun submit(salon: Salon) {
        this.salon = salon
    }

    override fun getItemCount(): Int = quests.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuestViewHolder =
        QuestViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_quest, parent, false))

    override fun onBindViewHolder(holder: QuestViewHolder, position: Int) {
        val (questKey, quest) = quests[position]
        val lang = ViewUtils.getLocaleCode()
        holder.name.text = quest.localized_name?.get(lang) ?: quest.name
        holder.desc.text = quest.localized_desc?.get(lang) ?: quest.desc
        holder.button.text = quest.localized_btn_title?.get(lang) ?: quest.btn_title
        val completed = salon.completed_quests?.values?.any {
            it.employee_key == employeeKey && it.quest_key == questKey
        } == true
        holder.itemView.alpha = if (completed) 0.5f else 1f
        TextStyler(null, null, holder.name)
        holder.button.setSafeOnClickListener { listener.onQuestClick(it, position, quests[position]) }
    }
}
