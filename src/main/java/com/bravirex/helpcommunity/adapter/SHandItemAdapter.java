/*
 * Binds second-hand listings to rows of list_shand_item through a Holder kept as each row's tag.
 * getView loads the listing picture and crops it to a square when it arrives, and shows the
 * selling price. It shows the original price, with a strike line sized to its text, only when that
 * price is nonzero. It fills in the district with a placeholder and prints the listing time as a
 * relative age. A tap on the row container reports the list and row index to a
 * SHandItemAdapterListener.
 */
package com.bravirex.helpcommunity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.model.SHandItem;
import com.loopj.android.image.SmartImageTask.OnCompleteListener;
import com.loopj.android.image.SmartImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SHandItemAdapter extends BaseAdapter
{
	/**
	 * The caller's list, read on every bind; getView calls lists.get(position) repeatedly rather
	 * than keeping a local.
	 */
	private List<SHandItem> lists;
	private LayoutInflater inflater = null;
	private SHandItemAdapterListener l;
	
	public SHandItemAdapter(Context c, List<SHandItem> datas) {
		lists = datas;
		inflater = LayoutInflater.from(c);
	}
	
	public void setListener(SHandItemAdapterListener l) {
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
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_shand_item, null);
			holder = new Holder();
			holder.container = (RelativeLayout)convertView.findViewById(R.id.container);
			holder.pic = (SmartImageView)convertView.findViewById(R.id.pic);
			holder.title = (TextView)convertView.findViewById(R.id.title);
			holder.price = (TextView)convertView.findViewById(R.id.price);
			holder.originalCost = (TextView)convertView.findViewById(R.id.originalCost);
			holder.originalCostLine = (TextView)convertView.findViewById(R.id.price_line);
			holder.time = (TextView)convertView.findViewById(R.id.send_time);
			holder.district = (TextView)convertView.findViewById(R.id.district);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		// 点击
		holder.container.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Index read at click time from the Holder, which getView updates last.
				Holder h = (Holder)v.getTag();
				if (l != null) {
					l.onItemClick(lists, h.position);
				}
			}
		});
		
		// 显示图片
		if (lists.get(position).getPic() != null &&
				!lists.get(position).getPic().equals("")) {
			final Holder picHolder = holder;
			// Crops the loaded picture to a square using the same rule as OrderItemAdapter.
			holder.pic.setImageUrl(lists.get(position).getPic(), R.drawable.pic_item_default, new OnCompleteListener(){
                @Override
                public void onComplete() {
                    try {
                        // Failures such as a drawable with no intrinsic size are caught below,
                        // leaving the uncropped picture.
                        Bitmap bm = drawableToBitmap(picHolder.pic.getDrawable());
                        if (bm.getHeight() > bm.getWidth()) {
                            // Portrait input like 100x200 starts at y 50 (min of 50 and 100) and
                            // cuts a 100x100 square.
                            bm = Bitmap.createBitmap(bm, 0, Math.min(bm.getHeight() / 4, bm.getHeight() - bm.getWidth()), 
                                    bm.getWidth(), bm.getWidth());
                        } else {
                            // Landscape input like 200x100 starts at x 50 (min of 50 and 100); a
                            // square image starts at 0.
                            bm = Bitmap.createBitmap(bm, Math.min(bm.getWidth() / 4, bm.getWidth() - bm.getHeight()), 
                                    0, bm.getHeight(), bm.getHeight());
                        }
                        picHolder.pic.setImageBitmap(bm);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
		} else {
			// Without a URL the item supplies a drawable resource id instead.
			holder.pic.setImageResource(lists.get(position).getPicId());
		}
		// title
		holder.title.setText(lists.get(position).getTitle());
		// 实际价格
		holder.price.setText(lists.get(position).getPriceSell());
		// 原价
		float priceReal;
		// getPriceBuy must be empty or a string Float.parseFloat accepts; empty is treated as 0,
		// and anything unparseable throws NumberFormatException out of getView.
		if (lists.get(position).getPriceBuy().length() == 0) {
			priceReal = Float.parseFloat("0.0");
		} else {
			priceReal = Float.parseFloat(lists.get(position).getPriceBuy());
		}
		// Any value equal to zero, such as 0 or 0.00, hides both the original price and its strike
		// line.
		if (priceReal == 0) {
			holder.originalCost.setVisibility(TextView.GONE);
			holder.originalCostLine.setVisibility(TextView.GONE);
		} else {
			// Both views are made visible again explicitly, since a recycled row may have hidden
			// them.
			holder.originalCost.setVisibility(TextView.VISIBLE);
			holder.originalCostLine.setVisibility(TextView.VISIBLE);
			holder.originalCost.setText(lists.get(position).getPriceBuy() + "元");
			// 调整删除线的动态长度
			int w = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
            int h = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
            // Measuring with UNSPECIFIED specs gives the text's natural width right away, before
            // the row is laid out, so a recycled row's old size is not used.
            holder.originalCost.measure(w, h);
            int width = holder.originalCost.getMeasuredWidth();
            LayoutParams lp;
            lp = holder.originalCostLine.getLayoutParams();
            // Layout params width is in pixels, so the line is 14 pixels wider than the text: a
            // 60-pixel price gets a 74-pixel line.
            lp.width = width + 14;
            holder.originalCostLine.setLayoutParams(lp);
            holder.originalCostLine.requestLayout();
		}
		
		// 小区等信息
		if (lists.get(position).getDistrictName() != null && !lists.get(position).getDistrictName().equals("")) {
			// Null or empty district names show the placeholder 小区 instead.
			holder.district.setText(lists.get(position).getDistrictName());
        } else {
        	holder.district.setText("小区");
        }
		// 时间
		if (lists.get(position).getTimePass() != null && !lists.get(position).getTimePass().equals("")) {
	        // Same relative-age buckets as OrderItemAdapter; an unparseable time leaves diff at 0
	        // and shows 刚刚.
	        String upTime = lists.get(position).getTimePass();
	        SimpleDateFormat sDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        long diff = 0;
	        try {
	            long beginTime = sDate.parse(upTime).getTime();
	            diff = new Date(System.currentTimeMillis()).getTime() - beginTime;
	        } catch (ParseException e1) {
	            e1.printStackTrace();
	        }
	        if (diff <= 60000) {
	            holder.time.setText("刚刚");
	        } else if (diff <= 10 * 60000) {
	            holder.time.setText((int)(diff / 60000) + "分钟前");
	        } else if (diff <= 30 * 60000) {
	            holder.time.setText("10分钟前");
	        } else if (diff <= 60 * 60000) {
	            holder.time.setText("半小时前");
	        } else if (diff <= 60 * 60 * 24 * 1000) {
	            holder.time.setText((int)(diff / (60 * 60 * 1000)) + "小时前");
	        } else {
	            // Converted to seconds so the 30- and 90-day thresholds fit in int arithmetic
	            // without overflow.
	            diff = diff / 1000;
	            if (diff <= 60 * 60 * 24 * 30) {
	                holder.time.setText((int)(diff / (60 * 60 * 24)) + "天前");
	            } else if (diff <= 60 * 60 * 24 * 90) {
	                holder.time.setText((int)(diff / (60 * 60 * 24 * 30)) + "个月前");
	            } else {
	                holder.time.setText("3个月前");
	            }
	        }
        } else {
        	// A missing time reads as 刚刚, the same as a just-posted listing.
        	holder.time.setText("刚刚");
        }
		
		// Set last so the container's click callback reports this row's current index.
		holder.position = position;
		return convertView;
	}

	public interface SHandItemAdapterListener {
		public void onItemClick(List<SHandItem> items, int position);
	}
	
	private class Holder {
		public RelativeLayout container;
		public SmartImageView pic;
		public TextView title;
		public TextView price;
		public TextView originalCost;//原价
		public TextView originalCostLine;
		public TextView time;
		public TextView district;
		public int position;
	}

	/**
	 * Same helper as in OrderItemAdapter: renders the drawable at its intrinsic size into a new
	 * bitmap, using RGB_565 only when it reports itself opaque.
	 */
	private Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? 
                Config.ARGB_8888 : Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
