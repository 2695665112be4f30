package com.lorbefen.android.ui.activity

import com.github.florent37.kotlin.pleaseanimate.core.Expectations

/**
 * Passes a fixed -200f to bottomOfItsParent, twice SlideOutUp's -100f.
 */
private val SlideOutUpFar: Expectations.() -> Unit = { bottomOfItsParent(-200f) }
