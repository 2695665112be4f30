/*
 * Reformats a CurrencyEditText after every edit. afterTextChanged strips the text down to its
 * whole-unit digits (plus '-' and '/' when negatives are allowed), parses the result, caps it at
 * 1,000,000,000 and stores it with setRawValue. It then writes back the text from
 * CurrencyFormatter and puts the cursor after the last digit. lastText, the last formatted text,
 * is the only state kept between calls. When this watcher is registered on the field, its own
 * setText calls back in, and matching lastText is what ends that extra pass.
 */
package com.lorbefen.android.utils;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import java.text.DecimalFormatSymbols;
import java.util.regex.Pattern;

class CurrencyTextWatcher implements TextWatcher {
    /**
     * Holds the last formatted text this watcher wrote. It is reset to "" when the input has no
     * digits, and shown again when input can't be parsed or formatted.
     */
    private String lastText = "";
    private CurrencyEditText editText;

    CurrencyTextWatcher(CurrencyEditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable edit) {
        String current = edit.toString();
        LogUtils.Companion.log("afterTextChanged : currentInput : " + current);
        // Skipping unchanged text ends the re-entry loop: the call triggered by writing the
        // formatted text sees current equal to lastText and does nothing.
        if(!lastText.equals(current)) {
            boolean hasNumeric = current.matches(".*\\d+.*");
            // Text with no digit at all, such as "-", resets the stored value to 0 and shows the
            // formatted zero. Since lastText is then "", the callback from setText formats once
            // more before the text settles.
            if(TextUtils.isEmpty(current) || !hasNumeric) {
                lastText = "";
                editText.setRawValue(0L);
                String formatted = formatCurrency("0");
                editText.setText(formatted);
            } else {
                String updatedInput = null;
                // The digits are whole units: an amount shown with its minor digits (ViewUtils.formatCurrency,
                // "$1,000,000.00") is read without them, as 1000000.
                String decimalSeparator = String.valueOf(DecimalFormatSymbols.getInstance(editText.getLocale()).getMonetaryDecimalSeparator());
                // Pattern.quote keeps a '.' separator literal. The lookahead removes only a
                // separator whose digits are the last digits in the text. In a '.' locale, typing
                // a digit at the end of "$1,000.00" gives "$1,000.000"; its ".000" is removed, so
                // the value stays 1000.
                current = current.replaceFirst(Pattern.quote(decimalSeparator) + "\\d+(?!.*\\d)", "");
                if(editText.isAllowNegativeValues()) {
                    // Keeps digits, '-' and '/' when negatives are allowed; otherwise only digits
                    // survive, so "$1,234" becomes "1234".
                    updatedInput = current.replaceAll("[^\\d/-]", "");
                    LogUtils.Companion.log("afterTextChanged - 1 : updatedInput : " + updatedInput);
                }  else {
                    // Without negatives a '-' is dropped too, so "-5" is read as 5.
                    updatedInput = current.replaceAll("[^\\d]", "");
                    LogUtils.Companion.log("afterTextChanged - 2 : updatedInput : " + updatedInput);
                }
                LogUtils.Companion.log("afterTextChanged : updatedInput : " + current);
                // An empty result or a lone '-' leaves the stored raw value as it was. An empty
                // result comes from text that was only ".5", whose digits were all stripped.
                // Either way the text still goes to CurrencyFormatter below.
                if(!TextUtils.isEmpty(updatedInput) && !updatedInput.equals("-")) {
                    long rawValue = 1_000_000_000;
                    try {
                        // Long.valueOf accepts a leading '-', so "-5" is stored as -5. Only the
                        // upper side is capped: "1500000000" becomes 1000000000, and its text is
                        // replaced to match.
                        rawValue = Long.valueOf(updatedInput);
                        if(rawValue > 1_000_000_000) {
                            rawValue = 1_000_000_000;
                            updatedInput = String.valueOf(rawValue);
                        }
                        LogUtils.Companion.log("afterTextChanged : updatedInput value: " + rawValue);
                    } catch (Exception e) {
                        // Parsing fails on all-digit strings past the long range, and on strings
                        // with '-' or '/' in a place a long can't have them.
                        if(!updatedInput.matches("\\d+")) {
                            // Not a valid number (e.g. a '-' after digits): keep the last value and text.
                            editText.setText(lastText);
                            moveCursorToEnd();
                            return;
                        }
                        // An all-digit string too long for a long is above the cap anyway, so it
                        // takes the cap value.
                        rawValue = 1_000_000_000;
                        updatedInput = String.valueOf(rawValue);
                    }
                    editText.setRawValue(rawValue);
                }
                String formatted;
                try {
                    LogUtils.Companion.log("afterTextChanged : updatedInput Result: " + updatedInput);
                    formatted = formatCurrency(updatedInput);
                    lastText = formatted;
                } catch (IllegalArgumentException e) {
                    formatted = lastText;
                    LogUtils.Companion.log("afterTextChanged : updatedInput Result: EXCEPTION : " + formatted);
                }
                editText.setText(formatted);
            }
            // Move cursor after the last digit when current text is changed.
            moveCursorToEnd();
        }
    }

    /**
     * Reads the field's locale, default locale, decimal digit count and currency code afresh on
     * each call, so changes to them apply to the next edit.
     */
    private String formatCurrency(String input) {
        return CurrencyFormatter.format(input, editText.getLocale(), editText.getDefaultLocale()
                , editText.getDecimalDigits(), editText.getCurrencyCode());
    }

    /**
     * Returns the index of the last digit, or 0 when there is none; "$1,234.00" gives 8.
     */
    private int findLastDigitIndex(String input) {
        int index = 0;
        for(int i=0; i<input.length(); i++) {
            if(Character.isDigit(input.charAt(i))) {
                index = i;
            }
        }
        return index;
    }

    /**
     * Places the cursor just after the last digit, at 9 for "$1,234.00", so trailing non-digit
     * text stays after it. On empty text the length check skips the call, since index 1 would be
     * past the end.
     */
    private void moveCursorToEnd() {
        int index;
        String input = editText.getText().toString();
        if(editText.getContext().getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            index = findLastDigitIndex(input) + 1;
            if(input.length() >= index) {
                editText.setSelection(index);
            }
        } else {
            index = findLastDigitIndex(input) + 1;
            if(input.length() >= index) {
                editText.setSelection(index);
            }
        }
    }
}
