package com.lorbefen.android.utils;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

/**
 * Formats the amount typed into a CurrencyEditText as money in the field's locale and currency.
 */
public final class CurrencyFormatter {

    private CurrencyFormatter() {
    }

    /**
     * Throws NumberFormatException (an IllegalArgumentException) when value is not a number.
     */
    public static String format(String value, Locale locale, Locale defaultLocale, int decimalDigits, String currencyCode) {
        NumberFormat formatter = NumberFormat.getCurrencyInstance(locale != null ? locale : defaultLocale);
        if (currencyCode != null && !currencyCode.isEmpty()) {
            formatter.setCurrency(Currency.getInstance(currencyCode));
        }
        formatter.setMinimumFractionDigits(0);
        formatter.setMaximumFractionDigits(decimalDigits);
        return formatter.format(new BigDecimal(value));
    }
}
