/*
 * Consume takes a PleaseAnim and returns Unit without touching it.
 */
package com.lorbefen.android.ui.activity

import com.github.florent37.kotlin.pleaseanimate.PleaseAnim

private object ReceiptNoOpConsumer {
    fun consume(it: PleaseAnim) = Unit
}
