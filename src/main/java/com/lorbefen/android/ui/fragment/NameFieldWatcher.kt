/*
 * Keeps complete_layout dimmed to alpha 0.3 while the name field's trimmed text is blank, and
 * restores it to full alpha otherwise. It looks both views up from the given root on every change,
 * so it must be built with the fragment's root view.
 */
package com.lorbefen.android.ui.fragment

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout

import com.lorbefen.android.R

class NameFieldWatcher internal constructor(private val view: View) : TextWatcher {
    override fun beforeTextChanged(
        charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

    override fun onTextChanged(
        charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

        // Trimming makes a name of only spaces, such as "  ", count as blank.
        if (view.findViewById<EditText>(R.id.employee_name).text.trim().isEmpty())

            view.findViewById<LinearLayout>(R.id.complete_layout).animate()
                .alpha(0.3f).start()
        else
            view.findViewById<LinearLayout>(R.id.complete_layout).animate()
                .alpha(1f).start()
    }

    override fun afterTextChanged(editable: Editable?) {}
}
