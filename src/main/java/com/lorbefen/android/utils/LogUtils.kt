package com.lorbefen.android.utils

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.lorbefen.android.ui.SalonMainActivity

/**
 * Writes the app's debug log under one tag.
 */
class LogUtils {
    companion object {
        @JvmField val INSTANCE = Logger
        val logger = Logger

        @JvmStatic fun getTag(): String {
            return TAG
        }

        fun log(message: Any?, vararg args: Any?) = Logger.log(message, *args)
        fun d(message: Any?) = Logger.log(message)
        fun l(message: Any?) = Logger.log(message)
        fun debug(message: Any?) = Logger.debug(message)
        fun logD(message: Any?) = Logger.debug(message)
        fun logV(message: Any?) = Log.v(TAG, message.toString())
        fun logError(message: Any?) = Logger.logError(message)

        private const val TAG = "CLV"
    }

    object Logger {
        val tag: String
            get() = getTag()

        fun log(message: Any?, vararg args: Any?) {
            Log.d(tag, if (args.isEmpty()) message.toString() else "$message ${args.joinToString(" ")}")
        }

        fun debug(message: Any?) {
            Log.d(tag, message.toString())
        }

        fun error(message: Any?) {
            Log.e(tag, message.toString())
        }

        fun logError(message: Any?) = error(message)

        /**
         * Writes the message only when SalonMainActivity reports that this activity should log.
         */
        fun logIfSalonActivity(msg: String, activity: AppCompatActivity) {
            if (SalonMainActivity.shouldLog(activity))
                log(msg)
        }
    }
}

/** The logger that the utils files name without a receiver. */
val logger get() = LogUtils.logger

/** The top-level name of the same logger, as Kotlin (`Logger.log`) and Java (`Logger.Companion`, `Logger.INSTANCE`) name it. */
class Logger {
    companion object {
        @JvmField val INSTANCE = this
        fun log(message: Any?) = LogUtils.logger.log(message)
    }
}

/** The same logger as CurrencyEditText names it (`LogUtil.Companion.log`). */
class LogUtil {
    companion object {
        fun log(message: Any?) = LogUtils.logger.log(message)
    }
}
