package com.lorbefen.android.ui.adapter

import androidx.recyclerview.widget.RecyclerView

/**
 * Base of the lists that mix day headers, rows and a footer in one RecyclerView.
 */
abstract class SectionAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>()
