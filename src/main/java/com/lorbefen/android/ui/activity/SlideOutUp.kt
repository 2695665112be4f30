package com.lorbefen.android.ui.activity

import com.github.florent37.kotlin.pleaseanimate.core.Expectations

/**
 * Passes a fixed -100f to bottomOfItsParent, half of SlideOutUpFar's -200f.
 */
private val SlideOutUp: Expectations.() -> Unit = { bottomOfItsParent(-100f) }
