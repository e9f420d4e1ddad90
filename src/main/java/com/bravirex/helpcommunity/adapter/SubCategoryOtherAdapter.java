/*
 * Binds a list of HomeItem entries to rows that show a category label and a remote icon, and
 * reuses row views through a Holder stored as the row's tag. getView fills each row. The listener
 * given to setListener is read only when a row container is clicked, and it receives the row
 * position recorded in that Holder. An item whose label matches one fixed string gets the
 * pic_add_other placeholder, and every other item gets pic_18_bang.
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
import com.bravirex.helpcommunity.model.HomeItem;
import com.loopj.android.image.SmartImageTask;
import com.loopj.android.image.SmartImageView;

import java.util.List;

public class SubCategoryOtherAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private List<HomeItem> lists;
	private Context context;
	private ParentCategoryAdapterListener l;

	private int positionSelected;

	public SubCategoryOtherAdapter(Context c, List<HomeItem> datas) {
		this.lists = datas;
		inflater = LayoutInflater.from(c);
		context = c;
	}

	public void setListener(ParentCategoryAdapterListener l) {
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
			try {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_second_class_item, null, false);
				holder = new Holder();
				holder.categoryText = (TextView) convertView
						.findViewById(R.id.subcategory_text);
				holder.icon = (SmartImageView) convertView
						.findViewById(R.id.subcategory_image);
				holder.container = (RelativeLayout) convertView
						.findViewById(R.id.subcategory_container);

				convertView.setTag(holder);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			holder = (Holder) convertView.getTag();
		}

		// The index is rewritten on every bind because a recycled row may have shown a different
		// position before, and clicks report this stored value rather than the position at
		// inflation time.
		holder.index = position;
		holder.categoryText.setText(lists.get(position).getCategoryText());

		// Null is checked before equals, so an item with no label text falls to the default
		// placeholder branch instead of throwing.
		if (lists.get(position).getCategoryText() != null
				&& lists.get(position).getCategoryText().equals("自定义技能")) {
			// The drawable argument is the fallback image SmartImageView shows if the URL cannot
			// be loaded, and the completion callback does nothing.
			holder.icon.setImageUrl(lists.get(position).getCategoryImg(),
					R.drawable.pic_add_other, new SmartImageTask.OnCompleteListener() {
						@Override
						public void onComplete() {
						}
					});
		} else {
			holder.icon.setImageUrl(lists.get(position).getCategoryImg(),
					R.drawable.pic_18_bang, new SmartImageTask.OnCompleteListener() {
						@Override
						public void onComplete() {
						}
					});
		}

		// Each bind attaches a fresh listener that replaces the previous one. Field l is read at
		// click time, so a listener set after the list is shown still receives clicks.
		holder.container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Holder h = (Holder) v.getTag();
				if (l != null) {
					l.onItemClick(h.index);
				}
			}
		});

		return convertView;
	}

	private class Holder {
		public int index;
		public TextView categoryText;
		public SmartImageView icon;
		public RelativeLayout container;
	}

	public interface ParentCategoryAdapterListener {
		public void onItemClick(int index);
	}
}
