/*
 * PagerAdapter over a fixed list of ready-made views: each page's key object is the view itself,
 * which is added to the pager when instantiated and removed when destroyed.
 */
package com.priteno.oc.register.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * <p>Description: [ViewPager适配器: 每一页是给定列表中的一个View] </p>
 */
public class RegisterPageAdapter extends PagerAdapter {

	private List<View> pageViews;

	public RegisterPageAdapter(List<View> pageViews) {
		this.pageViews = pageViews;
	}

	@Override
	public int getCount() {
		// A null list counts as zero pages.
		return pageViews != null ? pageViews.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This works because instantiateItem returns the view itself as the key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = pageViews.get(position);
		// A view can have only one parent, so destroyItem must remove it before it can be added
		// again.
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
