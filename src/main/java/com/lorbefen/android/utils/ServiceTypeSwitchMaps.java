/*
 * Declares an empty final class with no fields or methods.
 */
package com.lorbefen.android.utils;

public final class ServiceTypeSwitchMaps {
}
