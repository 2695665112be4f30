/*
 * Three constants naming the place a flow was entered from.
 */
package com.lorbefen.android.utils;

public enum EntrySource {
	FROM_SALON_LIST,
	FROM_SETTINGS,
	FROM_ONBOARDING
}
