/*
 * Feeds a list of OrderItem objects into rows built from list_order_item, reusing each row's child
 * views through a Holder stored as the row's tag. Every item also has a boolean entry in a
 * Hashtable that shows or hides a new-message badge, and isHaveNewness sums these up as whether
 * any entry is true. getView reattaches click and long-click callbacks that report the list and
 * row index to an OrderItemAdapterListener. It also loads the head picture and crops it to a
 * square once it arrives, turns the item's name and ID strings into a status label, and prints the
 * upload time as a relative age.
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
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.model.OrderItem;
import com.loopj.android.image.SmartImageTask.OnCompleteListener;
import com.loopj.android.image.SmartImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class OrderItemAdapter extends BaseAdapter
{
    /**
     * The caller's list itself, not a copy, so items the caller adds or removes appear after
     * notifyDataSetChanged.
     */
    private List<OrderItem> lists;
    /**
     * Badge state per item, matched by OrderItem's equals and hashCode; the constructor seeds all
     * initial items with false and getView adds any it meets later.
     */
    private Hashtable<OrderItem, Boolean> isHaveNewnessTable;
    private LayoutInflater inflater = null;
    private OrderItemAdapterListener l;
    /**
     * Raised to true by getView whenever it binds a flagged item; only updateIsHaveNewness or the
     * public setter can lower it again.
     */
    private boolean isHaveNewness = false;
    private String TAG = "OrderItemAdapter";
    
    public OrderItemAdapter(Context c, List<OrderItem> datas) {
        lists = datas;
        inflater = LayoutInflater.from(c);
        isHaveNewnessTable = new Hashtable<OrderItem, Boolean>();
        for (int i = 0; i < datas.size(); ++i) {
            isHaveNewnessTable.put(datas.get(i), false);
        }
    }
    
    public void setListener(OrderItemAdapterListener l) {
        this.l = l;
    }
    
    /**
     * Overrides the summary flag and redraws every row; the next getView of a row whose entry is
     * true sets it back to true.
     */
    public void setIsHaveNewness(boolean isHaveNewness) {
        this.isHaveNewness = isHaveNewness;
        notifyDataSetChanged();
    }
    public boolean getIsHaveNewness() {
        return this.isHaveNewness;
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
            convertView = inflater.inflate(R.layout.list_order_item, null);
            holder =  new Holder();
            holder.container = (RelativeLayout)convertView.findViewById(R.id.container);
            holder.state = (TextView)convertView.findViewById(R.id.state);
            holder.content = (TextView)convertView.findViewById(R.id.content_value);
            holder.time = (TextView)convertView.findViewById(R.id.time);
            holder.serverTime = (TextView)convertView.findViewById(R.id.serverTime_value);
            holder.head = (SmartImageView)convertView.findViewById(R.id.head);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        
        // 点击
        holder.container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index comes from the Holder read at click time; holder.position is updated
                // at the end of every getView, so a recycled row reports the item it currently
                // shows.
                Holder h = (Holder)v.getTag();
                if (l != null) {
                    l.onItemClick(lists, h.position);
                }
            }
        });
        // 长点击
        holder.container.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Holder h = (Holder)v.getTag();
                if (l != null) {
                    l.onItemLongClick(lists, h.position);
                }
                // Returning false leaves the long press unconsumed, so Android also runs the
                // container's click listener when the press is released and both callbacks fire.
                return false;
            }
        });
        
        // 处理数据
        OrderItem oi = lists.get(position);
        
        // 新消息
        if (isHaveNewnessTable.get(oi) == null) {
            // Items added to the list after construction have no entry yet; giving them false here
            // keeps the Boolean unboxing below from throwing NullPointerException.
            isHaveNewnessTable.put(oi, false);
        }
        // Binding only ever raises the summary flag, and does so without notifyDataSetChanged, so
        // no extra redraw is triggered.
        if (isHaveNewnessTable.get(oi)) {
            isHaveNewness = true;
        }
        // Calls the private two-argument overload, which only shows or hides this row's badge; the
        // public one-argument setter would call notifyDataSetChanged again from inside getView.
        setIsHaveNewness(convertView, isHaveNewnessTable.get(oi));
        
        // 头像
        if (oi.getHeadImg() != null &&
                !oi.getHeadImg().equals("")) {
            final Holder headHolder = holder;
            // The default picture shows until loading finishes; the callback then crops whatever
            // drawable the view holds to a square.
            holder.head.setImageUrl(oi.getHeadImg(), R.drawable.pic_item_default, new OnCompleteListener(){
                @Override
                public void onComplete() {
                    try {
                        // Failures here, such as a drawable without an intrinsic size making
                        // createBitmap reject the dimensions, are caught below and leave the
                        // uncropped picture in place.
                        Bitmap bm = drawableToBitmap(headHolder.head.getDrawable());
                        // 采集正方形
                        if (bm.getHeight() > bm.getWidth()) {
                            // Portrait images keep their full width and start a quarter of the way
                            // down, but no lower than the last full square: 100x200 starts at y 50
                            // (min of 50 and 100), while 100x110 starts at y 10 (min of 27 and
                            // 10).
                            bm = Bitmap.createBitmap(bm, 0, Math.min(bm.getHeight() / 4, bm.getHeight() - bm.getWidth()), 
                                    bm.getWidth(), bm.getWidth());
                        } else {
                            // A nearly square image (for example 110x100) starts nearer the left
                            // edge, so the crop ends at the right edge at most.
                            bm = Bitmap.createBitmap(bm, Math.min(bm.getWidth() / 4, bm.getWidth() - bm.getHeight()), 
                                    0, bm.getHeight(), bm.getHeight());
                        }
                        // Replaces the loaded drawable with the cropped bitmap in the same view.
                        headHolder.head.setImageBitmap(bm);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // A null or empty URL falls back to a drawable resource id supplied by the item.
            holder.head.setImageResource(oi.getHeadImgId());
        }
        
        // 状态
        if (oi.getName().equals("p2p_send")) {
            // This is a separate if, so the chain below still runs for p2p_send, but none of its
            // names match and this label stays.
            holder.state.setText("待回应");
        }
        if (oi.getName().equals("bc_send")) {
            holder.state.setText("已发布");
        } else if (oi.getName().equals("p2p_deny") || oi.getName().equals("bc_deny") // 通用
                || oi.getName().equals("p2p_cancel") || oi.getName().equals("bc_cancel")) {
            holder.state.setText("订单终止");
        } else if (oi.getName().equals("p2p_agree") || oi.getName().equals("bc_agree")) {
            holder.state.setText("待支付");
        } else if (oi.getName().equals("p2p_waitcomment") || oi.getName().equals("bc_waitcomment")) {
            holder.state.setText("待评价");
        } else if (oi.getName().equals("p2p_finish") || oi.getName().equals("bc_finish")) {
            holder.state.setText("订单完成");
        } else if (oi.getName().equals("bc_catch")) {
            holder.state.setText("待回应");
        } else if (oi.getName().equals("p2p_waitserver") || oi.getName().equals("bc_waitserver")) {
            holder.state.setText("待服务");
        }
        // For the *_commented names the label depends on getID(): when the name contains the same
        // role as getID() the row reads 订单完成, otherwise 待评价; for example ID consumer with
        // bc_server_commented shows 待评价.
        if (oi.getID().equals("consumer")) {
            if (oi.getName().equals("p2p_consumer_commented") || oi.getName().equals("bc_consumer_commented")) {
                holder.state.setText("订单完成");
            } else if (oi.getName().equals("p2p_server_commented") || oi.getName().equals("bc_server_commented")) {
                holder.state.setText("待评价");
            }
        } else if (oi.getID().equals("server")) {
            if (oi.getName().equals("p2p_consumer_commented") || oi.getName().equals("bc_consumer_commented")) {
                holder.state.setText("待评价");
            } else if (oi.getName().equals("p2p_server_commented") || oi.getName().equals("bc_server_commented")) {
                holder.state.setText("订单完成");
            }
        }
        // 内容
        holder.content.setText(oi.getCategoryText());
        // 用户上传服务的时间
        String upTime = oi.getUpTime();
        // Parsing uses the device's default time zone; an unparseable string only prints a stack
        // trace and leaves diff at 0, which displays 刚刚.
        SimpleDateFormat sDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long diff = 0;
        try {
            long beginTime = sDate.parse(upTime).getTime();
            diff = new Date(System.currentTimeMillis()).getTime() - beginTime;
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        // Buckets by elapsed milliseconds: up to 1 minute, including negative ages from future
        // times, is 刚刚; 7.5 minutes (450000) truncates to 7分钟前; over 10 and up to 30 minutes shows
        // 10分钟前, up to 60 minutes 半小时前, and 5 hours shows 5小时前.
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
            // Switching to seconds keeps the day thresholds inside int range: 30 days in
            // milliseconds is 2592000000, above Integer.MAX_VALUE, so the int products would
            // overflow.
            diff = diff / 1000;
            if (diff <= 60 * 60 * 24 * 30) {
                holder.time.setText((int)(diff / (60 * 60 * 24)) + "天前");
            } else if (diff <= 60 * 60 * 24 * 90) {
                // Months are counted as 30 days, so 45 days gives 1个月前 and 89 days 2个月前; beyond 90
                // days the text stays fixed at 3个月前.
                holder.time.setText((int)(diff / (60 * 60 * 24 * 30)) + "个月前");
            } else {
                holder.time.setText("3个月前");
            }
        }
        // 服务时间
        holder.serverTime.setText(oi.getServerTime());
        
        // Written last so the click callbacks above read this row's current index.
        holder.position = position;
        
        return convertView;
    }
    
    /**
     * Looks the badge up by id on every call rather than keeping it in Holder.
     */
    private void setIsHaveNewness(View convertView, boolean isHave) {
        ImageView haveNewness = (ImageView)convertView.findViewById(R.id.haveNewness);
        if (isHave) {
            haveNewness.setVisibility(ImageView.VISIBLE);
        } else {
            haveNewness.setVisibility(ImageView.GONE);
        }
    }
    
    /**
     * Sets one item's badge, recomputes the summary flag and redraws; position must be a valid
     * index into lists.
     */
    public void updateIsHaveNewness(int position, boolean isHave) {
        isHaveNewnessTable.put(lists.get(position), isHave);
        // Hashtable.contains tests values, so the flag turns true if any stored entry is true.
        if (isHaveNewnessTable.contains(true)) {
            isHaveNewness = true;
        } else {
            isHaveNewness = false;
        }
        notifyDataSetChanged();
    }
    
    /**
     * Callbacks receive the adapter's whole backing list plus the row index, so the receiver looks
     * the item up itself.
     */
    public interface OrderItemAdapterListener {
        public void onItemClick(List<OrderItem> items, int position);
        public void onItemLongClick(List<OrderItem> items, int position);
    }
    
    /**
     * Child views cached per inflated row, plus the index of the item last bound to it.
     */
    private class Holder {
        public RelativeLayout container;
        public TextView state;
        public TextView content;
        public TextView time;
        public TextView serverTime;
        public SmartImageView head;
        public int position;
    }

    /**
     * Draws the drawable at its intrinsic size onto a new bitmap so Bitmap.createBitmap can cut a
     * sub-region from it.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Opaque drawables get RGB_565, two bytes per pixel without alpha; anything else keeps an
        // alpha channel with ARGB_8888.
        Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? 
                Config.ARGB_8888 : Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw, otherwise the drawable paints into whatever bounds it
        // had inside its view.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
