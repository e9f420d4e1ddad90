/*
 * Binds HomeItem entries to cells of an adapter view and turns taps into calls on a
 * HomeItemAdapterListener. Normal items are ordinary entries, while the add, delete and edit types
 * act as control cells. Tapping the delete or edit cell flips the shared isDeleting or isEditing
 * flag and reports the new state. getView reads both flags on every bind to show each row's delete
 * button or edit icon, so the rows must be redrawn after a toggle before the icons change. Each
 * cell also shows a category label, a SmartImageView picture and an unread-count badge.
 */
package com.bravirex.helpcommunity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.model.HomeItem;
import com.loopj.android.image.SmartImageTask.OnCompleteListener;
import com.loopj.android.image.SmartImageView;

import java.util.List;

public class HomeItemAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private List<HomeItem> lists;
	
	private boolean isDeleting = false;	// 处于删除模式
	private boolean isEditing = false;	// 处于编辑模式
	
	/**
	 * Every click handler checks this for null, so taps before setListener do nothing.
	 */
	private HomeItemAdapterListener listener;
	
	public interface HomeItemAdapterListener {
		public void onItemClick(int position);
		public void onRequestAdd(int position);
		public void onCancelDel(int position);
		public void onRequestDel(int position);
		public void onItemDel(int position);
		public void onCancelEdit(int position);
		public void onRequestEdit(int position);
		public void onItemEdit(int position);
	}
	
	/**
	 * Keeps the caller's list by reference rather than copying it, so getCount and getView always
	 * read its current contents.
	 */
	public HomeItemAdapter(Context ctx, List<HomeItem> datas) {
		lists = datas;
		inflater = LayoutInflater.from(ctx);
	}
	
	public void setListener(HomeItemAdapterListener listener) {
		this.listener = listener;
	}
	
	@Override
	public int getCount() { // 需要展示的数据项数量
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
		Holder holder;
		HomeItem item = lists.get(position);
		
		// Only a new cell is inflated and given a Holder; a recycled cell reuses the Holder from
		// its tag, so every field below must be set again on each call.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.home_skill_item, null);
			holder = new Holder();
			holder.delBtn = (Button) convertView.findViewById(R.id.del_btn);
			holder.imgItemEdit = (ImageView) convertView.findViewById(R.id.img_item_edit);
			holder.categoryText = (TextView) convertView.findViewById(R.id.category_text);
			holder.categoryImg = (SmartImageView) convertView.findViewById(R.id.categoryImg);
			holder.container = (RelativeLayout) convertView.findViewById(R.id.container);
			holder.isHaveNews = (TextView) convertView.findViewById(R.id.tv_news);
			convertView.setTag(holder);
		} else 
			holder = (Holder) convertView.getTag();
		
		holder.categoryText.setText(item.getCategoryText());
		
		//删除图标展示
		holder.delBtn.setVisibility(View.GONE);
		if (item.getType() == HomeItem.HOME_ITEM_TYPE_NORMAL) {
			if (isDeleting && !isEditing)
				holder.delBtn.setVisibility(View.VISIBLE);
			else 
				holder.delBtn.setVisibility(View.GONE);
		}
		
		//编辑图标展示
		holder.imgItemEdit.setVisibility(View.GONE);
		if (item.getType() == HomeItem.HOME_ITEM_TYPE_NORMAL) {
			if (isEditing && !isDeleting)
				holder.imgItemEdit.setVisibility(View.VISIBLE);
			else 
				holder.imgItemEdit.setVisibility(View.GONE);
		}
		
		
		// The click handlers read the row index back from these tags, which are rewritten on every
		// bind so a recycled cell reports its current position.
		holder.delBtn.setTag(position);
		holder.imgItemEdit.setTag(position);
		holder.container.setTag(position);    	  
		
		holder.delBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int val = (Integer)v.getTag();
				if (listener != null)
					listener.onItemDel(val);
			}
		});
		
		holder.imgItemEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int val = (Integer)v.getTag();
				if (listener != null)
					listener.onItemEdit(val);
			}
		});
		
		// Dispatches by item type: a normal row opens only when neither mode is on, and the add
		// cell asks for a new item. The delete and edit cells flip their flag, then report whether
		// the mode is now on or off. For example, a first tap on the delete cell sets isDeleting
		// to true and calls onRequestDel; a second sets it to false and calls onCancelDel.
		holder.container.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
				  int val = (Integer)v.getTag();	  
				  if (listener != null) {
					  HomeItem item = lists.get(val);
					  if (item.getType() == HomeItem.HOME_ITEM_TYPE_NORMAL) {
						  if (!isDeleting && !isEditing)
							  listener.onItemClick(val);
					  } else if (item.getType() == HomeItem.HOME_ITEM_TYPE_ADD)
						  listener.onRequestAdd(val);
					  else if (item.getType() == HomeItem.HOME_ITEM_TYPE_DEL) {
						  isDeleting = !isDeleting ? true : false;
						  if (isDeleting)
							  listener.onRequestDel(val);
						  else 
							  listener.onCancelDel(val);
					  } else if (item.getType() == HomeItem.HOME_ITEM_TYPE_EDIT) {
						  isEditing = !isEditing ? true : false;
						  if (isEditing)
							  listener.onRequestEdit(val);
						  else
							  listener.onCancelEdit(val);
					  }
				  }
			}
		  });

		  // The known keywords only pick the fallback drawable SmartImageView shows if loading the
		  // value as a URL fails. Any other non-null value falls back to a default picture, and a
		  // null value loads nothing.
		  if (lists.get(position).getCategoryImg() != null && lists.get(position).getCategoryImg().equals("add")) {
			  holder.categoryImg.setImageUrl(lists.get(position).getCategoryImg(), R.drawable.pic_desk_add, new OnCompleteListener() {
						@Override
						public void onComplete() {
						}
					});
		  } else if (lists.get(position).getCategoryImg() != null && lists.get(position).getCategoryImg().equals("delete")) {
			  holder.categoryImg.setImageUrl(lists.get(position).getCategoryImg(), R.drawable.pic_desk_delete, new OnCompleteListener() {
					@Override
					public void onComplete() {
					}
				});
		  } else if (lists.get(position).getCategoryImg() != null && lists.get(position).getCategoryImg().equals("delete_back")) {
			  holder.categoryImg.setImageUrl(lists.get(position).getCategoryImg(), R.drawable.pic_desk_back, new OnCompleteListener() {
					@Override
					public void onComplete() {
					}
				});
		  } else if (lists.get(position).getCategoryImg() != null && lists.get(position).getCategoryImg().equals("edit")) {
			  holder.categoryImg.setImageUrl(lists.get(position).getCategoryImg(), R.drawable.pic_desk_edit, new OnCompleteListener() {
					@Override
					public void onComplete() {
					}
				});
		  } else if (lists.get(position).getCategoryImg() != null)
			  holder.categoryImg.setImageUrl(lists.get(position).getCategoryImg(), R.drawable.pic_18_bang, new OnCompleteListener() {
					@Override
					public void onComplete() {
					}
				});
		  
		  //if have news
		  if (item.getNotifyCNT() != 0) {
			  if (item.getNotifyCNT() < 1000)
				holder.isHaveNews.setText(""+item.getNotifyCNT());
			  else
				holder.isHaveNews.setText("999");
			holder.isHaveNews.setVisibility(View.VISIBLE);
		  } else {
			holder.isHaveNews.setVisibility(View.GONE);  
		  }
		return convertView;
	}

	/**
	 * Caches one cell's child views, so findViewById runs only when the cell is first inflated.
	 */
	private class Holder { 
		public TextView categoryText;
		public SmartImageView categoryImg;
		public Button delBtn;
		public ImageView imgItemEdit;
		public RelativeLayout container;
		public TextView isHaveNews;
	}
}
