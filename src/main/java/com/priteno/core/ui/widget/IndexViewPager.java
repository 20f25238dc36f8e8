/*
 * ViewPager subclass with only the two standard constructors, so it behaves like a plain ViewPager
 * and can be declared in XML layouts.
 */
package com.priteno.core.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * <p>Description: [页签切换用的ViewPager] </p>
 */
public class IndexViewPager extends ViewPager {

	public IndexViewPager(Context context) {
		super(context);
	}

	public IndexViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
