package com.lorbefen.android.ui.adapter

import org.jetbrains.anko.bottomPadding

import android.graphics.Paint
import android.view.View
import androidx.core.content.ContextCompat
import com.lorbefen.android.R
import com.lorbefen.android.ui.SalonMainActivity
import com.lorbefen.android.utils.FontWeight
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.ViewUtils

/**
 * Task to update employee UI on the main thread
 */
internal class EmployeeUpdateRunnable(private val task: EmployeeUpdateTask) : Runnable {
    override fun run() {
        val holder = task.holder
        val activity = task.adapter.activity
        
        // Set employee name
        if(SalonMainActivity.isExtremeDebug(activity)) {
            // Debug mode adds the employee key on a second line for identification.
            holder.customerName.text = "${task.employee.name} ${"\n"} ${task.employee.key}"
        } else {
            holder.customerName.text = task.employee.name
        }
        
        // Reset styling
        holder.customerImage.clearColorFilter()
        
        // Show the button layout
        holder.buttonLayout.visibility = View.VISIBLE
        
        // Every alpha is reset to opaque because the recycled holder may have been dimmed for
        // another row.
        holder.itemView.alpha = 1.0f
        holder.customerImage.alpha = 1.0f
        holder.timeAmpm.alpha = 1.0f
        holder.customerName.alpha = 1.0f
        holder.menu.alpha = 1.0f
        holder.menu.bottomPadding = ViewUtils.dpToPx(0, task.adapter.context)

        // Set status text
        holder.eventStatusText.text = activity.getString(R.string.chart_Other_sales)
        
        // Ensure menu has no strike-through
        holder.menu.paintFlags = holder.menu.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
        // Employee rows carry no memo, so the container is hidden instead of being refreshed.
        holder.itemView.alpha = 1.0f
        holder.eventMemoContainer.visibility = View.GONE
        
        // Set status text color
        holder.eventStatusText.setTextColor(ContextCompat.getColor(activity, R.color.titleTextGray))
        
        // Set menu text to the sale annotation
        holder.menu.text = task.sale?.annotation
        
        // Apply text styling
        TextStyler(null, null, holder.customerName)
        // Passing null weights keeps these views at their default weight, unlike the menu's
        // MEDIUM.
        TextStyler(null, null, holder.eventStatusText)
        TextStyler(null, FontWeight.MEDIUM, holder.menu)
        
        // Load employee avatar
        ViewUtils.loadPersonAvatar(
            task.employee,
            holder.customerImage,
            task.adapter.glideRequestManager
        )
        
        // Apply list colors if enabled
        if (SalonMainActivity.isExtremeAnimationOn(activity)) {
            // Only name and menu colors change here; status text keeps the gray set above.
            holder.customerName.setTextColor(task.adapter.colors.mListPrimaryColor)
            holder.menu.setTextColor(task.adapter.colors.mListSecondaryColor)
        }
        
        // Set selection state
        holder.itemView.isSelected = false
    }
}
