/*
 * Draws a blue filled rectangle over the middle third of the view through an emboss mask filter.
 * initPaint builds the filter from the fields. Each setter rebuilds the filter when a lighting
 * value changes, then requests a redraw.
 */
package com.lorbefen.android.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class DrawView extends View {

    private Paint paint;
    private Rect bounds = new Rect();
    /**
     * Direction of the light source as x, y, z, passed to EmbossMaskFilter.
     */
    private float[] embossDirection = new float[]{2f, 5f, 5f};
    private float ambientLight = 0.5f;
    private float specularHighlight = 8f;
    private float blurRadius = 15f;
    private EmbossMaskFilter emboss;

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        // The view draws through a software layer, so the mask filter is applied by the software
        // renderer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        emboss = new EmbossMaskFilter(embossDirection, ambientLight, specularHighlight, blurRadius);
        paint = new Paint();
        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setDither(true);

        paint.setMaskFilter(emboss);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //Draw the embossed rectangle in the middle of the view
        bounds.left = getWidth() / 3;
        // Right and bottom are twice the left and top offsets, so a 300 by 600 view gets a
        // rectangle spanning 100..200 across and 200..400 down. Integer division drops the
        // remainder, so a width of 301 still gives 100..200.
        bounds.right = bounds.left * 2;

        bounds.top = getHeight() / 3;
        bounds.bottom = bounds.top * 2;

        canvas.drawRect(bounds, paint);
    }


    public void setAmbientLight(float ambientLight) {
        // The value is clamped to 0..1 before use, so 1.4 is stored as 1.
        if (ambientLight > 1) {
            ambientLight = 1;
        } else if (ambientLight < 0) {
            ambientLight = 0;
        }

        this.ambientLight = ambientLight;

        // EmbossMaskFilter takes its parameters only at construction, so each setter builds a new
        // filter and sets it on the paint.
        emboss = new EmbossMaskFilter(embossDirection, ambientLight, specularHighlight, blurRadius);
        paint.setMaskFilter(emboss);
        invalidate();
    }

    /**
     * Unlike setAmbientLight, this setter enforces no range.
     */
    public void setBlurRadius(float blurRadius) {
        this.blurRadius = blurRadius;
        emboss = new EmbossMaskFilter(embossDirection, ambientLight, specularHighlight, this.blurRadius);
        paint.setMaskFilter(emboss);
        invalidate();
    }

    public void setSpecularHighlight(float specularHighlight) {
        this.specularHighlight = specularHighlight;
        emboss = new EmbossMaskFilter(embossDirection, ambientLight, this.specularHighlight, blurRadius);
        paint.setMaskFilter(emboss);
        invalidate();
    }
}
