/*
 * Nested scroll view that leaves mostly horizontal gestures to its children. onInterceptTouchEvent
 * sums the absolute x and y movement since the last down event and stops intercepting once the x
 * total is larger. Otherwise it defers to NestedScrollView.
 */
package com.lorbefen.android.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.core.widget.NestedScrollView;

public class MyNestedScrollView extends NestedScrollView {

    private float xDistance=0;
    private float yDistance=0;
    private float xLast=0;
    private float yLast=0;

    public MyNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScrollConfig(context);

    }

    private void initScrollConfig(Context context) {

        //初始化
        ViewConfiguration configuration = ViewConfiguration.get(context);

        configuration.getScaledEdgeSlop();
    }



    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //监听中断事件

        final float x = ev.getX();
        final float y = ev.getY();
        // getAction keeps the pointer-index bits, so secondary-pointer actions match neither case
        // and go straight to super.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The totals restart on each down event, so they cover a single gesture.
                yDistance = xDistance = 0f;
                xLast = ev.getX();
                yLast = ev.getY();
                computeScroll();

                break;
            case MotionEvent.ACTION_MOVE:
                final float curX = ev.getX();
                final float curY = ev.getY();
                xDistance += Math.abs(curX - xLast);
                yDistance += Math.abs(curY - yLast);
                xLast = curX;
                yLast = curY;
                // For moves of (10, 3) then (5, 4), the totals are 15 and 7, so the view does not
                // intercept and the child keeps the gesture.
                if (xDistance > yDistance) {
                    return false;
                }
        }

        return super.onInterceptTouchEvent(ev);
    }

}
