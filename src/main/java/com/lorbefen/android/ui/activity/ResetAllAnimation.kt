/*
 * Expectations block that calls originalPosition first and then originalScale, both on one
 * receiver.
 */
package com.lorbefen.android.ui.activity

import com.github.florent37.kotlin.pleaseanimate.core.Expectations

private val ResetAllAnimation: Expectations.() -> Unit = {
    originalPosition()
    originalScale()
}
