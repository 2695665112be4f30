/*
 * Names three platforms, iOS, iPadOS and Android, with no fields or behavior.
 */
package com.lorbefen.android.utils;

public enum Platform {
    iOS,
    iPadOS,
    Android
}
