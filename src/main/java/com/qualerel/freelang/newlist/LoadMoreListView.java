package com.qualerel.freelang.newlist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that asks its listener for more rows when the user scrolls to the last row. It asks
 * once, and again only after onLoadMoreComplete(); a new adapter starts afresh.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnLoadMoreListener onLoadMoreListener;
	private boolean isLoadingMore;
	private int scrollState = SCROLL_STATE_IDLE;

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		this.onLoadMoreListener = onLoadMoreListener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		isLoadingMore = false;
		super.setAdapter(adapter);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}

	/**
	 * Only a scroll by the user counts, so a short list that fits the screen does not keep
	 * loading.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		boolean lastRowVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
		if (onLoadMoreListener != null && lastRowVisible && !isLoadingMore && scrollState != SCROLL_STATE_IDLE) {
			isLoadingMore = true;
			onLoadMoreListener.onLoadMore();
		}
	}

	public void onLoadMoreComplete() {
		isLoadingMore = false;
	}
}
