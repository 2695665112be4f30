// Stand-in for IntlPhoneInput (net.rimoto:intl-phone-input, not served by the registries here): a phone
// number field for one country, checked with libphonenumber.
package net.rimoto.intlphoneinput;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Locale;

public class IntlPhoneInput extends LinearLayout {
    private final PhoneNumberUtil util = PhoneNumberUtil.getInstance();
    private final EditText phoneEdit;
    private String region = Locale.getDefault().getCountry();
    private IntlPhoneInputListener listener;

    public IntlPhoneInput(Context context) { this(context, null); }

    public IntlPhoneInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        phoneEdit = new EditText(context);
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        // This stub adds only the text field. The library's view also shows a country spinner, so
        // here the region changes only through setEmptyDefault, setDefault and setNumber, and
        // setEnabled has no spinner to switch.
        addView(phoneEdit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) listener.done(IntlPhoneInput.this, isValid());
            }
        });
    }

    /** The country (ISO 3166 code) to read numbers in when nothing else says. */
    public void setEmptyDefault(String iso) {
        if (iso != null && !iso.isEmpty()) region = iso.toUpperCase(Locale.ROOT);
    }

    public void setDefault() { setEmptyDefault(Locale.getDefault().getCountry()); }

    /** Shows the number in its national form and takes its country. */
    public void setNumber(String number) {
        try {
            Phonenumber.PhoneNumber p = util.parse(number, region);
            String r = util.getRegionCodeForNumber(p);
            if (r != null) region = r;
            phoneEdit.setText(util.format(p, PhoneNumberUtil.PhoneNumberFormat.NATIONAL));
        } catch (NumberParseException e) {
            phoneEdit.setText(number);
        }
    }

    public Phonenumber.PhoneNumber getPhoneNumber() {
        try {
            return util.parse(getText(), region);
        } catch (NumberParseException e) {
            return null;
        }
    }

    /** The number in E.164 form (e.g. +821012345678), or null when it can't be read. */
    public String getNumber() {
        Phonenumber.PhoneNumber p = getPhoneNumber();
        return p == null ? null : util.format(p, PhoneNumberUtil.PhoneNumberFormat.E164);
    }

    public String getText() { return phoneEdit.getText().toString(); }

    public boolean isValid() {
        Phonenumber.PhoneNumber p = getPhoneNumber();
        return p != null && util.isValidNumber(p);
    }

    public void setOnValidityChange(IntlPhoneInputListener listener) { this.listener = listener; }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        phoneEdit.setEnabled(enabled);
    }
}
