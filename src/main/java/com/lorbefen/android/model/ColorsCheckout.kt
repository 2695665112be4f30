/*
 * Reads eleven colour resources from a Context into int fields at construction time and keeps only
 * the resolved colour values.
 */
package com.lorbefen.android.model

import android.content.Context

import androidx.annotation.Keep
import androidx.core.content.ContextCompat

import com.lorbefen.android.R

import java.io.Serializable

@Keep
open class ColorsCheckout(context: Context) : Serializable {
    var mColorWhite:Int = ContextCompat.getColor(context, R.color.backgroundWhite)
    var mColorWhiteAlpha:Int = ContextCompat.getColor(context, R.color.backgroundWhiteAlpha)
    var mColorCancel: Int = ContextCompat.getColor(context, R.color.secondaryTextColor)
    var mColorNormalState: Int = ContextCompat.getColor(context, R.color.colorTodayTab)
    var mColorFutureState: Int = ContextCompat.getColor(context, R.color.license_normal_color)
    var mAccentColor: Int = ContextCompat.getColor(context, R.color.bornPurple)
    var mListPrimaryColor: Int = ContextCompat.getColor(context, R.color.bornBlack)
    var mListSecondaryColor: Int = ContextCompat.getColor(context, R.color.listTextSecondary)
    var mMemoColor: Int = ContextCompat.getColor(context, R.color.checkoutMemoTextColor)
    var mButtonColor: Int = ContextCompat.getColor(context, R.color.buttonSecondary)
    /**
     * Reads the same resource as mColorWhite, so both start equal, but they are separate vars that
     * can diverge.
     */
    var mBGColor: Int = ContextCompat.getColor(context, R.color.backgroundWhite)
}
