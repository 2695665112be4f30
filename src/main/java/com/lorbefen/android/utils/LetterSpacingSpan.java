/*
 * Applies one fixed letter spacing, in ems as TextPaint.setLetterSpacing takes it, to the text
 * under the span. It does so both when the text is measured and when it is drawn, so layout width
 * matches what is painted.
 */
package com.lorbefen.android.utils;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class LetterSpacingSpan extends MetricAffectingSpan {
    private float letterSpacing;

    public LetterSpacingSpan(float letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    private void applyLetterSpacing(TextPaint textPaint) {
        textPaint.setLetterSpacing(letterSpacing);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        applyLetterSpacing(tp);
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        applyLetterSpacing(p);
    }
}
