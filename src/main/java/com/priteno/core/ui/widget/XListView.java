/*
 * Drives a pull-down header and a load-more footer from onTouchEvent. Dragging down while the list
 * is at its top grows the header's inner container. Releasing past pullDistance sets
 * pullRefreshing, holds the header open and calls onRefresh. Dragging up at the last row adds up
 * pullUpDistance, and releasing past pullDistance, or tapping the footer, goes through
 * startLoadMore. The two busy flags block repeat callbacks until the caller calls stopRefresh or
 * stopLoadMore.
 */
package com.priteno.core.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * <p>Description: [下拉刷新、上拉加载更多的ListView] </p>
 * 在列表顶部下拉并松开时调用 onRefresh, 在底部上拉并松开或点击"查看更多"时调用 onLoadMore;
 * 调用方在数据返回后用 stopRefresh / stopLoadMore 复位。
 */
public class XListView extends ListView {

	/**
	 * Damping factor: finger travel is divided by it, so a 90 px drag moves the header or the
	 * pull-up count by 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	/**
	 * The one threshold for both release-to-refresh and release-to-load, in dp until
	 * initWithContext converts it.
	 */
	private static final int PULL_DISTANCE_DP = 60;

	private IXListViewListener mListViewListener;
	private LinearLayout headerView;
	private LinearLayout headerContent;
	private TextView headerHintTxt;
	private TextView headerTimeTxt;
	private TextView footerView;
	private boolean enablePullRefresh = true;
	private boolean enablePullLoad = true;
	/**
	 * Set when a callback fires and cleared only by stopRefresh or stopLoadMore; while set, the
	 * same callback cannot fire again.
	 */
	private boolean pullRefreshing = false;
	private boolean pullLoading = false;
	/**
	 * Keeps the footer from being added twice when setAdapter is called more than once.
	 */
	private boolean footerAdded = false;
	private int pullDistance;
	/**
	 * -1 means no gesture baseline; it is reset on every release so the next gesture starts from
	 * its own first position.
	 */
	private float lastY = -1;
	/**
	 * Upward travel past the last row for the current gesture, in damped pixels, and always
	 * non-negative.
	 */
	private float pullUpDistance = 0;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		// For example, 60 dp at density 2 is 120 px.
		pullDistance = (int) (PULL_DISTANCE_DP * context.getResources().getDisplayMetrics().density);
		// ListView 把高度为 0 的行按内容高度测量, 所以头部内容放在容器里, 由容器内的高度控制展开
		headerContent = new LinearLayout(context);
		headerContent.setOrientation(LinearLayout.VERTICAL);
		headerContent.setGravity(Gravity.CENTER);
		headerHintTxt = new TextView(context);
		headerHintTxt.setText("下拉刷新");
		headerContent.addView(headerHintTxt);
		headerTimeTxt = new TextView(context);
		headerContent.addView(headerTimeTxt);
		headerView = new LinearLayout(context);
		headerView.addView(headerContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// Added as a header that cannot be selected and carries no data item.
		addHeaderView(headerView, null, false);

		footerView = new TextView(context);
		footerView.setGravity(Gravity.CENTER);
		// The vertical padding is a quarter of pullDistance, e.g. 30 px when it is 120 px.
		footerView.setPadding(0, pullDistance / 4, 0, pullDistance / 4);
		footerView.setText("查看更多");
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap skips the pull threshold but still has to pass the guards in
				// startLoadMore.
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部"查看更多"只添加一次
		if (!footerAdded) {
			footerAdded = true;
			// The footer goes in before super.setAdapter, which older ListView versions require.
			addFooterView(footerView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
		// Only the hint is hidden; onTouchEvent checks the flag and no longer opens the header.
		headerHintTxt.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		// GONE frees the footer's space; startLoadMore checks the same flag, so taps and pull-ups
		// then do nothing.
		footerView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/** 顶部显示的上次刷新时间 */
	public void setRefreshTime(String time) {
		headerTimeTxt.setText("最后更新: " + time);
	}

	/**
	 * May be called when no refresh is running: it then only resets the hint and collapses the
	 * header.
	 */
	public void stopRefresh() {
		if (pullRefreshing) {
			pullRefreshing = false;
		}
		headerHintTxt.setText("下拉刷新");
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		if (pullLoading) {
			pullLoading = false;
		}
		// Only the text is reset; the footer's visibility is left alone.
		footerView.setText("查看更多");
	}

	private int getHeaderHeight() {
		// Reads the layout height that setHeaderHeight writes, not a measured height.
		return headerContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
		// Clamped at 0 so that dragging back past the start cannot give a negative height.
		lp.height = Math.max(0, height);
		headerContent.setLayoutParams(lp);
	}

	/** 列表在顶部: 收起(高度 0)的头部可能未被布局, 这时第一行就在列表顶边 */
	private boolean isAtTop() {
		// The padding test means a list scrolled even one pixel into its first data row is not
		// counted as at the top.
		return getFirstVisiblePosition() == 0 || (getFirstVisiblePosition() == getHeaderViewsCount()
				&& getChildCount() > 0 && getChildAt(0).getTop() >= getPaddingTop());
	}

	private void startLoadMore() {
		// Ignored unless loading is enabled, idle and a listener is set.
		if (enablePullLoad && !pullLoading && mListViewListener != null) {
			pullLoading = true;
			footerView.setText("正在加载...");
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A raw screen coordinate; each move measures its delta against the previous one.
			lastY = ev.getRawY();
			pullUpDistance = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// If no down was recorded, this move only sets the baseline and gives a delta of 0.
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// An open header follows moves in both directions, so dragging back up shrinks it; a
			// closed header opens only on a downward move. For example, a 100 px header with the
			// finger 18 px lower becomes 110 px.
			if (enablePullRefresh && !pullRefreshing && isAtTop()
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// 下拉: 头部随手指展开
				setHeaderHeight((int) (getHeaderHeight() + deltaY / OFFSET_RADIO));
				// The hint flips once the header is taller than the release threshold.
				headerHintTxt.setText(getHeaderHeight() > pullDistance ? "松开刷新数据" : "下拉刷新");
			} else if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				// 上拉: 到达底部后继续向上
				pullUpDistance -= deltaY / OFFSET_RADIO;
			}
			// Pull-up is counted above only while the last row is visible and the finger moves up;
			// deltaY is negative there, so -36 px adds 20.
			break;
		// Any action other than down and move ends the gesture.
		default:
			lastY = -1;
			// A header past the threshold, with a listener set, starts a refresh and snaps to
			// exactly pullDistance while it runs.
			if (enablePullRefresh && !pullRefreshing && getHeaderHeight() > pullDistance && mListViewListener != null) {
				pullRefreshing = true;
				headerHintTxt.setText("正在加载...");
				setHeaderHeight(pullDistance);
				mListViewListener.onRefresh();
			} else if (!pullRefreshing) {
				// When no refresh runs, the header always collapses on release; during a refresh
				// it stays open until stopRefresh.
				setHeaderHeight(0);
			}
			// Checked separately from the refresh branch; startLoadMore still applies its own
			// guards.
			if (pullUpDistance > pullDistance) {
				startLoadMore();
			}
			pullUpDistance = 0;
			break;
		}
		// The event is always passed on, so normal scrolling and item clicks keep working.
		return super.onTouchEvent(ev);
	}

	/**
	 * 刷新与加载更多的回调
	 */
	public interface IXListViewListener {
		/**
		 * Fired from a touch release, on the UI thread, at most once until stopRefresh is called.
		 */
		void onRefresh();

		/**
		 * Fired from a pull-up release or a footer tap, at most once until stopLoadMore is called.
		 */
		void onLoadMore();
	}
}
