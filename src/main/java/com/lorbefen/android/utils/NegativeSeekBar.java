/*
 * Seek bar whose reported value runs from minValue to maxValue, negatives included. The base bar
 * runs from 0 to maxValue - minValue. The wrapper listener installed in the constructor adds
 * minValue to the progress before passing it to the caller's listener.
 */
package com.lorbefen.android.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

public class NegativeSeekBar extends AppCompatSeekBar {

    protected int minValue=0;
    protected int maxValue=0;
    protected OnSeekBarChangeListener userListener;


    public NegativeSeekBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initListener();
    }

    private void initListener() {
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                if (userListener != null) {
                    userListener.onProgressChanged(seekBar, minValue + progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (userListener != null) {
                    userListener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (userListener != null) {
                    userListener.onStopTrackingTouch(seekBar);
                }
            }
        });
    }

    @Override
    public void setMax(final int max) {
        this.maxValue = max;
        // With min -50 and max 50, the base max is 100 and position 30 is reported as -20. setMax
        // and setMin each recompute the base max, so calling them in either order gives the same
        // result.
        super.setMax(this.maxValue - this.minValue);
    }

    @Override
    public void setMin(final int min) {
        // super.setMin is not called, so the base bar keeps starting at 0.
        this.minValue = min;
        super.setMax(this.maxValue - this.minValue);
    }

    @Override
    public void setOnSeekBarChangeListener(final OnSeekBarChangeListener onSeekBarChangeListener) {
        // The caller's listener is stored rather than installed, so the wrapper stays in place and
        // keeps shifting the values.
        this.userListener = onSeekBarChangeListener;
    }
}
