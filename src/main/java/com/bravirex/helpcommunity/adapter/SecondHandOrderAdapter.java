/*
 * Binds second-hand order items to list rows, reusing row views where it can. Each row shows a
 * picture, which is either downloaded from the item's URL and cropped to a square or taken from a
 * local drawable id. It also shows a status label chosen from the status string, a relative age
 * worked out from the item's timestamp, the category and the sell price. When the old price is
 * non-zero, that price appears too, with a line sized to its text. setIsHaveNewness changes its
 * flag and then calls notifyDataSetChanged so the rows redraw.
 */
package com.bravirex.helpcommunity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.model.SHandOrderItem;
import com.loopj.android.image.SmartImageTask;
import com.loopj.android.image.SmartImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class SecondHandOrderAdapter extends BaseAdapter {

    /**
     * Holds the caller's list by reference, and getCount and getView read it on every call, so
     * changes the caller makes appear after the next redraw.
     */
    private List<SHandOrderItem> lists;
    private LayoutInflater inflater = null;
    private SHandOrderItemAdapterListener orderListener;
    private Context context;
    private boolean isHaveNewness = false; // 是否有新动态
    /**
     * The constructor fills this with every item in the list mapped to false, and items added to
     * the list later get no entry. Hashtable rejects null keys, so a null element makes the
     * constructor throw.
     */
    private Hashtable<SHandOrderItem, Boolean> isHaveNewnessTable; // 订单是否有新动态，key:item. value:true/false

    public interface SHandOrderItemAdapterListener {
        void onItemClick(List<SHandOrderItem> items, int position);

        void onItemLongClick(List<SHandOrderItem> items, int position);
    }

    public void setListener(SHandOrderItemAdapterListener orderListener) {
        this.orderListener = orderListener;
    }

    public void setIsHaveNewness(boolean isHaveNewness) {
        this.isHaveNewness = isHaveNewness;
        notifyDataSetChanged();
    }

    public boolean getIsHaveNewness() {
        return isHaveNewness;
    }

    public SecondHandOrderAdapter(Context c, List<SHandOrderItem> datas) {
        lists = datas;
        inflater = LayoutInflater.from(c);
        context = c;
        isHaveNewnessTable = new Hashtable<SHandOrderItem, Boolean>();
        for (int i = 0; i < lists.size(); i++) {
            isHaveNewnessTable.put(lists.get(i), false);
        }
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        // Always returns null, so callers must index the list they passed in rather than fetch
        // items through the adapter.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused row keeps its views, but with no holder every bind repeats the findViewById
        // lookups below.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.list_second_hand_order_item, null);
        }

        SHandOrderItem shoi = lists.get(position);
        final SmartImageView image = (SmartImageView) convertView.findViewById(R.id.image);
        // A null or empty picture URL falls back to the item's drawable id. Otherwise the default
        // drawable shows until the download completes and the crop runs.
        if (shoi.getPic() != null && !shoi.getPic().equals("")) {
            image.setImageUrl(shoi.getPic(), R.drawable.pic_item_default, new SmartImageTask.OnCompleteListener() {

                @Override
                public void onComplete() {
                    try {
                        // Once loading finishes, the image is cropped to a centred-ish square of
                        // side min(w, h). The offset is a quarter of the longer side, or less where
                        // the square would run past the far edge. For 400x800, the crop starts at
                        // y=200 and takes 400x400. For 800x400, it starts at x=200 and takes
                        // 400x400. Any failure, such as a drawable with no intrinsic size, is
                        // caught and the unscaled image stays.
                        Bitmap bm = drawableToBitmap(image.getDrawable());
                        if (bm.getHeight() > bm.getWidth()) {
                            bm = Bitmap.createBitmap(bm, 0, Math.min(bm.getHeight() / 4, bm.getHeight() - bm.getWidth()), bm.getWidth(), bm.getWidth());
                        } else {
                            bm = Bitmap.createBitmap(bm, Math.min(bm.getWidth() / 4, bm.getWidth() - bm.getHeight()), 0, bm.getHeight(), bm.getHeight());
                        }
                        image.setImageBitmap(bm);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } else {
            image.setImageResource(shoi.getPicId());
        }

        TextView state = (TextView) convertView.findViewById(R.id.state);
        if (shoi.getStatus().equals("sh_catch")) {
            state.setText("已跪求");
        } else if (shoi.getStatus().equals("sh_send")) {
            state.setText("已发布");

        } else if (shoi.getStatus().equals("sh_finish")) {
            state.setText("订单结束");
        }

        TextView time = (TextView) convertView.findViewById(R.id.time);
        String upTime = shoi.getTime();
        // Parses with the device's default time zone. If parsing fails, diff stays 0 and the row
        // reads 刚刚. A timestamp in the future gives a negative diff and lands there too.
        SimpleDateFormat sDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long diff = 0;
        try {
            long beginTime = sDate.parse(upTime).getTime();
            diff = new Date(System.currentTimeMillis()).getTime() - beginTime;
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        // Buckets by elapsed milliseconds. For example, 5 minutes (300000) gives 5分钟前, 20 minutes
        // gives the fixed 10分钟前, 45 minutes gives 半小时前, and 5 hours (18000000 / 3600000) gives
        // 5小时前.
        if (diff <= 60 * 1000) { // 1分钟以内
            time.setText("刚刚");
        } else if (diff <= 10 * 60 * 1000) { // 10分钟以内
            time.setText((int) (diff / (60 * 1000)) + "分钟前");
        } else if (diff <= 30 * 60 * 1000) { // 30分钟以内
            time.setText("10分钟前");
        } else if (diff <= 60 * 60 * 1000) { // 60分钟以内
            time.setText("半小时前");
        } else if (diff <= 24 * 60 * 60 * 1000) { // 24小时以内
            time.setText((int) (diff / (60 * 60 * 1000)) + "小时前");
        } else {
            // Switches to seconds before the day and month tests, because 30 days in milliseconds
            // (2592000000) overflows int arithmetic, while 90 days in seconds (7776000) fits. For
            // 40 days, diff is 3456000, which fails the 30-day test and shows 3456000 / 2592000 =
            // 1个月前. Past 90 days the label stays 3个月前.
            diff = diff / 1000;
            if (diff <= 30 * 24 * 60 * 60) { // 30天以内
                time.setText((int) (diff / (24 * 60 * 60)) + "天前");
            } else if (diff <= 30 * 24 * 60 * 60 * 3) { // 3月以内
                time.setText((int) (diff / (30 * 24 * 60 * 60)) + "个月前");
            } else {
                time.setText("3个月前");
            }
        }

        TextView content = (TextView) convertView.findViewById(R.id.content_value);
        content.setText(shoi.getCategory());

        TextView price = (TextView) convertView.findViewById(R.id.price_value);
        price.setText(shoi.getSellPrice() + "元");

        TextView priceOld = (TextView) convertView.findViewById(R.id.price_old);
        TextView priceLine = (TextView) convertView.findViewById(R.id.price_line);
        // An old price that parses to zero hides both the old price and its line. A string that is
        // not a number throws NumberFormatException here, which is not caught.
        if (Float.parseFloat(shoi.getOldPrice()) == 0) {
            priceOld.setVisibility(View.GONE);
            priceLine.setVisibility(View.GONE);
        } else {
            priceOld.setVisibility(View.VISIBLE);
            priceLine.setVisibility(View.VISIBLE);
            priceOld.setText(shoi.getOldPrice() + "元");
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            priceOld.measure(w, h);
            int width = priceOld.getMeasuredWidth();
            ViewGroup.LayoutParams lp = priceLine.getLayoutParams();
            lp.width = width + 14;
            priceLine.setLayoutParams(lp);
            priceLine.requestLayout();
        }

        return convertView;
    }

    /**
     * Draws the drawable at its intrinsic size into a new bitmap, using RGB_565 only when the
     * drawable reports itself opaque and ARGB_8888 otherwise. A drawable whose intrinsic width or
     * height is -1 makes createBitmap throw, and the crop callback catches that.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
