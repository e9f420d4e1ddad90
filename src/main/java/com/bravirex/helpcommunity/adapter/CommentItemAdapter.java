/*
 * Binds a list of CommentItem to rows showing nickname, time, rating and text, and reuses row
 * views through a Holder kept in each row's tag. Each bind records the row's position in the
 * holder. The click listener reads that position back from the clicked view's tag and reports the
 * list and position to the optional CommentItemAdapterListener.
 */
package com.bravirex.helpcommunity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.model.CommentItem;

import java.util.List;

/**
 * 评价列表：评价者、时间、星级（半星为单位）和内容
 */
public class CommentItemAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private List<CommentItem> lists;
	/**
	 * Optional; clicks are ignored while it is null.
	 */
	private CommentItemAdapterListener listener;

	public interface CommentItemAdapterListener {
		public void onItemClick(List<CommentItem> datas, int position);
	}

	public CommentItemAdapter(Context context, List<CommentItem> datas) {
		lists = datas;
		inflater = LayoutInflater.from(context);
	}

	public void setListener(CommentItemAdapterListener listener) {
		this.listener = listener;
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
		Holder holder;
		// A new row is inflated and its child views are looked up only once; recycled rows reuse
		// the stored Holder.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_comment_item, null);
			holder = new Holder();
			holder.container = (RelativeLayout) convertView.findViewById(R.id.container);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.point = (RatingBar) convertView.findViewById(R.id.point);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// container是根布局，它的tag就是holder
		holder.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the position from the holder at click time instead of capturing the
				// position argument from bind time.
				Holder h = (Holder) v.getTag();
				if (listener != null)
					listener.onItemClick(lists, h.position);
			}
		});

		CommentItem item = lists.get(position);
		holder.name.setText(item.getNickName());
		holder.time.setText(item.getTime());
		holder.point.setProgress(item.getPoint());
		holder.text.setText(item.getText());

		// Must be set on every bind. A recycled row keeps the holder of the position it showed
		// before, so without this a click would report the old position.
		holder.position = position;
		return convertView;
	}

	private class Holder {
		public RelativeLayout container;
		public TextView name;
		public TextView time;
		public RatingBar point;
		public TextView text;
		public int position;
	}
}
