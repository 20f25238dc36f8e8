/*
 * Empty fragment base for list pages; it adds no behaviour to Fragment.
 */
package com.priteno.core.ui.widget;

import android.support.v4.app.Fragment;

/**
 * <p>Description: [列表页面Fragment的基类] </p>
 */
public class BaseListFragment extends Fragment {

	public BaseListFragment() {
		super();
	}
}
