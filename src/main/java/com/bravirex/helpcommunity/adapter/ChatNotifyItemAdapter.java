/*
 * Binds chat notification entries to rows that show a round head image, sender name, short message
 * preview, month/day stamp and unread badge. getView reuses rows through a Holder kept in the
 * row's tag and rewrites its position on each bind. The click and long-click handlers report that
 * position and the whole list to the optional ChatNotifyItemAdapterListener. Remote head images
 * are cropped to a square once loaded, by rendering the drawable through drawableToBitmap.
 */
package com.bravirex.helpcommunity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.model.ChatNotifyItem;
import com.bravirex.helpcommunity.util.Constant;
import com.bravirex.helpcommunity.view.Circle;
import com.loopj.android.image.SmartImageTask;

import java.util.List;

public class ChatNotifyItemAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private List<ChatNotifyItem> lists;

	private ChatNotifyItemAdapterListener listener;

	public ChatNotifyItemAdapter(Context context, List<ChatNotifyItem> datas) {
		lists = datas;
		inflater = LayoutInflater.from(context);
	}

	public void setListener(ChatNotifyItemAdapterListener listener) {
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
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_chat_notify_item, null);
			holder = new Holder();
			holder.container = (RelativeLayout) convertView
					.findViewById(R.id.container);
			holder.name = (TextView) convertView.findViewById(R.id.notify_user_name);
			holder.content = (TextView) convertView
					.findViewById(R.id.notify_content);
			holder.time = (TextView) convertView
					.findViewById(R.id.notify_date);
			holder.head = (Circle) convertView.findViewById(R.id.notify_head);
			holder.isHaveNews=(TextView)convertView
					.findViewById(R.id.notify_news);
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Reports the whole list plus the position held by the Holder taken from the clicked
		// view's tag; nothing happens without a listener.
		holder.container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Holder h = (Holder) v.getTag();
				if (listener != null)
					listener.onItemClick(lists, h.position);

			}
		});

		holder.container.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				Holder h = (Holder) v.getTag();
				if (listener != null)
					listener.onItemLongClick(lists, h.position);
				// Returning false leaves the long press unconsumed, so the view may still go on to
				// handle it as a click.
				return false;
			}
		});

		// A non-empty URL is loaded remotely with pic_person_photo as the placeholder; otherwise
		// the item's local resource id is shown.
		if (lists.get(position).getHeadImg() != null
				&& !lists.get(position).getHeadImg().equals("")) {
			final Holder headHolder = holder;
			holder.head.setImageUrl(lists.get(position).getHeadImg(),
					R.drawable.pic_person_photo, new SmartImageTask.OnCompleteListener() {

						@Override
						public void onComplete() {
							// crop the loaded head image to a square
							try {
								Bitmap bm = drawableToBitmap(headHolder.head
										.getDrawable());
								// A portrait image keeps its full width and starts at y =
								// min(height/4, height-width), so 100x200 keeps rows 50 to 149. A
								// landscape image is cut the same way along x, so 300x200 starts
								// at x=75. A square image starts at 0 and is kept whole.
								if (bm.getHeight() > bm.getWidth()) {
									Bitmap cropped = Bitmap.createBitmap(bm, 0,
											Math.min(bm.getHeight() / 4, bm.getHeight() - bm.getWidth()), bm.getWidth(),
											bm.getWidth());
									headHolder.head.setImageBitmap(cropped);
								} else {
									Bitmap cropped = Bitmap.createBitmap(bm,
											Math.min(bm.getWidth() / 4, bm.getWidth() - bm.getHeight()), 0, bm.getHeight(),
											bm.getHeight());
									headHolder.head.setImageBitmap(cropped);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					});
		} else {
			holder.head.setImageResource(lists.get(position).getHeadImgId());
		}

		holder.name.setText(lists.get(position).getName());
		
		String content = "";
		if (TextUtils.isEmpty(lists.get(position).getText()))
			content = "";
		else
			content = lists.get(position).getText();
		
		// Only the first 10 characters, or fewer for shorter text, are checked for the image or
		// voice markers, which replace the whole preview with a fixed label.
		String preFix = content.substring(0, content.length() > 10 ? 10:content.length());
		if(preFix.contains(Constant.XMPP_CONTENT_IMG))
			content = "[图片消息]";
		else if(preFix.contains(Constant.XMPP_CONTENT_VOICE))
			content = "[语音消息]";
		holder.content.setText(content);
		
		String time = lists.get(position).getTime();
		// Takes characters 5-6 and 8-9, so a value laid out as yyyy-MM-dd shows MM/dd; a string
		// under 10 characters throws StringIndexOutOfBoundsException.
		holder.time.setText(time.substring(5, 7)+"/"+time.substring(8, 10));
		
		holder.position = position;
		
		// Zero hides the badge; counts of 1000 or more are capped at the text 999, so 1500 shows
		// 999.
		if(lists.get(position).getNotifyCNT() != 0)
		{
			holder.isHaveNews.setVisibility(View.VISIBLE);
			if(lists.get(position).getNotifyCNT()<1000)
				holder.isHaveNews.setText(lists.get(position).getNotifyCNT()+"");
			else
				holder.isHaveNews.setText("999");
		}
		else
			holder.isHaveNews.setVisibility(View.GONE);
		
		return convertView;
	}

	/**
	 * Draws the drawable at its intrinsic size into a new bitmap, using RGB_565 only when the
	 * drawable reports itself opaque and ARGB_8888 otherwise, so transparency is kept.
	 */
	private Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);

		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		drawable.draw(canvas);

		return bitmap;
	}

	public interface ChatNotifyItemAdapterListener {
		public void onItemClick(List<ChatNotifyItem> datas, int position);

		public void onItemLongClick(List<ChatNotifyItem> datas, int position);
	}

	private class Holder {
		public TextView name, content, time,isHaveNews;
		public Circle head;
		public RelativeLayout container;
		/**
		 * Row index from the last bind; rewritten each time a recycled view is reused.
		 */
		public int position;
	}

}
