/*
 * Base list adapter for a dropdown that keeps a list of items and one selected index. It draws
 * each row from the item's toString() and colours the selected row red and the others in the label
 * colour. refreshData and setSelectItem both call notifyDataSetChanged, so the list redraws after
 * each change.
 */
package com.bravirex.helpcommunity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravirex.helpcommunity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉选择框（SpinerPopWindow）的列表适配器，选中的一项以红色显示
 */
public abstract class AbstractSpinerAdapter<T> extends BaseAdapter {

	public interface IOnItemSelectListener {
		public void onItemClick(int pos);
	}

	private Context mContext;
	private List<T> mObjects = new ArrayList<T>();
	/**
	 * Defaults to the first row; an index outside the list highlights no row.
	 */
	private int mSelectItem = 0;
	private LayoutInflater mInflater;

	public AbstractSpinerAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	public void refreshData(List<T> objects, int selIndex) {
		// Keeps the caller's list object itself, so later changes to that list show up on the next
		// redraw.
		mObjects = objects;
		mSelectItem = selIndex;
		notifyDataSetChanged();
	}

	public void setSelectItem(int selIndex) {
		mSelectItem = selIndex;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public Object getItem(int pos) {
		return mObjects.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.spiner_item_layout, null);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.textView);
		textView.setText(mObjects.get(pos).toString());
		textView.setTextColor(mContext.getResources().getColor(
				pos == mSelectItem ? R.color.HC_Red : R.color.HC_text_label));
		return convertView;
	}
}
