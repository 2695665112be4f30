/*
 * A fragment for creating or editing a percentage discount. It reads a Discount and its value
 * string from the arguments and the is-new flag from the host activity's intent, then shows the
 * name and the percent. The percent text view holds the chosen value: the picker edits it, and
 * save parses it back by stripping the "%" sign. The save control is dimmed while the name is
 * blank. Saving merges the discount's map into the salon's discount node and finishes the activity
 * with RESULT_OK.
 */
package com.lorbefen.android.ui.fragment

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.model.Discount
import com.lorbefen.android.model.Salon
import com.lorbefen.android.picker.PercentPicker
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.setSafeOnClickListener
import com.lorbefen.android.utils.showToast

class PercentDiscountFragment : Fragment() {
    var discount = Discount()
        private set
    private var discountValue: String = ""
    var salonKey: String? = ""
        private set
    var isNew = false
        private set
    private val salon = Salon()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val fragmentView = inflater.inflate(R.layout.fragment_percent_discount, container, false)
        val bundle = requireArguments()
        // salonKey comes from the app-wide current salon, not from the arguments; saving is
        // skipped while it is null or empty.
        salonKey = App.currentSalonPair.key
        // requireArguments throws when no arguments are set, and both casts throw when their key
        // is missing, so callers must supply DISCOUNT_MODEL and DISCOUNT_VALUE.
        discount =
            bundle.getSerializable("DISCOUNT_MODEL") as Discount
        discountValue =
            bundle.getString("DISCOUNT_VALUE") as String
        // The new-discount flag is read from the activity's intent, so the host must set it there
        // rather than in the arguments.
        isNew = requireActivity().intent.getBooleanExtra("DISCOUNT_IS_NEW", false)
        LogUtils.logger.log("PerercentDiscountFragment :  isNew" + isNew + " \t discount." +
                                      "value_as_rate:" + discount.value_as_rate + " -> value : " + discountValue)

        // An existing discount gets its name prefilled and shows "0%" when it is not stored as a
        // rate; a new discount starts at "3%".
        if (!isNew) {
            val discountName = discount.name
            val discountNameView = fragmentView.findViewById<EditText>(R.id.employee_name)
            discountNameView.setText(discountName)

            // A stored rate is a fraction, so 0.15 is shown as "15%". The product is rounded
            // to the nearest whole percent.
            if (discount.value_as_rate)
                fragmentView.findViewById<TextView>(R.id.percent).text =
                    Math.round(discountValue.toDouble() * 100).toString() + "%"
            else
                fragmentView.findViewById<TextView>(R.id.percent).text = "0%"
        } else
            fragmentView.findViewById<TextView>(R.id.percent).text = "3%"


        val percent = fragmentView.findViewById<TextView>(R.id.percent)
        // On click the current text is parsed back, so "15%" gives 15, and passed to the picker as
        // its start value; toInt throws if the text is not a whole number followed by "%".
        percent.setSafeOnClickListener {
            val currPercent =
                fragmentView.findViewById<TextView>(R.id.percent).text.toString().replace("%", "").toInt()
            val picker = PercentPicker("")
            picker.show(
                fragmentView.findViewById(R.id.percent),
                requireContext(),
                requireActivity().window,
                requireView().findViewById(R.id.percent),
                currPercent
            )
        }

        val btn_discard = fragmentView.findViewById<LinearLayout>(R.id.complete_layout)
        // This sets the starting alpha to match what NameFieldWatcher does on edits, so a
        // prefilled name shows the control at full alpha and a blank one shows it dimmed to 0.3.
        val isBlankName = fragmentView.findViewById<EditText>(R.id.employee_name).text.trim().isEmpty()
        val alpha = if (isBlankName) 0.3f else 1f
        btn_discard.animate().alpha(alpha).start()

        fragmentView.findViewById<EditText>(R.id.employee_name).addTextChangedListener(NameFieldWatcher(fragmentView))

        val save_button = fragmentView.findViewById<TextView>(R.id.complete)
        save_button.setSafeOnClickListener {

            // A blank or whitespace-only name shows a toast and saves nothing; dimming the layout
            // does not stop this click from firing.
            if (fragmentView.findViewById<EditText>(R.id.employee_name).text.trim().toString()
                                            .equals("")
            ) {
                val error = getString(R.string.msg_Name_is_required)
                val activity: AppCompatActivity = activity as AppCompatActivity
                showToast(error, activity)
            } else {
                val percent_amount = fragmentView.findViewById<TextView>(R.id.percent)
                // When the percent text is empty or salonKey is null or empty, the click does
                // nothing and shows no message.
                if (!percent_amount.text.toString().equals("") && !salonKey.isNullOrEmpty()) {
                    val discountChildRef = DataService().discountChildRef(salonKey)
                    if (isNew) {
                        // A new discount gets a fresh push key under the salon's discount node
                        // before the write; the !! throws if the reference is null.
                        val key = discountChildRef?.push()?.key!!
                        discount.key = key
                    }
                    val value: Double
                    val strPercentValue = fragmentView.findViewById<TextView>(R.id.percent).toString()
                    // This turns the text back into a fraction: "15%" gives 15, and 1.0 * 15 / 100
                    // = 0.15. The 1.0 factor forces double division, because 15 / 100 in Int
                    // arithmetic would be 0.
                    value =
                        1.0 * fragmentView.findViewById<TextView>(R.id.percent).text.toString()
                            .replace("%", "").toInt() / 100

                    discount.name =
                        fragmentView.findViewById<EditText>(R.id.employee_name).text.trim().toString()
                    discount.value = value
                    // The saved value is always a fraction, so the flag is set to true even for a
                    // discount that was stored otherwise.
                    discount.value_as_rate = true
                    discount.salon_key = salonKey
                    val updatingMap = FireModelConverter.toMap(discount)
                    // updateChildren merges only the keys in the map into the node. The activity
                    // then finishes at once, without waiting for the write.
                    discountChildRef?.child(discount.key!!)?.updateChildren(updatingMap)
                    requireActivity().setResult(Activity.RESULT_OK)
                    requireActivity().finish()
                }
            }
        }
        return fragmentView
    }

}
