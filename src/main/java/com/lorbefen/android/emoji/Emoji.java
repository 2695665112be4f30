/*
 * Wraps the text of one emoji. The two factories turn a char or a code point into a String, and
 * getEmoji hands that text back unchanged.
 */
package com.lorbefen.android.emoji;

import java.io.Serializable;

/**
 * One emoji of the picker (EmojiTable), kept as the text that shows it.
 */
public class Emoji implements Serializable {

    private final String emoji;

    private Emoji(String emoji) {
        this.emoji = emoji;
    }

    /** An emoji that fits in one char. */
    public static Emoji fromChar(char ch) {
        return new Emoji(Character.toString(ch));
    }

    /** An emoji from a Unicode code point, above 0xFFFF written as a surrogate pair. */
    public static Emoji fromCodePoint(int codePoint) {
        // Character.toChars throws IllegalArgumentException for values outside the Unicode code
        // point range.
        return new Emoji(new String(Character.toChars(codePoint)));
    }

    public String getEmoji() {
        return emoji;
    }
}
