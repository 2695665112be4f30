// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart v3, not served by the registries here):
// charts keep the data, axes, formatters and limit lines they are given and draw them plainly.
package com.github.mikephil.charting.buffer;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/** Four values per bar (left, top, right, bottom) in value space; one bar per stack value. */
public class BarBuffer {
    public final float[] buffer;
    protected int index;
    protected float phaseX = 1f;
    protected float phaseY = 1f;
    protected int mDataSetIndex;
    protected boolean mInverted;
    protected float mBarWidth = 1f;
    protected final boolean horizontal;

    public BarBuffer(int size, int dataSetCount, boolean containsStacks) { this(size, dataSetCount, containsStacks, false); }

    public BarBuffer(int size, int dataSetCount, boolean containsStacks, boolean horizontal) {
        buffer = new float[size];
        this.horizontal = horizontal;
    }

    public void setPhases(float phaseX, float phaseY) { this.phaseX = phaseX; this.phaseY = phaseY; }

    public void setDataSet(int index) { mDataSetIndex = index; }

    /**
     * The flag is stored but addBar never reads it, while MPAndroidChart's BarBuffer swaps a bar's
     * top and bottom when it is set.
     */
    public void setInverted(boolean inverted) { mInverted = inverted; }

    public void setBarWidth(float barWidth) { mBarWidth = barWidth; }

    public int size() { return index; }

    public void reset() { index = 0; }

    private void addBar(float x, float from, float to) {
        if (index + 4 > buffer.length) return;
        float half = mBarWidth / 2f;
        float a = from * phaseY, b = to * phaseY;
        if (horizontal) {
            buffer[index++] = x - half; buffer[index++] = Math.min(a, b);
            buffer[index++] = x + half; buffer[index++] = Math.max(a, b);
        } else {
            buffer[index++] = x - half; buffer[index++] = Math.max(a, b);
            buffer[index++] = x + half; buffer[index++] = Math.min(a, b);
        }
    }

    public void feed(IBarDataSet data) {
        reset();
        float size = data.getEntryCount() * phaseX;
        for (int i = 0; i < size; i++) {
            BarEntry e = data.getEntryForIndex(i);
            if (e == null) continue;
            float[] vals = e.getYVals();
            if (vals == null) {
                addBar(e.getX(), 0f, e.getY());
            } else {
                float pos = 0f;
                // Stack values here run on from one sum whatever their sign, while MPAndroidChart
                // stacks negative values downward apart from the positive ones.
                for (float v : vals) {
                    addBar(e.getX(), pos, pos + v);
                    pos += v;
                }
            }
        }
    }
}
