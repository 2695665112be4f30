/*
 * Three bare panel states: COLLAPSED, EXPANDED and SHRINKED, without data.
 */
package com.lorbefen.android.utils;

@SuppressWarnings("SpellCheckingInspection")
public enum PanelState {
    COLLAPSED,
    EXPANDED,
    SHRINKED
}
