/*
 * Three text codes that default to empty; no conversion between them happens here.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep

/**
 * An app language: its name, its database code and its Android locale code (e.g. "zh_TW").
 */
@Keep
class Language {
    var name: String = ""
    var dbCode: String = ""
    var andCode: String = ""
}
