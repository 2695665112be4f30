package com.lorbefen.android.utils;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Hands a TextView's text and look (size, colour, bounds on screen, spacing, max lines) to the
 * next screen in its Intent, so that screen's shared-element transition can reflow the text from
 * where it was.
 */
public final class ReflowText {
    public static final String EXTRA_REFLOW_DATA = "EXTRA_REFLOW_DATA";

    private ReflowText() { }

    /**
     * The data goes in one Bundle under EXTRA_REFLOW_DATA. The bounds are the text area: the view's
     * place on screen less its padding.
     */
    public static void putExtras(Intent intent, TextViewReflowable reflowable) {
        TextView textView = reflowable.textView;
        int[] location = new int[2];
        textView.getLocationOnScreen(location);
        Bundle data = new Bundle();
        data.putString("text", textView.getText().toString());
        data.putFloat("text_size", textView.getTextSize());
        data.putInt("text_color", textView.getCurrentTextColor());
        data.putParcelable("text_bounds", new Rect(
                location[0] + textView.getPaddingLeft(),
                location[1] + textView.getPaddingTop(),
                location[0] + textView.getWidth() - textView.getPaddingRight(),
                location[1] + textView.getHeight() - textView.getPaddingBottom()));
        data.putFloat("line_spacing_add", textView.getLineSpacingExtra());
        data.putFloat("line_spacing_mult", textView.getLineSpacingMultiplier());
        data.putFloat("letter_spacing", textView.getLetterSpacing());
        data.putInt("max_lines", textView.getMaxLines());
        intent.putExtra(EXTRA_REFLOW_DATA, data);
    }

    /** The TextView whose text is reflowed. */
    public static final class TextViewReflowable {
        private final TextView textView;

        public TextViewReflowable(TextView textView) {
            this.textView = textView;
        }
    }
}
