/*
 * Callbacks for a scrolling view: one receives the view with its new and old offsets, the other a
 * motion event.
 */
package com.priteno.core.interfaces;

import android.view.MotionEvent;
import android.view.View;

public interface ScrollViewListener {
	
	public void onScrollChanged(View scrollView, int l, int t, int oldl, int oldt);
	public void onScroll(MotionEvent ev);
	
}
