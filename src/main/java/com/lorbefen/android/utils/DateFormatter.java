/*
 * Formats millisecond times as strings whose first letter is capitalized. On API 18 and later the
 * given pattern is treated as a skeleton that Android turns into the locale's best pattern. Older
 * versions use the pattern unchanged with the default locale. format and
 * formatDateWithDefaultLocale both end in formatDateLocalized with the default locale, and
 * getTimeFormat picks an hour pattern from the device's 12/24-hour setting.
 */
package com.lorbefen.android.utils;

import android.content.Context;
import android.os.Build;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateFormatter {

    public final String formatDate(Locale locale, long date, String formatPattern, boolean localized) {
        SimpleDateFormat sdf;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (localized) {
                // With localized set, the best pattern both builds the formatter and is then
                // applied as a localized pattern.
                formatPattern = DateFormat.getBestDateTimePattern(locale, formatPattern);
                sdf = new SimpleDateFormat(formatPattern, locale);
            } else
                sdf = new SimpleDateFormat(DateFormat.getBestDateTimePattern(locale, formatPattern), locale);
            // In the non-localized branch this applies the caller's raw pattern over the best
            // pattern. The raw pattern is read with the locale's localized pattern letters.
            sdf.applyLocalizedPattern(formatPattern);
        } else {
            // Below API 18 the locale argument is not used; SimpleDateFormat(String) takes the
            // default locale.
            sdf = new SimpleDateFormat(formatPattern);
        }
        Date dateObj = new Date(date);
        SimpleDateFormat simpleDateFormat = sdf;
        String formatDate = simpleDateFormat.format(dateObj);
        // Only the first character is capitalized; for example, a formatted "monday" becomes
        // "Monday".
        return kotlin.text.StringsKt.capitalize(formatDate.toString());
    }


    public final String format(long date, String formatPattern) {
        return formatDateWithDefaultLocale(date, formatPattern);
    }

    public final String formatDateWithDefaultLocale(long date, String formatPattern) {
        Locale localeDefault = Locale.getDefault();
        return formatDateLocalized(localeDefault, date, formatPattern);
    }

    public final String formatDateLocalized(Locale locale, long date, String formatPattern) {
        SimpleDateFormat sdf;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            String formatPatternTemp = DateFormat.getBestDateTimePattern(locale, formatPattern);
            sdf = new SimpleDateFormat(formatPatternTemp, locale);
            sdf.applyLocalizedPattern(formatPatternTemp);
        } else {
            sdf = new SimpleDateFormat(formatPattern);
        }
        Date dateObj = new Date(date);
        SimpleDateFormat simpleDateFormat = sdf;
        String formatDate = simpleDateFormat.format(dateObj);
        return kotlin.text.StringsKt.capitalize(formatDate.toString());
    }

    public final String getTimeFormat(Context context, boolean includeAmPm) {
        // Follows the device's 24-hour setting for the given context.
        if (DateFormat.is24HourFormat(context)) {
            return "H:mm";
        } else {
            // Without the AM/PM marker the 12-hour pattern is plain "h:mm"; with it, the marker
            // leads, as in "a h:mm".
            return includeAmPm ? "a h:mm" : "h:mm";
        }
    }
}
