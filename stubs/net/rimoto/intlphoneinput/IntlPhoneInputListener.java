// Stand-in for IntlPhoneInput (net.rimoto:intl-phone-input, not served by the registries here): a phone
// number field for one country, checked with libphonenumber.
package net.rimoto.intlphoneinput;

import android.view.View;

public interface IntlPhoneInputListener {
    void done(View view, boolean isValid);
}
