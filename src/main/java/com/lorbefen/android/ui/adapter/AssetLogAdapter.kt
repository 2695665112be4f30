/*
 * Binds each CustomerAssetLog to an item_asset_log row. Each row pairs the asset's main_text, the
 * same on every row, with the log's own desc. The log list is held by reference, and the adapter
 * keeps no order of its own.
 */
package com.lorbefen.android.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorbefen.android.R
import com.lorbefen.android.model.CustomerAssetLog
import com.lorbefen.android.model.CustomerAssetViewModel
import com.lorbefen.android.utils.TextStyler

/**
 * The log lines of one asset (prepaid, ticket or points), newest first as the screen orders them.
 */
class AssetLogAdapter(
    private val viewModel: CustomerAssetViewModel,
    private val logs: ArrayList<CustomerAssetLog>,
    private val context: Context,
    private val callback: SheetCallback
) : RecyclerView.Adapter<AssetLogAdapter.LogViewHolder>() {

    /** Implemented by the screen that shows the log sheet. */
    interface SheetCallback

    class LogViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val assetText: TextView = v.findViewById(R.id.asset_log_asset)
        val descText: TextView = v.findViewById(R.id.asset_log_desc)
    }

    override fun getItemCount(): Int = logs.size

    /**
     * The id is the hash of the log key, or of the position as a string when the key is null;
     * position 3, for example, hashes "3". Keys that hash alike share an id.
     */
    override fun getItemId(position: Int): Long = (logs[position].key ?: position.toString()).hashCode().toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LogViewHolder =
        LogViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_asset_log, parent, false))

    override fun onBindViewHolder(holder: LogViewHolder, position: Int) {
        // Every row repeats the asset's main_text, since the adapter shows the log of one asset.
        holder.assetText.text = viewModel.main_text ?: ""
        // A null desc shows as empty text, so a recycled row does not keep old text.
        holder.descText.text = logs[position].desc ?: ""
        TextStyler(null, null, holder.descText)
    }
}
