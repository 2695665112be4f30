package com.lorbefen.android.model

import androidx.annotation.Keep

/**
 * The day interval of a SalonAlarm.
 */
@Keep
class DayInterval : FireModel()
