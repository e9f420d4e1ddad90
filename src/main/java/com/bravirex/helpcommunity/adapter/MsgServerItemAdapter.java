/*
 * Shows MsgServerItem entries as rows with an image, name, rating, service count and price, and
 * passes row taps to a MsgServerItemAdapterListener together with the whole list. getView binds a
 * new or recycled row through a Holder. When an item has an image URL, SmartImageView loads it,
 * and the completion callback redraws the result into a bitmap with drawableToBitmap and crops it
 * to a square. Items without a URL use a local drawable resource id instead.
 */
package com.bravirex.helpcommunity.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.database.MsgServerDatabaseHelper;
import com.bravirex.helpcommunity.model.MsgServerItem;
import com.loopj.android.image.SmartImageTask.OnCompleteListener;
import com.loopj.android.image.SmartImageView;

import java.util.List;

public class MsgServerItemAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private List<MsgServerItem> lists;
	private MsgServerDatabaseHelper sdh;
	private SQLiteDatabase db;
	
	/**
	 * A tap with no listener set does nothing.
	 */
	private MsgServerItemAdapterListener listener;
	
	public interface MsgServerItemAdapterListener {
		public void onItemClick(List<MsgServerItem> lists, int position);
	}
	
	/**
	 * Keeps a reference to the caller's list, which getCount and getView read directly.
	 */
	public MsgServerItemAdapter(Context ctx, List<MsgServerItem> mDatas) {
		lists = mDatas;
		inflater = LayoutInflater.from(ctx);
	}
	
	public void setListener(MsgServerItemAdapterListener listener) {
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
			convertView = inflater.inflate(R.layout.item_msgserver_listview, null);
			holder = new Holder();
			
			holder.skillImg = (SmartImageView) convertView.findViewById(R.id.iv_msgserver_pic);
			holder.skillName = (TextView) convertView.findViewById(R.id.tv_msgserver_skill_name);
			holder.point = (RatingBar) convertView.findViewById(R.id.rb_msgserver_point);
			holder.serverCNT = (TextView) convertView.findViewById(R.id.tv_msgserver_times);
			holder.price = (TextView) convertView.findViewById(R.id.tv_msgserver_price);
			holder.container = (RelativeLayout) convertView.findViewById(R.id.msgserver_container);
			
			convertView.setTag(holder);
		} else 
			holder = (Holder) convertView.getTag();

		holder.container.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tapped position comes from the Holder found in the clicked view's tag, not
				// from the position argument of this getView call.
				Holder h = (Holder) v.getTag();
				int position = h.position;
				if (listener != null)
					listener.onItemClick(lists, position);
			}
		});
		
		// A position past the end of the list binds nothing, so the row is returned as it was.
		if (lists.size() > position) {
			//处理技能图片
			if (lists.get(position).getSkillImg() != null && !lists.get(position).getSkillImg().equals("")) {
				// A final copy lets the load callback reach this row's Holder.
				final Holder skillHolder = holder;
				// After loading, the image is cropped to a square. A taller image keeps a
				// width-sized square starting a quarter of the way down, e.g. 400x800 is cut from
				// y=200 to y=600. A wider or square image keeps a height-sized square starting a
				// quarter of the way across. A nearly square image starts nearer the edge, so the
				// square ends at the far edge at most.
				holder.skillImg.setImageUrl(lists.get(position).getSkillImg(), R.drawable.pic_item_default, new OnCompleteListener() {
					@Override
					public void onComplete() {
						// Runs after the load completes. Any failure while converting or cropping,
						// such as a drawable with no intrinsic size, is caught and leaves the
						// image as loaded.
						try {
							Bitmap bm = drawableToBitmap(skillHolder.skillImg.getDrawable());
							if (bm.getHeight() > bm.getWidth()) {
								// 取高度的1/4作为起始
								bm = Bitmap.createBitmap(bm, 0, Math.min(bm.getHeight() / 4, bm.getHeight() - bm.getWidth()), bm.getWidth(), bm.getWidth());
							} else {
								// 取宽度的1/4作为起始
								bm = Bitmap.createBitmap(bm, Math.min(bm.getWidth() / 4, bm.getWidth() - bm.getHeight()), 0, bm.getHeight(), bm.getHeight());
							}
							skillHolder.skillImg.setImageBitmap(bm);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} else 
				holder.skillImg.setImageResource(lists.get(position).getSkillImgId());
			
			holder.skillName.setText(lists.get(position).getSkillName());
			// The score is set as raw progress, so how many stars it fills depends on the
			// RatingBar's max and step size.
			holder.point.setProgress(lists.get(position).getPoint());
			holder.serverCNT.setText(lists.get(position).getServerCNT());
			holder.price.setText(lists.get(position).getPrice());
			// Saved for the row click handler, which reads it back through the Holder.
			holder.position = position;
		}
		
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
		// Bounds equal to the bitmap's size draw the drawable at its intrinsic size with no
		// scaling. The format chosen above keeps an alpha channel (4 bytes per pixel) unless the
		// drawable is opaque, which gets 2-byte RGB_565.
		drawable.setBounds(0, 0, w, h);
		// 把drawable内容画到画布中
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Per-row cache of child views, plus the position the row was last bound to.
	 */
	private class Holder {
		public int position;			// 在列表中的位置
		public SmartImageView skillImg;
		public TextView skillName;
		public RatingBar point;
		public TextView serverCNT;
		public TextView price;
		public RelativeLayout container;
	}
	
}
