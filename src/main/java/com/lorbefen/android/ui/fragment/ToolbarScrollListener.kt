/*
 * On every scroll change, marks the toolbar container selected while the scroll view can still
 * scroll upward, meaning it is not at its top.
 */
package com.lorbefen.android.ui.fragment

import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lorbefen.android.R

class ToolbarScrollListener(val rootView: View): View.OnScrollChangeListener {
  override  fun onScrollChange(v: View, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
    rootView.run {
      // The scroll view is looked up from rootView on each call, not taken from v.
      findViewById<ConstraintLayout>(R.id.toolBar_container).isSelected = findViewById<ScrollView>(R.id.scrollView).canScrollVertically(-1)
    }
  }
}
