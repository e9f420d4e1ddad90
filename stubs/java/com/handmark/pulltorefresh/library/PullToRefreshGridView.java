// Stand-in for PullToRefreshGridView of the "Android-PullToRefresh" library
// (com.handmark.pulltorefresh.library), which no package registry serves: a PullToRefreshBase
// around a real GridView; usable from layout XML.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		return new GridView(context, attrs);
	}
}
