/*
 * Popup list over a NormalSpinerAdapter. refreshData fills it with strings and a selected index,
 * and its width and height wrap the content. A tap dismisses the popup, marks the tapped row
 * selected in the adapter and passes its position to the optional listener.
 */
package com.bravirex.helpcommunity.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.adapter.AbstractSpinerAdapter;
import com.bravirex.helpcommunity.adapter.NormalSpinerAdapter;

import java.util.List;

/**
 * 下拉选择框：在锚点控件下方弹出文字列表，选中一项后关闭并通知监听者
 */
public class SpinerPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {
	private NormalSpinerAdapter mAdapter;
	private AbstractSpinerAdapter.IOnItemSelectListener mItemSelectListener;

	public SpinerPopWindow(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.spiner_window_layout, null);
		setContentView(view);
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		// Focusable so the popup takes key events such as Back and closes on them.
		setFocusable(true);
		// 有背景时点击窗口外部才会关闭
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		ListView listView = (ListView) view.findViewById(R.id.listview);
		mAdapter = new NormalSpinerAdapter(context);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
	}

	/**
	 * The listener may stay null; onItemClick then only dismisses the popup and marks the row.
	 */
	public void setItemListener(AbstractSpinerAdapter.IOnItemSelectListener listener) {
		mItemSelectListener = listener;
	}

	public void refreshData(List<String> list, int selIndex) {
		mAdapter.refreshData(list, selIndex);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// The popup is closed before the listener runs, so the listener finds it dismissed. The
		// selection is kept in the adapter for the next showing.
		dismiss();
		mAdapter.setSelectItem(pos);
		if (mItemSelectListener != null) {
			mItemSelectListener.onItemClick(pos);
		}
	}
}
