/*
 * Lists districts for selection, with row 0 fixed as the no-restriction choice. Every other row
 * shows its model text and a more arrow. Rows are reused through a Holder in the view tag, and
 * taps and long presses reach an optional DistrictItemAdapterListener as the row position.
 */
package com.bravirex.helpcommunity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.user.model.DistrictModel;

import java.util.List;

public class DistrictItemAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private List<DistrictModel> lists;
	private DistrictItemAdapterListener listener;
	public DistrictItemAdapter(Context context, List<DistrictModel> datas) {
		lists = datas;
		inflater = LayoutInflater.from(context);
	}

	public void setListener(DistrictItemAdapterListener listener) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Fetched even for row 0, so the list needs an entry at index 0 whose text is never shown.
		final DistrictModel model = lists.get(position);
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_district_item, null);
			holder = new Holder();
			holder.text = (TextView) convertView
					.findViewById(R.id.district_text);
			holder.imgMore = (ImageView) convertView
					.findViewById(R.id.img_more);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.position = position;
		// the first row stands for "no restriction"
		if (holder.position == 0) {
			// Row 0 hides the more arrow, and all other rows show it.
			holder.text.setText("不限");
			holder.imgMore.setVisibility(View.GONE);
		} else {
			holder.text.setText(model.text);
			holder.imgMore.setVisibility(View.VISIBLE);
		}
		// Reads the position from the Holder rather than the captured argument; both agree because
		// the Holder is updated just above.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Holder h = (Holder) v.getTag();
				if (listener != null)
					listener.onItemClick(h.position);

			}
		});

		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {

				Holder h = (Holder) v.getTag();
				if (listener != null)
					listener.onItemLongClick(h.position);
				// False leaves the long press unconsumed.
				return false;
			}
		});
		return convertView;
	}

	public interface DistrictItemAdapterListener {
		public void onItemClick(int position);

		public void onItemLongClick(int position);
	}

	private class Holder {
		public TextView text;
		public ImageView imgMore;

		public int position;
	}
}
