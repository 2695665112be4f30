// Stand-in for MutativeFab (com.aniket.mutativefloatingactionbutton, not served by the registries here): a
// round button with an icon and a text beside it, each colour settable.
package com.aniket.mutativefloatingactionbutton;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MutativeFab extends LinearLayout {
    private final ImageView icon;
    private final TextView text;
    private final GradientDrawable background = new GradientDrawable();

    public MutativeFab(Context context) { this(context, null); }

    public MutativeFab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        background.setCornerRadius(1000f);
        setBackground(background);
        icon = new ImageView(context);
        text = new TextView(context);
        addView(icon);
        addView(text);
    }

    public void setFabText(String s) { text.setText(s); }

    public void setFabIcon(int resId) { icon.setImageResource(resId); }

    public void setFabBackgroundColor(int color) { background.setColor(ColorStateList.valueOf(color)); }

    public void setFabTextColor(int color) { text.setTextColor(color); }
}
