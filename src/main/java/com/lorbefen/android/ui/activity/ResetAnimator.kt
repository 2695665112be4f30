/*
 * Makes the same single originalPosition call as ClearAnimator, with no scale or alpha.
 */
package com.lorbefen.android.ui.activity

import com.github.florent37.kotlin.pleaseanimate.core.Expectations

private val ResetAnimator: Expectations.() -> Unit = { originalPosition() }
