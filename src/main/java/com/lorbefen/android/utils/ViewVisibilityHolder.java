/*
 * Holds a fixed set of views and makes them all visible and redrawn on request; the activity
 * argument is not kept.
 */
package com.lorbefen.android.utils;

import android.app.Activity;
import android.view.View;

public class ViewVisibilityHolder {
	private View[] views;

	public ViewVisibilityHolder(Activity activity, View... views) {
		this.views = views;
	}

	public void showViews() {
		for (View view : this.views) {
			view.setVisibility(View.VISIBLE);
			view.invalidate();
		}
	}
}
