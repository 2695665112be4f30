package com.lorbefen.android.ui.activity

import j.g.b.a.a.e.b

/**
 * Same body as ClearAnimator: a single z() call on b.
 */
private val ResetAnimator: b.() -> Unit = { z() }
