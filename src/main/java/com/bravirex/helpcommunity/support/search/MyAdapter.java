/*
 * List adapter that shows each string of a list in the title_tv text of a search row. refreshData
 * swaps in a new list and redraws.
 */
package com.bravirex.helpcommunity.support.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravirex.helpcommunity.R;

import java.util.List;

/**
 * 搜索建议列表：每行一个分类名称
 */
public class MyAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<String> lists;

	public MyAdapter(Context context, List<String> datas) {
		lists = datas;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list object itself. It must be non-null because getCount reads its size.
	 */
	public void refreshData(List<String> datas) {
		lists = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public String getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when the ListView offers one and inflates only otherwise. The text
		// is set in both cases.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.list_item_search, null);
		TextView title = (TextView) convertView.findViewById(R.id.title_tv);
		title.setText(lists.get(position));
		return convertView;
	}
}
