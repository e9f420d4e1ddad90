// Stand-in for PullToRefreshBase of the "Android-PullToRefresh" library
// (com.handmark.pulltorefresh.library), which no package registry serves. Written from this app's
// callers: a vertical box holding a real list (getRefreshableView()) with a header line and a footer
// line; dragging down at the top calls OnRefreshListener2.onPullDownToRefresh, dragging up at the
// end or scrolling to the end calls onPullUpToRefresh; onRefreshComplete() ends the refresh.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

	public interface OnRefreshListener2<V extends AbsListView> {
		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** getLoadingLayoutProxy() 的返回值：头部的文字 */
	public class LoadingLayoutProxy {
		public void setLastUpdatedLabel(CharSequence label) {
			lastUpdatedLabel = label;
			showHeader();
		}
	}

	private final T refreshableView;
	private final TextView header, footer;
	private final LoadingLayoutProxy loadingLayoutProxy = new LoadingLayoutProxy();
	private final int pullDistance;
	private OnRefreshListener2<T> listener;
	private boolean refreshing;
	private CharSequence lastUpdatedLabel;
	private float downY;
	private boolean tracking;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		pullDistance = (int) (48 * context.getResources().getDisplayMetrics().density);
		header = createLabel(context);
		footer = createLabel(context);
		// 布局里写的列表属性（分隔线、列数等）交给里面的列表；id、边距、可见性留在外层
		refreshableView = createRefreshableView(context, attrs);
		refreshableView.setId(View.NO_ID);
		refreshableView.setPadding(0, 0, 0, 0);
		refreshableView.setVisibility(View.VISIBLE);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// 惯性滚动停在末尾时加载更多
		refreshableView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Stopping a fling at the end of the list starts a pull-up load here with no pull
				// at all, which the library does not do on scrolling alone.
				if (scrollState == SCROLL_STATE_IDLE && view.getCount() > 0 && isAtEnd())
					pullUp();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	private static TextView createLabel(Context context) {
		TextView label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		label.setPadding(0, 12, 0, 12);
		label.setVisibility(View.GONE);
		return label;
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setAdapter(ListAdapter adapter) {
		refreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
		refreshableView.setOnItemClickListener(l);
	}

	/**
	 * This stub has no mode and ignores any ptrMode attribute, so once a listener is set both
	 * pull-down and pull-up fire. The library, by default, refreshes only from the start and calls
	 * onPullUpToRefresh only when its mode allows the end too.
	 */
	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
	}

	public LoadingLayoutProxy getLoadingLayoutProxy() {
		return loadingLayoutProxy;
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(View.GONE);
		footer.setVisibility(View.GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			tracking = true;
			break;
		case MotionEvent.ACTION_UP:
			if (tracking) {
				float dy = ev.getY() - downY;
				if (dy > pullDistance && isAtTop())
					pullDown();
				else if (dy < -pullDistance && isAtEnd())
					pullUp();
			}
			tracking = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			tracking = false;
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean isAtTop() {
		T v = refreshableView;
		return v.getChildCount() == 0
				|| (v.getFirstVisiblePosition() == 0 && v.getChildAt(0).getTop() >= v.getPaddingTop());
	}

	private boolean isAtEnd() {
		T v = refreshableView;
		int n = v.getChildCount();
		return n == 0
				|| (v.getLastVisiblePosition() >= v.getCount() - 1
						&& v.getChildAt(n - 1).getBottom() <= v.getHeight() - v.getPaddingBottom());
	}

	private void showHeader() {
		header.setText(lastUpdatedLabel == null ? "正在刷新…" : "正在刷新…\n" + lastUpdatedLabel);
	}

	private void pullDown() {
		if (refreshing || listener == null)
			return;
		refreshing = true;
		showHeader();
		header.setVisibility(View.VISIBLE);
		listener.onPullDownToRefresh(this);
	}

	private void pullUp() {
		if (refreshing || listener == null)
			return;
		refreshing = true;
		footer.setText("正在加载…");
		footer.setVisibility(View.VISIBLE);
		listener.onPullUpToRefresh(this);
	}
}
