/*
 * Formats Unix timestamps given in seconds with a SimpleDateFormat pattern, using either the
 * device default locale or English. Each call builds its own formatter, so no formatter state is
 * shared between calls.
 */
package com.lorbefen.android.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateFormatUtils {

    public static final String formatTimestamp(long timestamp, String pattern) {
        SimpleDateFormat sfd = new SimpleDateFormat(pattern, Locale.getDefault());
        // Seconds become milliseconds here; for example, 90 becomes 90000 ms since the epoch.
        String it = sfd.format(new Date(timestamp * (long) 1000));
        return it;
    }

    public static final String formatTime(long timestamp, String pattern) {
        return formatTimestamp(timestamp, pattern);
    }

    public static final String formatTimestampEnglish(long timestamp, String pattern) {
        SimpleDateFormat sfd = new SimpleDateFormat(pattern, Locale.ENGLISH);
        // Locale.ENGLISH keeps month and day names in English whatever the device language.
        String it = sfd.format(new Date(timestamp * (long) 1000));
        return it;
    }
}
