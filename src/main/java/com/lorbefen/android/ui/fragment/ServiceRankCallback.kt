/*
 * Collects one service label for each ranked service and finishes the service section once all
 * labels are in. Each result adds an (index, label) pair to the fragment's serviceLabels. When
 * that list is as long as serviceRanks, it is sorted back into rank order, the pie chart and
 * adapter refresh, and the top customer rank load starts.
 */
package com.lorbefen.android.ui.fragment

import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.ResultCallback
import com.lorbefen.android.utils.ServiceParam

/**
 * Callback used to resolve service names and update the service charts/UI progressively.
 */
internal class ServiceRankCallback(private val key: String, private val index: Int, val listener: ServiceRankListener) : ResultCallback {
    override fun onResult(success: Boolean, serviceKey: Any?) {
        if (success) {
            val indexLabelPair = Pair(index, serviceKey as String)
            listener.fragment.serviceLabels.add(indexLabelPair)
            LogUtils.log("StatsFragment : getServiceRank() : #$index -> ${indexLabelPair.first}/${indexLabelPair.second}")
        } else {
            // On failure the raw service key is used as the label, so the count still advances.
            val indexLabelPair = Pair(index, key)
            listener.fragment.serviceLabels.add(indexLabelPair)
            LogUtils.log("StatsFragment : getServiceRank() : FAIL: #$index -> ${indexLabelPair.first}/${indexLabelPair.second}")
        }

        if (listener.fragment.serviceLabels.size == listener.fragment.serviceRanks.size) {
            LogUtils.log("StatsFragment : getServiceRank() : DONE: #" + index + " -> " + listener.fragment.serviceLabels.size)

            if (listener.fragment.serviceLabels.size > 1) {
                // Lookups finish in any order; for example, arrivals for 2, 0, 1 sort back to 0,
                // 1, 2 to match serviceRanks.
                listener.fragment.serviceLabels.sortWith(IndexComparator())
            }

            listener.fragment.updateServicePieChart()
            listener.fragment.serviceAdapter?.notifyDataSetChanged()

            listener.fragment.loadTopCustomerRank(listener.selectedKey, ServiceParam.customer_key)
        }
    }
}
