/*
 * Edits one discount's name and fixed value for the current salon and writes it to the database.
 * onCreateView reads the discount model and value text from the fragment arguments and the
 * new-entry flag from the activity intent. For an existing entry it fills both fields, then
 * attaches watchers that cap the price and fade the complete button while the name is blank.
 * Pressing complete checks the inputs, gives a new entry a push key, copies the fields into the
 * discount, writes it under the salon's discount node, and finishes the activity with RESULT_OK.
 */
package com.lorbefen.android.discount

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.model.Discount
import com.lorbefen.android.model.Salon
import com.lorbefen.android.utils.CurrencyEditText
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.showToast
import com.lorbefen.android.utils.setSafeOnClickListener

class DiscountEditFragment : Fragment() {

    private var isNew: Boolean = false
    private var discount: Discount = Discount()
    private var discount_value = ""
    private var salonKey: String = ""
    private var salon: Salon = Salon()

    fun getDiscount(): Discount {
        return this.discount
    }

    fun getSalonKey(): String {
        return this.salonKey
    }

    fun isNew(): Boolean {
        return this.isNew
    }

    /**
     * Caps the price at 10,000,000: typing 12,000,000 resets the text to the formatted maximum.
     * That reset fires afterTextChanged again, but the raw value then equals the cap, so no
     * further reset follows.
     */
    private class PriceLimitWatcher(val view: View) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            val price = view.findViewById<CurrencyEditText>(R.id.price).rawValue
            val maxPrice = 10000000.0
            if (price > maxPrice)
                view.findViewById<CurrencyEditText>(R.id.price).setText(ViewUtils.formatCurrency(maxPrice).toString())
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

    }

    class NameEmptyWatcher(val view: View) : TextWatcher{
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // True when the trimmed name has text: the button shows at full alpha then, and at 0.3
            // while the name is blank or only spaces.
            val isEmpty = view.findViewById<EditText>(R.id.employee_name).text.toString().trim().isNotEmpty()
            val alpha = if(isEmpty) 1.0F else 0.3F
            view.findViewById<RelativeLayout>(R.id.completeLayout).animate().alpha(
                alpha).start()
        }

    }


    fun showToast(event: String) {
        requireContext().showToast(event)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_price_discount, container, false)

        val args = requireArguments()
        var currentSalon = App.currentSalonPair.salon
        val currentSalon_key = App.currentSalonPair.key
        salon = currentSalon
        salonKey = currentSalon_key

        // Both arguments must be present. A missing model or value string makes these casts throw
        // before the view is returned.
        discount = args.getSerializable("DISCOUNT_MODEL") as Discount
        discount_value = args.getString("DISCOUNT_VALUE") as String
        // Unlike the model and value, the new-entry flag comes from the hosting activity's intent,
        // and it defaults to false when absent.
        isNew = requireActivity().intent.getBooleanExtra("DISCOUNT_IS_NEW", false)

        salon = App.currentSalonPair.salon
        val currentSalonLang: String = salon.language_code + "_" + salon.country_code
        var langObj = ViewUtils.getLocaleFromString(currentSalonLang)
        view.findViewById<CurrencyEditText>(R.id.price).setCurrencyCode(salon.currency_code)
        view.findViewById<CurrencyEditText>(R.id.price).addTextChangedListener(PriceLimitWatcher(view))


        if (!isNew) {
            val name = discount.name
            view.findViewById<EditText>(R.id.employee_name).setText(name)
            view.findViewById<CurrencyEditText>(R.id.price)
                .setText(ViewUtils.formatCurrency(discount_value.toDouble()).toString())
        }

        // The watcher only runs on later edits, so the button's starting alpha is set here from
        // the prefilled name.
        var isEmpty = view.findViewById<EditText>(R.id.employee_name).text.toString().trim().isEmpty()
        var alpha = if (isEmpty) 0.3F else 1.0F
        view.findViewById<RelativeLayout>(R.id.completeLayout).animate().alpha(
            alpha).start()
        view.findViewById<EditText>(R.id.employee_name).addTextChangedListener(NameEmptyWatcher(view))

        view.findViewById<TextView>(R.id.complete).setSafeOnClickListener {
            val name = view.findViewById<EditText>(R.id.employee_name).text.toString().trim()
            if (name == "") {
                val message = getString(R.string.msg_Name_is_required)
                showToast(message)
            }
            else {
                // The displayed, formatted text is only checked for emptiness. The stored amount
                // is taken from rawValue below.
                val discount_rate = String.format("%s", view.findViewById<CurrencyEditText>(R.id.price).text)
                if (discount_rate == "" || salonKey == "" || salonKey == "") {
                    showToast("Not updated.")
                    return@setSafeOnClickListener
                }

                val mDiscountRef = DataService().discountChildRef(salonKey)
                if (isNew) { // if new entry
                    // A new discount takes a new push key under the salon's discounts, and the !!
                    // throws if there is no reference.
                    discount.key = mDiscountRef?.push()?.key!!
                }

            view.findViewById<CurrencyEditText>(R.id.price).toString()
            discount.name = view.findViewById<EditText>(R.id.employee_name).text.toString().trim()
            discount.value = view.findViewById<CurrencyEditText>(R.id.price).rawValue
            // Every save from this screen writes value_as_rate as false, whatever the loaded model
            // held.
            discount.value_as_rate = false
            discount.salon_key = salonKey
            // An existing entry keeps the key it arrived with in the model, and a blank key stops
            // the save before any write.
            if (discount.key == "" || discount.key == "") {
                showToast("Not updated.")
                return@setSafeOnClickListener
            }
            var discount_map = FireModelConverter.toMap(discount)

            // setValue replaces the whole child node with the converted map. If the reference is
            // null, nothing is written, yet the activity still finishes below.
            mDiscountRef?.child(discount.key!!)?.setValue(discount_map)

            // The write is not awaited: the result is set and the activity closes as soon as the
            // write is issued.
            requireActivity().setResult(Activity.RESULT_OK)
            requireActivity().finish()
            }
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
