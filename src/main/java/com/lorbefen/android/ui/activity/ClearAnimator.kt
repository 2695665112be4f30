/*
 * Expectations block that requests only originalPosition, with no alpha or scale.
 */
package com.lorbefen.android.ui.activity

import com.github.florent37.kotlin.pleaseanimate.core.Expectations

private val ClearAnimator: Expectations.() -> Unit = { originalPosition() }
