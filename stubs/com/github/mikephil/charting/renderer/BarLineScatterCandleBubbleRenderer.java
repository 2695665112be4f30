// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart v3, not served by the registries here):
// charts keep the data, axes, formatters and limit lines they are given and draw them plainly.
package com.github.mikephil.charting.renderer;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class BarLineScatterCandleBubbleRenderer extends DataRenderer {
    public BarLineScatterCandleBubbleRenderer(ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
    }

    /** Whether the entry lies within the part of the set the current X animation phase shows. */
    protected boolean isInBoundsX(Entry e, IBarLineScatterCandleBubbleDataSet set) {
        // A missing entry gives false here. In MPAndroidChart, getEntryIndex returns -1 for a
        // missing entry, and that passes the check.
        if (e == null) return false;
        int index = -1;
        for (int i = 0; i < set.getEntryCount(); i++) if (set.getEntryForIndex(i) == e) { index = i; break; }
        return index >= 0 && index < set.getEntryCount() * mAnimator.getPhaseX();
    }
}
