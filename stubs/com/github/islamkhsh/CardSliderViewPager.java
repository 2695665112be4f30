// Stand-in for CardSlider (com.github.islamkhsh:cardslider, not served by the registries here): pages of
// cards that slide by themselves, with the neighbours peeking in at the sides.
package com.github.islamkhsh;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

public class CardSliderViewPager extends FrameLayout {
    private final ViewPager2 pager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int autoSlideSeconds = -1;
    private float otherPagesWidth;
    private float pageMargin;
    private float baseShadow;
    private float minShadow;
    private final Runnable slide = new Runnable() {
        @Override
        public void run() {
            RecyclerView.Adapter<?> a = pager.getAdapter();
            if (a != null && a.getItemCount() > 1) pager.setCurrentItem((pager.getCurrentItem() + 1) % a.getItemCount(), true);
            schedule();
        }
    };

    public CardSliderViewPager(Context context) { this(context, null); }

    public CardSliderViewPager(Context context, AttributeSet attrs) {
        // Unlike the library, which reads its card slider attributes (page width, margin, shadows,
        // auto-slide time) from XML, this stub passes attrs only to FrameLayout, so those values
        // come from the setters alone.
        super(context, attrs);
        pager = new ViewPager2(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.setOffscreenPageLimit(1);
        // Side pages are only shifted and raised here; the library also shrinks and fades them.
        pager.setPageTransformer((page, position) -> {
            float offset = position * -(2 * otherPagesWidth + pageMargin);
            page.setTranslationX(offset);
            page.setElevation(Math.max(minShadow, baseShadow * (1 - Math.abs(position))));
        });
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) { pager.setAdapter(adapter); }

    public RecyclerView.Adapter<?> getAdapter() { return pager.getAdapter(); }

    public int getCurrentItem() { return pager.getCurrentItem(); }

    public void setCurrentItem(int item) { pager.setCurrentItem(item); }

    /** Seconds between automatic slides; -1 stops them. */
    public void setAutoSlideTime(int seconds) {
        autoSlideSeconds = seconds;
        schedule();
    }

    private void schedule() {
        handler.removeCallbacks(slide);
        if (autoSlideSeconds > 0 && isAttachedToWindow()) handler.postDelayed(slide, autoSlideSeconds * 1000L);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(slide);
        super.onDetachedFromWindow();
    }

    public void setOtherPagesWidth(float width) {
        otherPagesWidth = width;
        View child = pager.getChildAt(0);
        if (child instanceof RecyclerView) {
            int pad = (int) (width + pageMargin);
            child.setPadding(pad, 0, pad, 0);
            ((RecyclerView) child).setClipToPadding(false);
        }
    }

    public void setOtherPagesWidth(int width) { setOtherPagesWidth((float) width); }

    public void setSliderPageMargin(float margin) {
        pageMargin = margin;
        setOtherPagesWidth(otherPagesWidth);
    }

    public void setSliderPageMargin(int margin) { setSliderPageMargin((float) margin); }

    public void setBaseShadow(float shadow) { baseShadow = shadow; }

    public void setMinShadow(float shadow) { minShadow = shadow; }
}
