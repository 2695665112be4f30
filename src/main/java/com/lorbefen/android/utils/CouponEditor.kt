/*
 * Packs a Coupon and a new-or-existing flag into an Intent for CouponDetailActivity, and rebuilds
 * the same pair from a received Intent. Both sides rely on the keys COUPON_MODEL and IS_NEW, so a
 * key changed on one side must change on the other.
 */
package com.lorbefen.android.utils

import android.content.Context
import android.content.Intent
import com.lorbefen.android.model.Coupon
import com.lorbefen.android.ui.activity.CouponDetailActivity

class CouponEditor(private val coupon: Coupon?, private val isNew: Boolean) : IntentProvider {
    override fun createIntent(context: Context): Intent {
        val intent = Intent(context, CouponDetailActivity::class.java)
        intent.putExtra("COUPON_MODEL", coupon)
        intent.putExtra("IS_NEW", isNew)
        return intent
    }

    fun getCoupon(): Coupon? {
        return coupon
    }

    fun isNew(): Boolean {
        return isNew
    }

    companion object {
        fun fromIntent(intent: Intent): CouponEditor {
            // A missing or null coupon extra casts to null rather than throwing.
            val coupon = intent.getSerializableExtra("COUPON_MODEL") as Coupon?
            val isNew = intent.getSerializableExtra("IS_NEW") as Boolean
            return CouponEditor(coupon, isNew)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CouponEditor) return false
        // Equality needs both the coupon and the flag to match, which hashCode mirrors.
        return coupon == other.coupon && isNew == other.isNew
    }

    override fun hashCode(): Int {
        var result = coupon?.hashCode() ?: 0
        // Combines with the usual 31 multiplier; for example, a null coupon with isNew true gives
        // 31*0+1 = 1.
        result = 31 * result + if (isNew) 1 else 0
        return result
    }

    override fun toString(): String {
        return "CouponDetailActivityArgs(mCoupon=$coupon, mIsNew=$isNew)"
    }


}
