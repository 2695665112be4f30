/*
 * Turns chart axis values into text by looking each one up in an Integer-keyed label map given at
 * construction.
 */
package com.lorbefen.android.ui.activity;

import android.content.Context;

import java.util.HashMap;

public class IndexedLabelFormatter extends com.github.mikephil.charting.formatter.ValueFormatter {
    private HashMap<Integer,String> labels;

    public IndexedLabelFormatter(Context context, HashMap<Integer, String> inputHash){
        super();
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(inputHash, "inputHash");
        // The map is kept by reference, so later caller changes show in labels; context is checked
        // but not stored.
        this.labels =  inputHash;
    }
    @Override
    public String getAxisLabel(float value, com.github.mikephil.charting.components.AxisBase axis) {
        // The cast truncates toward zero, so 2.9f reads key 2; a missing key yields "null".
        return String.valueOf(labels.get((int)value));
    }
}
