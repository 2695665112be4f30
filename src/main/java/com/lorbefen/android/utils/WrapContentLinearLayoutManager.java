/*
 * A LinearLayoutManager that catches any IndexOutOfBoundsException thrown while it lays out
 * children.
 */
package com.lorbefen.android.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class WrapContentLinearLayoutManager extends LinearLayoutManager {

  public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
    super(context, orientation, reverseLayout);
  }

  public WrapContentLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override
  public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
    try {
      super.onLayoutChildren(recycler, state);
    } catch (IndexOutOfBoundsException e) {
      // The exception is not rethrown; a fixed message goes to LogUtils.INSTANCE.log, and that
      // layout pass ends wherever the exception stopped it.
      LogUtils.INSTANCE.log("ლ(｀ー´ლ) meet a IOOBE in RecyclerView");
    }
  }
}
