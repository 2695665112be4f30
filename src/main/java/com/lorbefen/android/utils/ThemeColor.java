/*
 * Enum of nine named color constants, with no fields or methods.
 */
package com.lorbefen.android.utils;

public enum ThemeColor {
	purple,
	aqua,
	neonGreen,
	pink,
	orange,
	blue,
	green,
	yellow,
	red,
}
