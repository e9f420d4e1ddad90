/*
 * Test adapter that always reports three rows and picks a layout on each call from the static
 * ServerDetailActivity.isServer flag.
 */
package com.bravirex.helpcommunity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.activity.ServerDetailActivity;

/**
 * 测试数据适配器
 * */
public class MsgPullAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	
	public MsgPullAdapter(Context context) {
		mInflater = LayoutInflater.from(context);	
	}

	@Override
	public int getCount() {
		return 3;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		// With the flag set, a row shows a sample label numbered by position, with its TextView
		// cached in the tag; otherwise item_msgserver_listview is inflated with nothing bound.
		if (ServerDetailActivity.isServer) {
			TextView text;
			if (v == null){
				v=mInflater.inflate(R.layout.item_msg_listview, null);
				text= (TextView) v.findViewById(R.id.item_test);
				v.setTag(text);
			} else {
				text = (TextView) v.getTag();
			}
			text.setText("测试数据："+position);			
		} else {
			if (v == null){
				v=mInflater.inflate(R.layout.item_msgserver_listview, null);
			}
		}
		
		return v;
	}
}
