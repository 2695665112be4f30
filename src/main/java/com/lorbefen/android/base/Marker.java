/*
 * Declares an empty interface with no members, which types can implement as a tag.
 */
package com.lorbefen.android.base;

public interface Marker {
}
