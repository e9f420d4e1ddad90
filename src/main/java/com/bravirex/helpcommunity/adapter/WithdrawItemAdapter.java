/*
 * Binds a list of WithdrawItem to rows showing the amount as a deduction and the time, and reuses
 * rows through a Holder. Each bind stores the row's position in its holder. A click reads that
 * position back and passes the list and the position to the optional WithdrawItemAdapterListener.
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
import com.bravirex.helpcommunity.model.WithdrawItem;

import java.util.List;

/**
 * 提现记录列表：金额和时间
 */
public class WithdrawItemAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private List<WithdrawItem> lists;
	/**
	 * While this is null, clicks do nothing.
	 */
	private WithdrawItemAdapterListener listener;

	public interface WithdrawItemAdapterListener {
		public void onItemClick(List<WithdrawItem> datas, int position);
	}

	public WithdrawItemAdapter(Context context, List<WithdrawItem> datas) {
		lists = datas;
		inflater = LayoutInflater.from(context);
	}

	public void setListener(WithdrawItemAdapterListener listener) {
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_withdraw_item, null);
			holder = new Holder();
			holder.container = (RelativeLayout) convertView.findViewById(R.id.container);
			holder.cash = (TextView) convertView.findViewById(R.id.cash);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// container是根布局，它的tag就是holder
		holder.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is taken from the holder when the row is clicked, so it follows
				// whichever item the row shows at that moment.
				Holder h = (Holder) v.getTag();
				if (listener != null)
					listener.onItemClick(lists, h.position);
			}
		});

		WithdrawItem item = lists.get(position);
		// Minus sign and two decimals: 30 shows "-30.00元", and 0.5 shows "-0.50元".
		holder.cash.setText(String.format("-%.2f元", item.getCash()));
		holder.time.setText(item.getTime());

		// Updated on every bind because recycled rows carry over the holder of an earlier
		// position.
		holder.position = position;
		return convertView;
	}

	private class Holder {
		public RelativeLayout container;
		public TextView cash;
		public TextView time;
		public int position;
	}
}
