/*
 * Holds two fixed integer identifiers that other code can use by name.
 */
package app.resourceids;

public final class ResourceIds {
    public static final int primaryId = 2131427330;
    public static final int secondaryId = 2131427347;
}
