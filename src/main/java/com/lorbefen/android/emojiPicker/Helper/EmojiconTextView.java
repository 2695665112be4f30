/*
 * An AppCompat text view with one extra stored flag, set through setUseSystemDefault, while all
 * drawing is left to the parent class.
 */
package com.lorbefen.android.emojiPicker.Helper;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Shows an emoji (or any text). useSystemDefault tells that the emoji are drawn by the system
 * font; the app ships no emoji images, so they are drawn that way whatever it says.
 */
public class EmojiconTextView extends AppCompatTextView {

    /**
     * Stays false until the setter is called.
     */
    private boolean useSystemDefault = false;

    public EmojiconTextView(Context context) {
        super(context);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUseSystemDefault(boolean useSystemDefault) {
        this.useSystemDefault = useSystemDefault;
    }
}
