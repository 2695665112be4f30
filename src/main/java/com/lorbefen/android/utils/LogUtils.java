package com.lorbefen.android.utils;

import com.lorbefen.android.ui.SalonMainActivity;

/**
 * The shown log methods only read the tag and write nothing.
 */
public final class LogUtils {
    public final static Logger INSTANCE = new Logger(null);

    public static final String getTag() {
        return TAG;
    }

    @SuppressWarnings("UnusedReturnValue")
    public static final class Logger {

        private Logger() {
        }

        public Logger(kotlin.g0.d.g_2 marker) {
            this();
        }

        public final String getTag() {
            return LogUtils.getTag();
        }

        public final void log(String msg) {
            getTag();
        }

        /**
         * The tag is read only when SalonMainActivity reports that this activity should log.
         */
        public final void logIfSalonActivity(String msg, androidx.appcompat.app.d activity) {
            if (SalonMainActivity.Companion.shouldLog(activity))
                getTag();
        }


    }

    private static final String TAG = "CLV";
}
