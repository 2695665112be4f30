/*
 * Orders strings character by character after upper-casing them and deleting space characters,
 * with special rules when the first differing pair of characters falls into different groups
 * tested by KoreanCharType. Callers use the singleton instance; the only state kept between calls
 * is the locale-derived sign.
 */
package com.lorbefen.android.utils;

import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;

public final class KoreanStringComparator {

  /**
   * Rewritten by compareKorean on each signed cross-group comparison: -1 when the default locale's
   * language is Korean, otherwise 1.
   */
  private static int collationSign = -1;
  private static final int NEGATIVE_ORDER;
  private static final int POSITIVE_ORDER;
  public static final KoreanStringComparator instance;

  private KoreanStringComparator() {
  }

  /**
   * Despite its name, matches one type C and one type A character, in either order.
   */
  private final boolean isCrossPairBC(char left, char right) {
    return (KoreanCharType.isTypeC(left) && KoreanCharType.isTypeA(right))
        || (KoreanCharType.isTypeA(left) && KoreanCharType.isTypeC(right));
  }

  private final boolean isCrossPairAD(char left, char right) {
    return (KoreanCharType.isTypeA(left) && KoreanCharType.isTypeD(right))
        || (KoreanCharType.isTypeD(left) && KoreanCharType.isTypeA(right));
  }

  private final boolean isCrossPairAB(char left, char right) {
    return (KoreanCharType.isTypeA(left) && KoreanCharType.isTypeB(right))
        || (KoreanCharType.isTypeB(left) && KoreanCharType.isTypeA(right));
  }

  private final boolean isCrossPairCB(char left, char right) {
    return (KoreanCharType.isTypeC(left) && KoreanCharType.isTypeB(right))
        || (KoreanCharType.isTypeB(left) && KoreanCharType.isTypeC(right));
  }

  private final boolean isCrossPairBD(char left, char right) {
    return (KoreanCharType.isTypeB(left) && KoreanCharType.isTypeD(right))
        || (KoreanCharType.isTypeD(left) && KoreanCharType.isTypeB(right));
  }

  private final boolean isCrossPairCD(char left, char right) {
    return (KoreanCharType.isTypeC(left) && KoreanCharType.isTypeD(right))
        || (KoreanCharType.isTypeD(left) && KoreanCharType.isTypeC(right));
  }

  /**
   * Compares two Strings after upper-casing them and removing all spaces.
   *
   * @param left the String to be compared.
   * @param right the String to be compared against.
   * @return a negative number, zero or a positive number depending on whether
   *         left is less than, equal to or greater than right.
   */
  public final int compareKorean(String left, String right) {
    // Input data normalization - Remove all space chars and fix case sensitivity.
    Locale leftLocale = Locale.getDefault();
    String upperLeft = left.toUpperCase(leftLocale);
    // Regex(" ") removes only the plain space character; tabs and other whitespace stay.
    String lhs = new Regex(" ").replace(upperLeft, "");
    Locale rightLocale = Locale.getDefault();
    String upperRight = right.toUpperCase(rightLocale);
    String rhs = new Regex(" ").replace(upperRight, "");
    int lhsLength = lhs.length();
    int rhsLength = rhs.length();
    int minLength = Math.min(lhsLength, rhsLength);

    for (int index = 0; index < minLength; index++) {
      char lhsIndexChar = lhs.charAt(index);
      char rhsIndexChar = rhs.charAt(index);
      // if letters are not equal.
      if (lhsIndexChar != rhsIndexChar) {
        // Pairs mixing A with B, B with C, A with C (via isCrossPairBC) or B with D fall through
        // to the locale-signed difference below; all other differing pairs are decided here.
        if (!this.isCrossPairAB(lhsIndexChar, rhsIndexChar) && !this.isCrossPairCB(lhsIndexChar, rhsIndexChar) && !this.isCrossPairBC(lhsIndexChar, rhsIndexChar) && !this.isCrossPairBD(lhsIndexChar, rhsIndexChar)) {
          // Pairs mixing A or C with D put the A or C character first, returning -1 when it is on
          // the left and 1 otherwise; any other pair uses the plain char difference.
          return !this.isCrossPairAD(lhsIndexChar, rhsIndexChar) && !this.isCrossPairCD(lhsIndexChar, rhsIndexChar)
              ? lhsIndexChar - rhsIndexChar
              : !KoreanCharType.isTypeA(lhsIndexChar) && !KoreanCharType.isTypeC(lhsIndexChar) ? POSITIVE_ORDER : NEGATIVE_ORDER;
        }

        Locale locale = Locale.getDefault();
        collationSign = Intrinsics.areEqual(locale.getLanguage(), "ko") ? -1 : 1;
        // Under a Korean locale the difference is negated, so for these pairs the larger code
        // point sorts first.
        return (lhsIndexChar - rhsIndexChar) * collationSign;
      }
    }

    // When one string is a prefix of the other the shorter sorts first; e.g. "ab c" and "AB"
    // normalize to "ABC" and "AB", giving 3 - 2 = 1.
    return lhsLength - rhsLength;
  }

  static {
    NEGATIVE_ORDER = -1;
    POSITIVE_ORDER = 1;
    instance = new KoreanStringComparator();
  }
}
