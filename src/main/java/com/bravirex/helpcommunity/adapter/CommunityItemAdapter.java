/*
 * Lists communities by name and shows a check mark on the one whose uid matches
 * communityUidSelected. Rows are reused through a Holder in the view tag. Taps and long presses
 * reach an optional CommunityItemAdapterListener as the row position.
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
import com.bravirex.helpcommunity.user.model.CommunityModel;

import java.util.List;

public class CommunityItemAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private List<CommunityModel> lists;
	private CommunityItemAdapterListener listener;
	/**
	 * Starts empty, so no row is marked until a uid is set; a null selection also marks none.
	 */
	private String communityUidSelected="";
	public CommunityItemAdapter(Context context, List<CommunityModel> datas) {
		lists = datas;
		inflater = LayoutInflater.from(context);
	}

	public void setListener(CommunityItemAdapterListener listener) {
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
		final CommunityModel model = lists.get(position);
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_community_item, null);
			holder = new Holder();
			holder.text = (TextView) convertView
					.findViewById(R.id.communicate_text);
			holder.imgChoose = (ImageView) convertView
					.findViewById(R.id.img_choose);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.text.setText(model.name);
		holder.position = position;
		// Checked against model.uid on every bind, so a new selection shows only when rows are
		// bound again, for example after notifyDataSetChanged.
		if (getCommunityUidSelected() != null && getCommunityUidSelected().equals(model.uid)) {
			holder.imgChoose.setVisibility(View.VISIBLE);
		} else {
			holder.imgChoose.setVisibility(View.GONE);
		}
		// Listeners are reattached on every bind and read the position from the Holder, so a
		// recycled row reports its current index.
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
				// Returning false does not consume the long press.
				return false;
			}
		});
		return convertView;
	}
	

	public String getCommunityUidSelected() {
		return communityUidSelected;
	}

	/**
	 * Only stores the uid; rows already on screen keep their mark until they are bound again.
	 */
	public void setCommunityUidSelected(String communityUidSelected) {
		this.communityUidSelected = communityUidSelected;
	}

	public interface CommunityItemAdapterListener {
		public void onItemClick(int position);

		public void onItemLongClick(int position);
	}

	private class Holder {
		public TextView text;
		public ImageView imgChoose;
		public int position;
	}
}
