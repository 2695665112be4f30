/*
 * Orders LogPair items by their log's created_at in ascending order, returning 0 when timestamps
 * are equal.
 */
package com.lorbefen.android.ui.activity

import com.lorbefen.android.model.LogPair
import java.util.Comparator

internal class LogPairComparator : Comparator<LogPair> {
    override fun compare(lhs: LogPair, rhs: LogPair): Int {
        return if (lhs.log.created_at > rhs.log.created_at) 1 else if (lhs.log.created_at == rhs.log.created_at) 0 else -1
    }
}
