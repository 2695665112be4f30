/*
 * Binds each Customer to a customer_item row: name, national phone, a thumbnail loaded by the
 * given Glide RequestManager or a placeholder, and the removed state. setCustomers only swaps the
 * list reference, so the caller must notify the adapter afterwards.
 */
package com.lorbefen.android.ui.adapter

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.lorbefen.android.R
import com.lorbefen.android.model.Customer
import java.util.ArrayList

/**
 * Read-only list of the customers made from picked contacts (ContactSelectConfirmActivity). A
 * customer marked removed is one that will not be imported: its key says why ("registered" for a
 * number the salon already has, "duplicated" for a number seen earlier in the list), and its name
 * is struck through.
 */
class CustomerSelectAdapter(
    private var customers: ArrayList<Customer>,
    private val requestManager: RequestManager
) : RecyclerView.Adapter<CustomerSelectAdapter.CustomerViewHolder>() {

    fun setCustomers(customers: ArrayList<Customer>) {
        this.customers = customers
    }

    override fun getItemCount(): Int = customers.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomerViewHolder =
        CustomerViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.customer_item, parent, false))

    override fun onBindViewHolder(holder: CustomerViewHolder, position: Int) {
        holder.bind(customers[position])
    }

    inner class CustomerViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        private val customerName: TextView = v.findViewById(R.id.customer_name)
        private val customerPhone: TextView = v.findViewById(R.id.customer_phone)
        private val customerImage: ImageView = v.findViewById(R.id.customer_image)
        private val newTag: TextView = v.findViewById(R.id.newTag)

        fun bind(customer: Customer) {
            val context = itemView.context
            customerName.text = customer.name
            // A null national_phone shows as empty text.
            customerPhone.text = customer.national_phone ?: ""
            val thumb = customer.image_url?.thumb
            // A null or empty thumb shows the person placeholder instead of starting a load.
            if (thumb.isNullOrEmpty()) customerImage.setImageResource(R.drawable.ic_person_container)
            else requestManager.load(thumb).into(customerImage)

            if (customer.is_removed) {
                // The strike flag is OR-ed in here and masked out in the else branch. Other paint
                // flags survive, and a reused row loses the strike.
                customerName.paintFlags = customerName.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                newTag.visibility = View.VISIBLE
                newTag.text = context.getString(
                    if (customer.key == "duplicated") R.string.title_Duplicated_contact else R.string.title_Registered_customer)
                // Half opacity marks a skipped contact; the else branch restores full opacity for
                // reused holders.
                itemView.alpha = 0.5f
            } else {
                customerName.paintFlags = customerName.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                newTag.visibility = View.GONE
                itemView.alpha = 1f
            }
        }
    }
}
