/*
 * Adds one stored flag to the AppCompat edit text. The flag is kept and read back through its
 * getter, and the parent class does all input and drawing.
 */
package com.lorbefen.android.emojiPicker.Helper;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The field an emoji picker writes into. useSystemDefault tells that the emoji are drawn by the
 * system font; the app ships no emoji images, so they are drawn that way whatever it says.
 */
public class EmojiconEditText extends AppCompatEditText {

    /**
     * Stays false unless setUseSystemDefault is called.
     */
    private boolean useSystemDefault = false;

    public EmojiconEditText(Context context) {
        super(context);
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean getUseSystemDefault() {
        return useSystemDefault;
    }

    public void setUseSystemDefault(boolean useSystemDefault) {
        this.useSystemDefault = useSystemDefault;
    }
}
