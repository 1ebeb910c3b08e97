/*
 * Supplies a ListView as the content and judges edge readiness from its first and last visible
 * children. When scrolling stops at the bottom, it also asks the base class to load more.
 */
package com.veltanix.utils.pullrefresh;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载的 ListView。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		ListView listView = new ListView(context);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Checked only when scrolling stops, so it fires at most once per stop;
				// onScrolledToEnd still decides whether loading is enabled.
				if (scrollState == SCROLL_STATE_IDLE && isReadyForPullUp())
					onScrolledToEnd();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		return listView;
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView listView = getRefreshableView();
		Adapter adapter = listView.getAdapter();
		if (adapter == null || adapter.isEmpty())
			return true;
		View first = listView.getChildAt(0);
		// Item 0 must be shown with its top not under the top padding.
		return listView.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= listView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView listView = getRefreshableView();
		Adapter adapter = listView.getAdapter();
		if (adapter == null || adapter.isEmpty())
			return true;
		int lastPosition = adapter.getCount() - 1;
		View last = listView.getChildAt(listView.getChildCount() - 1);
		// The last item must be visible, with its bottom inside the bottom padding.
		return listView.getLastVisiblePosition() >= lastPosition && last != null
				&& last.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
	}
}
