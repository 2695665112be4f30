/*
 * Six message kind constants; no fields or behavior are attached.
 */
package com.lorbefen.android.utils;

public enum MessageKind {
    MESSAGE,
    GIFT,
    HISTORY,
    ANGRY,
    HAPPY,
    WELCOME
}
