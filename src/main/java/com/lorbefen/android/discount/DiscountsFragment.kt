/*
 * Lists the current salon's discounts and opens the edit screen for a tapped entry. onCreateView
 * takes the salon from App.currentSalonPair, builds the adapter over this fragment's lists, and
 * starts loadSalonDiscounts. That method keeps one value listener whose every callback refills
 * discountPairs with key and model pairs and notifies the adapter. A tap starts the editor for
 * result, a returning result reloads, and onDestroyView detaches the listener.
 */
package com.lorbefen.android.discount

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.model.Discount
import com.lorbefen.android.model.Salon
import com.lorbefen.android.ui.adapter.ServiceDiscountAdapter
import com.lorbefen.android.utils.AddNewDiscountArgs
import com.lorbefen.android.utils.LogUtils
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener

class DiscountsFragment : Fragment(), ServiceDiscountAdapter.ItemClickListener {

    /**
     * Set in onCreateView before loadSalonDiscounts first runs, so the listener's callbacks find
     * it initialised.
     */
    lateinit var adapter: ServiceDiscountAdapter
    /**
     * Passed to startForResult. onActivityResult reloads without comparing against it.
     */
    private var requestCode: Int = 300
    /**
     * The adapter gets this same list instance, so clearing and adding here show up once it is
     * notified. getDiscountPairsList returns this live list.
     */
    private val discountPairs = ArrayList<Pair<String, Discount>>()
    /**
     * Handed to the adapter but never written in this fragment.
     */
    private val filteredDiscountPairs = ArrayList<Pair<String, Discount>>()
    private var salon = Salon()
    private var salonKey: String = ""
    /**
     * The query and listener are kept together so that a reload or onDestroyView can detach the
     * exact listener that was added.
     */
    private var discountQuery: Query? = null
    private var discountListener: ValueEventListener? = null

    fun loadSalonDiscounts(salonKey: String) {
        LogUtils.logV("getSalonDiscount : START")
        // With an empty key, only a log line is written, and the current list and listener stay as
        // they were.
        if (salonKey.isNotEmpty()) {
            val discountRef = DataService().discountChildRef(salonKey)
            // A persistent value listener: every change under the salon's discount node reruns
            // onDataChange with the full child set; each call to this method replaces the
            // previous listener.
            discountQuery?.let { q -> discountListener?.let { q.removeEventListener(it) } }
            discountQuery = discountRef
            discountListener = discountRef?.addValueEventListener(object : ValueEventListener {
                override fun onCancelled(error: DatabaseError) {
                    LogUtils.logV("DiscountsFragment : onCancelled")
                }

                override fun onDataChange(data: DataSnapshot) {
                    // Each snapshot carries every child, so the list is rebuilt from empty. No
                    // children leaves it empty, and the final notify shows an empty list.
                    discountPairs.clear()
                    var mDiscountEntity = Discount()
                    for (discountSnapshot: DataSnapshot in data.children) {
                        val discountKey: String
                        try {
                            // The !! turns a failed conversion or a null key into an exception,
                            // which the catch below handles.
                            mDiscountEntity = FireModelConverter.fromSnapshot(discountSnapshot, Discount::class.java)!!
                            discountKey = discountSnapshot.key!!
                            LogUtils.logV("getSalonDiscount : mDiscountEntity : ${mDiscountEntity.name}")
                        } catch (e: Exception) {
                            // One unreadable child ends this pass: pairs read so far stay in the
                            // list, and the final notify is skipped.
                            return
                        }
                        discountPairs.add(Pair(discountKey, mDiscountEntity))
                        adapter?.notifyDataSetChanged()
                    }
                    adapter?.notifyDataSetChanged()
                }
            })
        } else {
            LogUtils.logV("DiscountsFragment : ERROR : Salonkey is GONE")
        }
    }

    fun getDiscountPairsList(): ArrayList<Pair<String, Discount>>{
        return discountPairs
    }

    override fun onItemClick(
        v: View,
        position: Int,
        discountPair: Pair<String, Discount>,
        isSelected: Boolean
    ) {
        LogUtils.logV("DiscountsFragment() : onItemSelected : discountPair ${discountPair.second.name}")

        // The editor is opened with isNew set to false, for an existing entry.
        val args = AddNewDiscountArgs(discount = discountPair.second, isNew = false)
        // The cast throws if the fragment is detached or its host is not an AppCompatActivity.
        val activity = getActivity() as AppCompatActivity
        args.startForResult(activity, requestCode)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.logV("DiscountsFragment : onActivityResult")
        // Reloads whatever the request or result code, which replaces the value listener on each
        // return.
        loadSalonDiscounts(salonKey)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_services_discounts, container, false)

        var currentSalon = App.currentSalonPair.salon
        val currentSalon_key = App.currentSalonPair.key
        salon = currentSalon
        salonKey = currentSalon_key

        val activity = getActivity() as AppCompatActivity
        adapter = ServiceDiscountAdapter(activity, discountPairs, filteredDiscountPairs, this)
        view.findViewById<RecyclerView>(R.id.servicesAndDiscountsList).adapter = adapter

        // This key is the same value just stored in salonKey, which later reloads reuse.
        loadSalonDiscounts(currentSalon_key)

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, no callbacks reach the adapter of the destroyed view, and the next
        // onCreateView attaches a fresh listener.
        discountListener?.let { discountQuery?.removeEventListener(it) }
        discountListener = null
    }
}
