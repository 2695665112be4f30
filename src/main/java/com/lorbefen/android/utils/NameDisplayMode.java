/*
 * Three constants choosing how a name is shown, including not at all.
 */
package com.lorbefen.android.utils;

public enum NameDisplayMode {
	normal_name,
	display_name,
	no_name
}
