/*
 * Lists NeedItem requests in one of two modes fixed at construction. Type 0 hides the grab button
 * and labels the category as a plea for help; any other value shows the button and the community
 * line. Row taps and grab-button taps go to a NeedItemAdapterListener with the whole list and a
 * position. The row position is read from Holder.position, and the button's position from the tag
 * set in getView. Head pictures load through the Circle view, and the completion callback squares
 * them by redrawing and cropping.
 */
package com.bravirex.helpcommunity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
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
import com.bravirex.helpcommunity.api.ApiConfig;
import com.bravirex.helpcommunity.model.NeedItem;
import com.bravirex.helpcommunity.view.Circle;
import com.loopj.android.image.SmartImageTask.OnCompleteListener;

import java.util.List;

public class NeedItemAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private List<NeedItem> lists;
	private NeedItemAdapterListener listener;
	
	/**
	 * Only 0 is tested; every other value takes the grab-mode branch.
	 */
	private int type = 0; 		// 0我的需求；1抢模式 
	
	public interface NeedItemAdapterListener {
		public void onItemClick(List<NeedItem> lists, int position);
		public void onActBtnClick(List<NeedItem> lists, int position);
	}
	
	public NeedItemAdapter(Context ctx, List<NeedItem> datas, int type) {
		lists = datas;
		this.type = type;
		inflater = LayoutInflater.from(ctx);
	}
	
	public void setListener(NeedItemAdapterListener listener) {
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
			convertView = inflater.inflate(R.layout.list_need_item, null);
			holder = new Holder();
			
			holder.head = (Circle) convertView.findViewById(R.id.head);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tvcommunity = (TextView) convertView.findViewById(R.id.tv_community);
			holder.priceType = (TextView) convertView.findViewById(R.id.price_subfix);
			holder.price = (TextView) convertView.findViewById(R.id.price_pre);
			holder.category = (TextView) convertView.findViewById(R.id.tv_category);
			holder.catchBtn = (Button) convertView.findViewById(R.id.catch_btn);
			holder.imgMale = (ImageView) convertView.findViewById(R.id.img_male);
			holder.imgFemale = (ImageView) convertView.findViewById(R.id.img_female);
			holder.imgLocationCommunity = (ImageView) convertView.findViewById(R.id.img_community);
			holder.rlBtn = (RelativeLayout) convertView.findViewById(R.id.rl_btn);
			holder.container = (RelativeLayout) convertView.findViewById(R.id.container);
			
			convertView.setTag(holder);
		} else 
			holder = (Holder) convertView.getTag();
		
		holder.container.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The position comes from the Holder in the clicked view's tag rather than from
				// this call's argument.
				Holder h = (Holder) v.getTag();
				if (listener != null) 
					listener.onItemClick(lists, h.position);
			}
		});
		
		// Mode 0 also hides the rlBtn container and leaves the community views untouched.
		if (type == 0) {
			holder.catchBtn.setVisibility(View.GONE);
			holder.rlBtn.setVisibility(View.GONE);
			holder.category.setText("请您帮我 • " + lists.get(position).getCategory());
		} else {
			// The caller's own orders get no grab button.
			if (lists.get(position).getIsMyOrder())
				holder.catchBtn.setVisibility(View.GONE);
			else
				holder.catchBtn.setVisibility(View.VISIBLE);
			holder.category.setText("谁来帮我 • " + lists.get(position).getCategory());
			// Reads the row index from the tag set near the end of getView. The callback is
			// skipped once the item is marked as caught, so a tap on a button reading "已抢单" does
			// nothing.
			holder.catchBtn.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
				  int val = (Integer)v.getTag();
				  if (listener != null && !lists.get(val).isBroadcastCatched())
					listener.onActBtnClick(lists, val);
				}
			  });
			
			// Only an empty, non-null community hides the location icon and text; a null value
			// goes to the else branch and shows both.
			if (lists.get(position).getCommunity() != null && lists.get(position).getCommunity().equals("")) {
				holder.imgLocationCommunity.setVisibility(View.GONE);
				holder.tvcommunity.setVisibility(View.GONE);
			} else {
				holder.imgLocationCommunity.setVisibility(View.VISIBLE);
				holder.tvcommunity.setVisibility(View.VISIBLE);
				holder.tvcommunity.setText(lists.get(position).getCommunity());
			}
		}
		
		holder.name.setText(lists.get(position).getName());
		// Any non-null value other than "男" shows the female icon.
		if (lists.get(position).getSex().equals("男")) {
			holder.imgMale.setVisibility(View.VISIBLE);
			holder.imgFemale.setVisibility(View.GONE);
		}
		else {
			holder.imgMale.setVisibility(View.GONE);
			holder.imgFemale.setVisibility(View.VISIBLE);
		}
		
		//处理头像图片
		if (lists.get(position).getHeadImg() != null && !lists.get(position).getHeadImg().equals("")) {
			// A final copy lets the load callback reach this row's Holder.
			final Holder headHolder = holder;
			// Crops the loaded head image to a centred-ish square: the start offset is a quarter
			// of the longer side, or less where the square would run past the far edge. For
			// example, 300x600 keeps the rows from 150 to 450. Square images are left uncut.
			holder.head.setImageUrl(lists.get(position).getHeadImg(), R.drawable.pic_male, new OnCompleteListener() {
				@Override
				public void onComplete() {
					// Runs after loading; an exactly square image is shown as is, with no crop.
					// Failures in conversion or cropping are caught, which leaves the picture as
					// loaded.
					try {
						Bitmap bm = drawableToBitmap(headHolder.head.getDrawable());
						if (bm.getHeight() > bm.getWidth()) {
							// 取高度的1/4作为起始
							bm = Bitmap.createBitmap(bm, 0, Math.min(bm.getHeight() / 4, bm.getHeight() - bm.getWidth()), bm.getWidth(), bm.getWidth());
						} else if (bm.getHeight() < bm.getWidth()) {
							// 取宽度的1/4作为起始
							bm = Bitmap.createBitmap(bm, Math.min(bm.getWidth() / 4, bm.getWidth() - bm.getHeight()), 0, bm.getHeight(), bm.getHeight());
						}
						headHolder.head.setImageBitmap(bm);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} else 
			holder.head.setImageResource(lists.get(position).getHeadImgId());
	
		holder.content.setText(lists.get(position).getTitle());
		
		// Per-hour and per-visit units show the price with their unit suffix. The meet and free
		// units replace the price with a word and clear the suffix. Any other unit leaves both
		// views as they were.
		if (lists.get(position).getPriceUnit().equals(ApiConfig.PRICE_TYPE_NORMAL_PERHOUR)) {
			holder.priceType.setText("元/小时");
			holder.price.setText(lists.get(position).getPrice());
		} else if (lists.get(position).getPriceUnit().equals(ApiConfig.PRICE_TYPE_NORMAL_PERCNT)) {
			holder.priceType.setText("元/次");
			holder.price.setText(lists.get(position).getPrice());
		} else if (lists.get(position).getPriceUnit().equals(ApiConfig.PRICE_TYPE_MEET)) {
			holder.priceType.setText("");
			holder.price.setText("面谈");
		} else if (lists.get(position).getPriceUnit().equals(ApiConfig.PRICE_TYPE_FREE)) {
			holder.priceType.setText("");
			holder.price.setText("免费");
		}
		
		// The label follows the caught flag in both modes, though the button is hidden in mode 0.
		holder.catchBtn.setText(lists.get(position).isBroadcastCatched() ? "已抢单" : "立即抢单");
		holder.catchBtn.setTag(position);
		
		// Set on each bind, so the row click handler reads the position this row was last bound
		// to.
		holder.position = position;
		return convertView;
	}

	// 处理图片：从drawable装换为bitmap
	private Bitmap drawableToBitmap(Drawable drawable) {
		// 取drawable的长宽
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		// 取drawable的颜色格式
		Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
				: Bitmap.Config.RGB_565;
		// 建立对应bitmap
		Bitmap bitmap = Bitmap.createBitmap(w, h, config);
		// 建立对应bitmap的画布
		Canvas canvas = new Canvas(bitmap);
		// Bounds equal to the intrinsic size copy the drawable at 1:1 scale. A drawable that
		// reports no size (-1) makes createBitmap throw, and the caller's catch absorbs that.
		drawable.setBounds(0, 0, w, h);
		// 把drawable内容画到画布中
		drawable.draw(canvas);
		return bitmap;
	}
	
	/**
	 * Child views of one row, plus its position for the click handler.
	 */
	private class Holder {
		public int position;			// 在列表中的位置
		public Circle head;
		public TextView name;
		public TextView content;
		public TextView tvcommunity;
		public TextView category;
		public TextView priceType;
		public TextView price;
		public Button catchBtn;
		public ImageView imgMale;
		public ImageView imgFemale;
		public ImageView imgLocationCommunity;
		public RelativeLayout rlBtn;
		public RelativeLayout container;
	}
}
