// Stand-in for q.rorbin badgeview (QBadgeView, not served by the registries here): a small badge with a
// text, drawn over the target view through its overlay.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

public class QBadgeView extends View implements Badge {
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text;
    private int gravity = Gravity.END | Gravity.TOP;
    private float padding;
    private float offsetX, offsetY;
    private boolean showShadow = true;
    private OnDragStateChangedListener dragListener;
    private View target;
    private final Drawable overlay = new Drawable() {
        @Override
        public void draw(Canvas c) {
            if (text == null || target == null) return;
            float textWidth = textPaint.measureText(text);
            float h = textPaint.getTextSize() + 2 * padding;
            float w = Math.max(h, textWidth + 2 * padding);
            int hg = Gravity.getAbsoluteGravity(gravity, target.getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
            int vg = gravity & Gravity.VERTICAL_GRAVITY_MASK;
            float left = hg == Gravity.LEFT ? offsetX : hg == Gravity.CENTER_HORIZONTAL ? (target.getWidth() - w) / 2f : target.getWidth() - w - offsetX;
            float top = vg == Gravity.TOP ? offsetY : vg == Gravity.CENTER_VERTICAL ? (target.getHeight() - h) / 2f : target.getHeight() - h - offsetY;
            c.drawRoundRect(left, top, left + w, top + h, h / 2f, h / 2f, backgroundPaint);
            c.drawText(text, left + w / 2f, top + h / 2f - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
        }

        @Override public void setAlpha(int alpha) {}

        @Override public void setColorFilter(ColorFilter colorFilter) {}

        @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
    };

    public QBadgeView(Context context) {
        super(context);
        backgroundPaint.setColor(0xFFE84E40);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(px(11f, TypedValue.COMPLEX_UNIT_SP));
        padding = px(5f, TypedValue.COMPLEX_UNIT_DIP);
        offsetX = offsetY = px(1f, TypedValue.COMPLEX_UNIT_DIP);
    }

    private float px(float v, int unit) {
        return TypedValue.applyDimension(unit, v, getResources().getDisplayMetrics());
    }

    private Badge refresh() {
        if (target != null) {
            overlay.setBounds(0, 0, target.getWidth(), target.getHeight());
            target.invalidate();
        }
        return this;
    }

    @Override public Badge setBadgeText(String text) { this.text = text; return refresh(); }

    @Override public Badge setBadgeTextSize(float size, boolean isSpValue) { textPaint.setTextSize(isSpValue ? px(size, TypedValue.COMPLEX_UNIT_SP) : size); return refresh(); }

    @Override public Badge setBadgeBackgroundColor(int color) { backgroundPaint.setColor(color); return refresh(); }

    @Override public Badge setBadgeGravity(int gravity) { this.gravity = gravity; return refresh(); }

    @Override public Badge setBadgePadding(float padding, boolean isDpValue) { this.padding = isDpValue ? px(padding, TypedValue.COMPLEX_UNIT_DIP) : padding; return refresh(); }

    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        this.offsetX = isDpValue ? px(offsetX, TypedValue.COMPLEX_UNIT_DIP) : offsetX;
        this.offsetY = isDpValue ? px(offsetY, TypedValue.COMPLEX_UNIT_DIP) : offsetY;
        return refresh();
    }

    /**
     * The flag is stored but draw never reads it, so no shadow is drawn either way, while the
     * library's badge draws one when it is on.
     */
    @Override public Badge setShowShadow(boolean showShadow) { this.showShadow = showShadow; return refresh(); }

    /**
     * The listener is kept but never called, since this badge takes no touches and can't be
     * dragged, unlike the library's, which reports drag states as the badge is pulled off.
     */
    @Override public Badge setOnDragStateChangedListener(OnDragStateChangedListener l) { dragListener = l; return this; }

    @Override
    public Badge bindTarget(View view) {
        if (target != null) target.getOverlay().remove(overlay);
        target = view;
        if (view != null) {
            view.getOverlay().add(overlay);
            view.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> refresh());
        }
        return refresh();
    }

    @Override
    public void hide(boolean animate) {
        text = null;
        refresh();
    }
}
