package com.lorbefen.android.ui.activity

import j.g.b.a.a.e.b

/**
 * Passes a fixed -100f to k, half of SlideOutUpFar's -200f.
 */
private val SlideOutUp: b.() -> Unit = { k(-100f) }
