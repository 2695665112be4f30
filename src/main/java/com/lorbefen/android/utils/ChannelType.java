/*
 * Enum with exactly one constant, kko_alim_talk, and no members.
 */
package com.lorbefen.android.utils;

public enum ChannelType {
	kko_alim_talk;
}
