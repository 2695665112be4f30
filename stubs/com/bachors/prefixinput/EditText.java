// Stand-in for Android-Prefix-Input (com.github.bachors:Android-Prefix-Input, not served by the registries
// here): an edit text that shows a fixed prefix before what is typed, drawn at the start of the field.
package com.bachors.prefixinput;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class EditText extends AppCompatEditText {
    private String prefix = "";
    private int originalPaddingLeft = -1;

    public EditText(Context context) { super(context); }

    public EditText(Context context, AttributeSet attrs) { super(context, attrs); }

    public EditText(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    public void setPrefix(String prefix) {
        this.prefix = prefix == null ? "" : prefix;
        if (originalPaddingLeft < 0) originalPaddingLeft = getPaddingLeft();
        int width = (int) getPaint().measureText(this.prefix);
        setPadding(originalPaddingLeft + width, getPaddingTop(), getPaddingRight(), getPaddingBottom());
        invalidate();
    }

    public String getPrefix() { return prefix; }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!prefix.isEmpty()) {
            getPaint().setColor(getCurrentHintTextColor());
            canvas.drawText(prefix, Math.max(0, originalPaddingLeft) + getScrollX(), getLineBounds(0, null), getPaint());
        }
    }
}
