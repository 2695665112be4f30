package com.lorbefen.android.picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items. The item in the middle row is the selected one; dragging or
 * flinging moves the wheel, which then settles on the nearest item. The listener hears only about
 * selections made by the user: setting the position from code does not report it.
 */
public class PickerView extends View {

    /**
     * One row of the wheel; getText() is the label drawn for it.
     */
    public interface PickerItem {
        String getText();
    }

    /**
     * Told the item the wheel settled on after the user moved it.
     */
    public interface OnValueChangedListener<T extends PickerItem> {
        void onValueChanged(T item);
    }

    private static final int VISIBLE_ROWS = 5;

    private final List<PickerItem> items = new ArrayList<>();
    private OnValueChangedListener<PickerItem> listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OverScroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    private int textSize;
    private boolean curved = false;
    /** Offset of the wheel in pixels: row i sits in the middle when offset == i * rowHeight. */
    private float offset = 0f;
    private int selectedItemPosition = 0;
    private float lastY;
    private float downY;
    private boolean dragging = false;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.BLACK);
    }

    @SuppressWarnings("unchecked")
    public <T extends PickerItem> void setItems(List<T> items, OnValueChangedListener<T> listener) {
        this.items.clear();
        this.items.addAll(items);
        this.listener = (OnValueChangedListener<PickerItem>) listener;
        scroller.forceFinished(true);
        setSelectedItemPosition(Math.min(selectedItemPosition, Math.max(items.size() - 1, 0)));
        requestLayout();
    }

    public int getSelectedItemPosition() {
        return selectedItemPosition;
    }

    /**
     * Moves the wheel to the given row without telling the listener. A position outside the items
     * is clamped to the first or last row.
     */
    public void setSelectedItemPosition(int position) {
        int last = Math.max(items.size() - 1, 0);
        selectedItemPosition = Math.max(0, Math.min(position, last));
        scroller.forceFinished(true);
        offset = selectedItemPosition * rowHeight();
        invalidate();
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        offset = selectedItemPosition * rowHeight();
        requestLayout();
        invalidate();
    }

    public boolean isCurved() {
        return curved;
    }

    /** A curved wheel shrinks and fades the rows away from the middle, as on a drum. */
    public void setCurved(boolean curved) {
        this.curved = curved;
        invalidate();
    }

    private float rowHeight() {
        return textSize * 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wantedHeight = (int) (rowHeight() * VISIBLE_ROWS) + getPaddingTop() + getPaddingBottom();
        paint.setTextSize(textSize);
        float widest = 0f;
        for (PickerItem item : items) {
            widest = Math.max(widest, paint.measureText(item.getText()));
        }
        int wantedWidth = (int) widest + textSize * 2 + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (items.isEmpty()) return;
        float row = rowHeight();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        int middle = Math.round(offset / row);
        int half = getHeight() / (int) Math.max(row, 1f) / 2 + 1;
        for (int i = middle - half; i <= middle + half; i++) {
            if (i < 0 || i >= items.size()) continue;
            float distance = i * row - offset;
            float fraction = Math.min(Math.abs(distance) / (row * (VISIBLE_ROWS / 2f + 0.5f)), 1f);
            float size = curved ? textSize * (1f - 0.3f * fraction) : textSize;
            paint.setTextSize(size);
            paint.setAlpha((int) (255 * (1f - 0.7f * fraction)));
            paint.setFakeBoldText(i == selectedItemPosition);
            float y = centerY + distance - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(items.get(i).getText(), centerX, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || items.isEmpty()) return false;
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = event.getY();
                downY = lastY;
                dragging = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) dragging = true;
                if (dragging) {
                    moveBy(lastY - event.getY());
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    float velocity = velocityTracker.getYVelocity();
                    if (Math.abs(velocity) > minFlingVelocity) {
                        scroller.fling(0, (int) offset, 0, (int) -velocity, 0, 0, 0, (int) maxOffset());
                        postInvalidateOnAnimation();
                    } else {
                        settle();
                    }
                } else {
                    // a tap above or below the middle moves the wheel by one row that way
                    float centerY = getHeight() / 2f;
                    int step = (int) ((event.getY() - centerY) / rowHeight() + Math.signum(event.getY() - centerY) * 0.5f);
                    if (step != 0) scrollToRow(selectedItemPosition + step);
                    else if (Math.abs(offset - selectedItemPosition * rowHeight()) >= 1f) settle();
                    performClick();
                }
                recycleTracker();
                return true;
            case MotionEvent.ACTION_CANCEL:
                settle();
                recycleTracker();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void recycleTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private float maxOffset() {
        return Math.max(items.size() - 1, 0) * rowHeight();
    }

    private void moveBy(float dy) {
        offset = Math.max(0f, Math.min(offset + dy, maxOffset()));
        int nearest = Math.round(offset / rowHeight());
        if (nearest != selectedItemPosition) selectedItemPosition = nearest;
        invalidate();
    }

    private void settle() {
        scrollToRow(Math.round(offset / rowHeight()));
    }

    private void scrollToRow(int row) {
        int target = Math.max(0, Math.min(row, items.size() - 1));
        scroller.startScroll(0, (int) offset, 0, (int) (target * rowHeight() - offset), 200);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            offset = scroller.getCurrY();
            selectedItemPosition = Math.max(0, Math.min(Math.round(offset / rowHeight()), items.size() - 1));
            postInvalidateOnAnimation();
            if (scroller.isFinished()) onSettled();
        }
    }

    private void onSettled() {
        float exact = selectedItemPosition * rowHeight();
        if (Math.abs(offset - exact) >= 1f) {
            // a fling that ended between two rows snaps onto the nearest one
            settle();
            return;
        }
        offset = exact;
        dragging = false;
        if (listener != null && selectedItemPosition < items.size()) {
            listener.onValueChanged(items.get(selectedItemPosition));
        }
    }
}
