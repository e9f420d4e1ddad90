/*
 * Binds a list of IncomeItem to rows showing amount, order number and time, and reuses inflated
 * rows through a Holder stored in each row's tag. Rows have no click handling.
 */
package com.bravirex.helpcommunity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.model.IncomeItem;

import java.util.List;

/**
 * 收入记录列表：金额、订单流水号和时间
 */
public class IncomeAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private List<IncomeItem> lists;

	public IncomeAdapter(Context context, List<IncomeItem> datas) {
		lists = datas;
		inflater = LayoutInflater.from(context);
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
		// Only new rows inflate a layout and look up their views; recycled rows take the Holder
		// back from getTag().
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_income_item, null);
			holder = new Holder();
			holder.cash = (TextView) convertView.findViewById(R.id.cash);
			holder.orderId = (TextView) convertView.findViewById(R.id.order_id);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		IncomeItem item = lists.get(position);
		// Always prefixed with a plus sign and shown with two decimals: a cash of 12.5 shows
		// "+12.50元", and 3 shows "+3.00元".
		holder.cash.setText(String.format("+%.2f元", item.getCash()));
		holder.orderId.setText("订单号：" + item.getOrderId());
		holder.time.setText(item.getTime());
		return convertView;
	}

	private class Holder {
		public TextView cash;
		public TextView orderId;
		public TextView time;
	}
}
