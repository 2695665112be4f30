package com.lorbefen.android.ui.activity

import j.g.b.a.a.e.b

/**
 * Passes a fixed -200f to k, twice SlideOutUp's -100f.
 */
private val SlideOutUpFar: b.() -> Unit = { k(-200f) }
