/*
 * Turns a list of SysNotifyItem records into notification rows that show a head image, text and
 * time, and caches child views in a Holder kept as the row's tag. Each bind records the row
 * position in the Holder. It also attaches a click handler to the row container, which passes the
 * whole backing list and that position to the listener if one is set.
 */
package com.bravirex.helpcommunity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.model.SysNotifyItem;
import com.bravirex.helpcommunity.view.Circle;

import java.util.List;

public class SysNotifyItemAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private List<SysNotifyItem> lists;
	private SysNotifyItemAdapterListener l;

	public SysNotifyItemAdapter(Context c, List<SysNotifyItem> datas) {
		this.lists = datas;
		inflater = LayoutInflater.from(c);
	}

	public void setListener(SysNotifyItemAdapterListener l) {
		this.l = l;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_notify_item, null);
			holder = new Holder();
			holder.container = (RelativeLayout) convertView.findViewById(R.id.container);
			holder.content = (TextView) convertView.findViewById(R.id.notify_content);
			holder.time = (TextView) convertView.findViewById(R.id.notify_date);
			holder.head = (Circle) convertView.findViewById(R.id.notify_head);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// The listener field is read when the click happens, so a listener registered later still
		// applies. Passing the full list lets the receiver look up the clicked item itself.
		holder.container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Holder h = (Holder) v.getTag();
				if (l != null) {
					l.onItemClick(lists, h.position);
				}
			}
		});

		holder.head.setImageResource(lists.get(position).getHeadImgId());
		holder.content.setText(lists.get(position).getText());
		holder.time.setText(lists.get(position).getTime());

		// This is set on every bind, recycled rows included, so the click handler reads the
		// current position and not one left over from an earlier row.
		holder.position = position;
		return convertView;
	}

	private class Holder {
		public TextView content;
		public TextView time;
		public Circle head;
		public int position;
		public RelativeLayout container;// 根容器 点击返回
	}

	public interface SysNotifyItemAdapterListener {
		public void onItemClick(List<SysNotifyItem> lists, int position);
	}
}
