package com.lorbefen.android.ui.activity

import j.g.b.a.a.e.b

/**
 * A receiver lambda on b that makes the single call z().
 */
private val ClearAnimator: b.() -> Unit = { z() }
