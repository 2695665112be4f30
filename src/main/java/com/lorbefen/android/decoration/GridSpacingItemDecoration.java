/*
 * Sets per-item offsets from the item's column so a grid RecyclerView shows equal gaps; with
 * includeEdge the outer edges also get the full spacing, otherwise only gaps between cells do.
 * spanCount must be positive, since the column comes from a modulo by it.
 */
package com.lorbefen.android.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * this class defines a custom RecyclerView.ItemDecoration.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position

        // Items with no adapter position (-1) get zero offsets.
        if(position >= 0) {

            int column = position % spanCount; // item column

            if (includeEdge) {
                // Right of one column plus left of the next always equals spacing; spanCount 3,
                // spacing 30 gives left/right 30/10, 20/20, 10/30.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount)  spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f /spanCount ) * spacing)


                if (position < spanCount) {
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // The same example without edges gives 0/20, 10/10, 20/0.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount)  spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount)  spacing)


                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }else{
            outRect.left = 0;
            outRect.right = 0;
            outRect.top = 0;
            outRect.bottom = 0;



        }
    }
}
