/*
 * Holds one fixed integer identifier as a named compile-time constant.
 */
package app.resourceids;

public final class StyleIds {
    public static final int mainStyleId = 2131755008;
}
