package com.lorbefen.android.ui.adapter

import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.Sale

/**
 * Custom Runnable for processing employee data updates
 */
internal class EmployeeUpdateTask(
    val adapter: CheckoutSectionAdapter,
    val holder: CheckoutSectionAdapter.SectionViewHolder,
    val employee: Employee,
    val sale: Sale?
) : Runnable {
    /**
     * Posting through runOnUiThread lets this task be started off the main thread safely for
     * views.
     */
    override fun run() {
        // UI thread operations
        adapter.activity.runOnUiThread(EmployeeUpdateRunnable(this))
    }
}
