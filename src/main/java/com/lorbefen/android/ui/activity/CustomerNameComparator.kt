/*
 * Orders CustomerPair entries by their customer's name, delegating each comparison to
 * KoreanStringComparator.instance.compareKorean.
 */
package com.lorbefen.android.ui.activity

import com.lorbefen.android.model.CustomerPair
import com.lorbefen.android.utils.KoreanStringComparator

class CustomerNameComparator : Comparator<CustomerPair> {
    override fun compare(pair: CustomerPair, b: CustomerPair): Int = KoreanStringComparator.instance.compareKorean(pair.customer.name, b.customer.name)
}
