package com.lorbefen.android.model

import androidx.annotation.Keep

/**
 * A localized text of SubscribeAccountDisplay.
 */
@Keep
class LocalTxt : FireModel()
