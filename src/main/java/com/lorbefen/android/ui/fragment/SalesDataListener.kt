/*
 * Rebuilds a CheckoutSectionFragment's merged sale list from a sales snapshot. It clears the
 * fragment's lists and keeps each sale that has a checkout key. It then records how many sales
 * were kept and starts one single-value read per kept sale for its checkout. As each read answers,
 * it adds a CheckoutMergedSaleItem, then calls onSalesCheckRequested; a cancelled read makes the
 * same call. When no sale qualifies, it loads the employee's events directly instead. The
 * fragment's checkoutRef is overwritten on each loop pass, so it ends up holding the last sale's
 * reference.
 */
package com.lorbefen.android.ui.fragment

import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.model.Checkout
import com.lorbefen.android.model.CheckoutMergedSaleItem
import com.lorbefen.android.model.Sale
import com.lorbefen.android.utils.DateFormatter2
import com.lorbefen.android.utils.LogUtils
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class SalesDataListener : ValueEventListener {
    private val fragment: CheckoutSectionFragment

    internal constructor(fragment: CheckoutSectionFragment)
    {
        this.fragment = fragment
    }

    override fun onCancelled(error: DatabaseError) {

    }

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        // Both lists are cleared first, so a repeated snapshot rebuilds the items instead of
        // appending to the old ones.
        fragment.clearMergedDayList()
        fragment.getMergedSaleItems().clear()

        if (dataSnapshot.childrenCount.toInt() != 0) {
            val allSales = ArrayList<Sale>()
            for (snap_shot in dataSnapshot.children) {
                var sale = Sale()
                // When a child fails to convert, including when the converter returns null and !!
                // throws, the error is logged and a blank Sale() goes through the checkout-key
                // test below.
                try{
                    sale = FireModelConverter.fromSnapshot(snap_shot, Sale::class.java)!!
                }
                catch (ex : Exception){
                    LogUtils.logger.log("getSaleData : exception : " + ex.localizedMessage)
                }

                if (!sale.checkout_key.isNullOrEmpty())
                {
                    allSales.add(sale)
                }
            }
            // This is the number of checkout reads about to start; for example, 5 children with 3
            // keyed sales gives 3.
            fragment.setExpectedSaleCount(allSales.size)
            // Late answers for an employee the user has since left are dropped.
            val key = fragment.employeeKey

            for (sale in allSales) {
                val salonKey = sale.salon_key
                val checkoutKey = sale.checkout_key
                val checkoutRef = DataService().salonVisitCheckoutRef(salonKey, checkoutKey)
                fragment.checkoutRef = checkoutRef
                // keepSynced(true) keeps this checkout path synced in the local cache.
                fragment.checkoutRef?.keepSynced(true)
                fragment.checkoutRef?.addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onCancelled(error: DatabaseError) {
                        LogUtils.logger.log("GetSaleData() : onCancelled : " + error.message)
                        // A cancelled read adds no item, but it still calls onSalesCheckRequested
                        // after the same stale-employee check.
                        if (key != fragment.employeeKey) return
                        fragment.onSalesCheckRequested()
                    }

                    override fun onDataChange(checkoutDataSnapshot: DataSnapshot) {
                        if (key != fragment.employeeKey) return
                        // sale.key must be set or the !! throws. The employee pair uses the
                        // fragment's current employee, which the check above has matched to key.
                        val pair1 = Pair(sale.key!!, sale)
                        val pair2 = Pair(fragment.employeeKey, fragment.employee)
                        val checkout = Checkout()
                        var checkout_tmp = Checkout()
                        var pair3: Pair<String, Checkout>? = null
                        // If the checkout fails to convert or has no key, pair3 stays null and the
                        // item is still added without a checkout.
                        try {
                            checkout_tmp = FireModelConverter.fromSnapshot(checkoutDataSnapshot, Checkout::class.java)!!
                            pair3 = Pair(checkout_tmp.key!!, checkout_tmp)
                        }
                        catch (ex:java.lang.Exception){
                            LogUtils.logger.log("GetSaleData() : e " + ex.localizedMessage)
                        }

                        val one_merged_item = CheckoutMergedSaleItem(pair1, pair2, pair3)
                        fragment.getMergedSaleItems().add(one_merged_item)

                        LogUtils.logger.log(
                            "GetSaleData() in BackgroundTask : " + fragment.getdayCount() + " / " + fragment.getMergedSaleItems().size + " -> " + DateFormatter2().formatTimestamp(
                                one_merged_item.sale.second.sale_at,
                                "yyyy/MM/dd h:mm"
                            ) + " -> " + "\t " + one_merged_item.sale.second.annotation.toString() + "\t\t\t : " + one_merged_item.checkout?.second?.price
                        )

                        fragment.onSalesCheckRequested()
                    }
                })
            }
            // Sales without a checkout start no read, so the events are loaded here.
            if (allSales.isEmpty()) fragment.loadEmployeeEventsFrom(fragment.employeeKey, null)

        } else {
            LogUtils.logger.log("getSaleData : dataSnapshot.size = " + fragment.getMergedSaleItems().size)
            // An empty snapshot starts no checkout reads and goes straight to loading the
            // employee's events.
            fragment.loadEmployeeEventsFrom(fragment.employeeKey, null)
        }
    }
}
