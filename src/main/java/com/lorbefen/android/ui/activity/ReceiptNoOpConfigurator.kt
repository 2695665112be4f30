/*
 * Provides configure, which accepts a PleaseAnim, leaves it untouched and returns Unit.
 */
package com.lorbefen.android.ui.activity

import com.github.florent37.kotlin.pleaseanimate.PleaseAnim

private object ReceiptNoOpConfigurator {
    fun configure(config: PleaseAnim) = Unit
}
