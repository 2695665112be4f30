/*
 * Turns a service rank snapshot into the fragment's top-priced service list and starts a name
 * lookup for each entry. In every case the progress bar is hidden first. A cancelled or empty
 * result adds a single zero-priced placeholder with a generic title, so the chart has something to
 * draw, and then moves straight on to the top customer rank. Otherwise, ServiceRankCallback
 * instances fill serviceLabels and continue the chain once every label has arrived.
 */
package com.lorbefen.android.ui.fragment

import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.lorbefen.android.R
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.data.FirebaseInterface
import com.lorbefen.android.model.CheckoutRank
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.ServiceParam
import com.lorbefen.android.utils.setViewVisibilityAnimated
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

/**
 * Handles the service rank query: keeps the highest-priced services and resolves their names.
 */
internal class ServiceRankListener(val fragment: StatsFragment, val selectedKey: String) : ValueEventListener {
    /**
     * Takes the same placeholder path as an empty snapshot, used when the query fails.
     */
    override fun onCancelled(error: DatabaseError) {
        val refreshView = fragment.rootView
        val progressBar = refreshView.findViewById<ProgressBar>(R.id.progressBarServices)
        setViewVisibilityAnimated(progressBar, makeVisible = false, animate = false)

        val newCheckoutRank = CheckoutRank()
        newCheckoutRank.price = 0.0
        newCheckoutRank.count = 0
        newCheckoutRank.data_type = "service_type"
        newCheckoutRank.data_key = ""
        fragment.serviceRanks.add(newCheckoutRank)

        // Index 0 pairs this label with the lone placeholder rank.
        fragment.serviceLabels.add(Pair(0, fragment.getString(R.string.title_Service)))

        fragment.updateServicePieChart()
        fragment.serviceAdapter?.notifyDataSetChanged()

        // Moves on to the customer rank right away, because no name lookups are started on this
        // path.
        fragment.loadTopCustomerRank(selectedKey, ServiceParam.customer_key)
    }

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        val size = dataSnapshot.childrenCount.toInt()
        if (size == 0) {
            val refreshView: View = fragment.rootView
            val progressBar: ProgressBar = refreshView.findViewById(R.id.progressBarServices)
            setViewVisibilityAnimated(progressBar, makeVisible = false, animate = false)
            
            LogUtils.log("StatsFragment : getServiceRank : dataSnapshot.size = " + fragment.serviceRanks.size)

            val newCheckoutRank = CheckoutRank()
            newCheckoutRank.price = 0.0
            newCheckoutRank.count = 0
            newCheckoutRank.data_type = "service_type"
            newCheckoutRank.data_key = ""
            fragment.serviceRanks.add(newCheckoutRank)

            fragment.serviceLabels.add(Pair(0, fragment.getString(R.string.title_Service)))

            fragment.updateServicePieChart()
            fragment.serviceAdapter?.notifyDataSetChanged()

            fragment.loadTopCustomerRank(selectedKey, ServiceParam.customer_key)

            return
        }

        val refreshView: View = fragment.rootView
        val progressBar: ProgressBar = refreshView.findViewById(R.id.progressBarServices)
        setViewVisibilityAnimated(progressBar, false, false)

        for (child in dataSnapshot.children) {
            val checkoutRankLable: CheckoutRank? = FireModelConverter.convert(child, CheckoutRank::class.java)
            LogUtils.log("StatsFragment : getServiceRank() : checkoutSumMonthLable : " + checkoutRankLable?.key + " -> " + checkoutRankLable?.price)
            // Children that fail to convert are skipped, so serviceRanks may hold fewer entries
            // than the snapshot has children.
            if (checkoutRankLable != null) fragment.serviceRanks.add(checkoutRankLable)
        }

        // Sort descending
        if (fragment.serviceRanks.size > 1) {
            // Highest price first; for example, prices 40, 90, 15 become 90, 40, 15, so the trim
            // below keeps the most expensive ones.
            fragment.serviceRanks.sortWith(ServicePriceComparator())
        }

        // Drop ranks from the top count on
        if (fragment.serviceRanks.size > fragment.topCount) {
            // Removes indices topCount up to the end, keeping the first topCount,
            // e.g. topCount 5 and 8 ranks keeps indices 0-4.
            fragment.serviceRanks.subList(fragment.topCount, fragment.serviceRanks.size).clear()
        }

        // index is the rank's position in the sorted, trimmed list; ServiceRankCallback stores it
        // with the label so the labels can be sorted back into the same order.
        var index = 0
        for (checkoutRank in fragment.serviceRanks) {
            // Ranks with a null key start no lookup but still advance the index, which keeps later
            // indices aligned with their positions.
            checkoutRank.key?.let {
                // The fragment's context must be an AppCompatActivity for this cast to succeed.
                val firebaseInterface = FirebaseInterface(fragment.context as AppCompatActivity)
                firebaseInterface.getServiceType(null, it, ServiceRankCallback(it, index, this))
            }
            index++
        }
    }
}
