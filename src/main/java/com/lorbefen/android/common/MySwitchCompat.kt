/*
 * A SwitchCompat subclass offering only the context-and-attributes constructor, the one that
 * layout inflation calls.
 */
package com.lorbefen.android.common

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.SwitchCompat

class MySwitchCompat : SwitchCompat {

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}
}
