/*
 * Holds two nullable strings; the setters take only non-null values, so a null can come only from
 * the constructor.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep

@Keep
class UpdateData(private var mNum: String?, private var mText: String?) {

    fun getmNum(): String? = mNum

    fun getmText(): String? = mText

    fun setmNum(mTitle: String) {
        mNum = mTitle
    }

    fun setmText(mSubTitle: String) {
        mText = mSubTitle
    }
}
