package com.lorbefen.android.utils;

/**
 * Character groups that KoreanStringComparator orders: Hangul (A), Latin letters (B), digits (C)
 * and ASCII symbols (D).
 */
public final class KoreanCharType {

    private KoreanCharType() {
    }

    public static boolean isTypeA(char ch) {
        return ch >= '\uAC00' && ch <= '\uD7A3';
    }

    public static boolean isTypeB(char ch) {
        return (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z');
    }

    public static boolean isTypeC(char ch) {
        return ch >= '0' && ch <= '9';
    }

    public static boolean isTypeD(char ch) {
        return (ch >= '!' && ch <= '/') || (ch >= ':' && ch <= '@') || (ch >= '[' && ch <= '`') || (ch >= '{' && ch <= '~');
    }
}
