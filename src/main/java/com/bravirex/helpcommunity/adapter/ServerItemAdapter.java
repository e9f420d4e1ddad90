/*
 * Binds service items to list rows, keeping a holder in each row's tag so the view lookups run
 * only when a row is first inflated. A row shows a head image, either downloaded and cropped from
 * the top-left to a 22:19 frame or taken from a local drawable id. It also shows the text, a
 * half-step rating, a service count, community and category, an icon for the service type, a
 * favourite marker, and a distance in kilometres or metres. Two bitmap helpers, one for byte size
 * and one for repeated JPEG compression, sit alongside the binding code.
 */
package com.bravirex.helpcommunity.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.database.ServerDatabaseHelper;
import com.bravirex.helpcommunity.model.ServerItem;
import com.loopj.android.image.SmartImageTask;
import com.loopj.android.image.SmartImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

public class ServerItemAdapter extends BaseAdapter {

    private List<ServerItem> lists;
    private LayoutInflater inflater = null;
    private ServerItemAdapterListener serverListener;
    /**
     * Kept as an Activity because the constructor casts the given Context, so any other kind of
     * Context throws ClassCastException.
     */
    private Activity context;
    private SQLiteDatabase database;
    private ServerDatabaseHelper databaseHelper;

    public interface ServerItemAdapterListener {
        void onItemClick(List<ServerItem> items, int position);
    }

    public void setListener(ServerItemAdapterListener serverListener) {
        this.serverListener = serverListener;
    }

    public ServerItemAdapter(Context c, List<ServerItem> datas) {
        lists = datas;
        inflater = LayoutInflater.from(c);
        context = (Activity) c;
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the caller's own element at that position, so a position outside the list throws
        // IndexOutOfBoundsException.
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Holder holder;
        // On first use, inflates the layout and caches every child view in a new Holder. Reused
        // rows take their Holder back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_server_item, null);
            holder = new Holder();
            holder.headImg = (SmartImageView) convertView.findViewById(R.id.skill_img_view);
            holder.content = (TextView) convertView.findViewById(R.id.skill_content);
            holder.like = (ImageView) convertView.findViewById(R.id.skill_img_favourite);
            holder.point = (RatingBar) convertView.findViewById(R.id.point);
            holder.serverCnt = (TextView) convertView.findViewById(R.id.tv_server_cnt);
            holder.distance = (TextView) convertView.findViewById(R.id.distance);
            holder.community = (TextView) convertView.findViewById(R.id.community);
            holder.category = (TextView) convertView.findViewById(R.id.tv_category);
            holder.server = (ImageView) convertView.findViewById(R.id.isServer);
            holder.serverPersonal = (ImageView) convertView.findViewById(R.id.isServer_personal);
            holder.container = (RelativeLayout) convertView.findViewById(R.id.container);
            // 将Holder存储到convertView中
            convertView.setTag(holder);
        } else {
            // 从convertView中获取Holder
            holder = (Holder) convertView.getTag();
        }

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Holder h = (Holder) v.getTag();
                int position = h.position;
                if (serverListener != null) {
                    serverListener.onItemClick(lists, position);
                }

            }
        });

        // When the position is past the end of the list, skips all binding and returns the row as
        // it was.
        if (lists.size() > position) {
            // A null or empty image URL uses the item's drawable id. Otherwise the default skill
            // drawable shows until the download completes and the crop runs.
            if (lists.get(position).getHeadImg() != null && !lists.get(position).getHeadImg().equals("")) {
                final Holder finalHolder = holder;
                holder.headImg.setImageUrl(lists.get(position).getHeadImg(), R.drawable.pic_skillitem_default,
                        new SmartImageTask.OnCompleteListener() {

                            @Override
                            public void onComplete() {
                                try {
                                    Bitmap bm = drawableToBitmap(finalHolder.headImg.getDrawable());
                                    // Crops from the top-left corner to a 22:19 (w:h) frame. For
                                    // 220x440, the crop is 220x190. For 440x190, it is 220x190. A
                                    // square of 220 gives 220x190; an image less than 22:19 wide
                                    // also keeps its width.
                                    if (bm.getHeight() > bm.getWidth()) { 
                                        bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getWidth() * 19 / 22);
                                    } else if (bm.getHeight() * 22 / 19 < bm.getWidth()) {
                                        bm = Bitmap.createBitmap(bm, 0, 0, bm.getHeight() * 22 / 19, bm.getHeight());
                                    } else {
                                        bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getWidth() * 19 / 22);
                                    }

                                    finalHolder.headImg.setImageBitmap(bm);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
            } else {
                holder.headImg.setImageResource(lists.get(position).getHeadImgId());
            }

            holder.content.setText(lists.get(position).getText());

            // Maps the star score to a progress counted in half steps by rounding the fraction.
            // For example, 3.1 has fraction 0.1 and gives 3*2 = 6, 3.5 gives 3*2+1 = 7, and 3.8
            // rounds up to 4*2 = 8.
            double fPoint = lists.get(position).getCommentStar() % 1;
            if (fPoint <= 0.25) {
                holder.point.setProgress((int) Math.floor(lists.get(position).getCommentStar()) * 2);
            } else if (fPoint <= 0.75) {
                holder.point.setProgress((int) Math.floor(lists.get(position).getCommentStar()) * 2 + 1);
            } else {
                holder.point.setProgress((int) Math.ceil(lists.get(position).getCommentStar()) * 2);
            }

            holder.serverCnt.setText(lists.get(position).getServerCnt() + "次服务");

            // The community value 全部 shows an empty label. getCommunity must not return null here.
            if (lists.get(position).getCommunity().equals("全部")) {
                holder.community.setText("");
            } else {
                holder.community.setText(lists.get(position).getCommunity());
            }
            holder.category.setText(lists.get(position).getCategory());

            // Exactly one of the two type icons is visible: the server icon when getServer is
            // true, and the personal one otherwise.
            if (lists.get(position).getServer()) {
                holder.serverPersonal.setVisibility(View.GONE);
                holder.server.setVisibility(View.VISIBLE);
            } else {
                holder.serverPersonal.setVisibility(View.VISIBLE);
                holder.server.setVisibility(View.GONE);
            }

            if (lists.get(position).isLike()) {
                holder.like.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the marker's space, so the row layout does not
                // shift between liked and unliked items.
                holder.like.setVisibility(View.INVISIBLE);
            }
            // The distance string is in kilometres. Values above 1 are shown as given, such as 2.5
            // km. Values up to 1 are multiplied by 1000 and truncated, so 0.25 shows 250 m and 1
            // itself shows 1000 m. A non-numeric string throws NumberFormatException.
            if (Float.parseFloat(lists.get(position).getDistance()) > 1) {
                holder.distance.setText(lists.get(position).getDistance() + " km");
            } else {
                float m = Float.parseFloat(lists.get(position).getDistance()) * 1000;
                holder.distance.setText((int) m + " m");
            }
            // Set last, on every bind, so the holder names the item this reused row now shows.
            holder.position = position;
        }
        return convertView;
    }

    /**
     * Caches a row's child views and the position bound last. One instance lives in the tag of
     * each inflated row.
     */
    private class Holder {
        public SmartImageView headImg;
        public TextView content;
        public ImageView like;
        public RatingBar point;
        public TextView serverCnt;
        public TextView distance;
        public TextView category;
        public TextView community;
        public ImageView server;
        public ImageView serverPersonal;
        public RelativeLayout container;
        public int position;
    }

    /**
     * Renders the drawable at its intrinsic size into a new bitmap, using RGB_565 only for an
     * opaque drawable and ARGB_8888 otherwise. A drawable without an intrinsic size makes
     * createBitmap throw, and the crop callback catches that.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    // 获取Bitmap的字节大小
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    public long getBitmapsize(Bitmap bitmap) {
        // Both branches give the pixel-data size. For example, a 100x50 ARGB_8888 bitmap has 400
        // row bytes and totals 20000 bytes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) { // API 12
            return bitmap.getByteCount();
        }
        return bitmap.getRowBytes() * bitmap.getHeight(); // earlier version
    }
    
    /**
     * Re-encodes the bitmap as JPEG, lowering the quality by 10 each pass, until the output is at
     * most 10 KB by integer division, which means under 11264 bytes. It then decodes the last
     * output into a new bitmap. The first pass in the loop repeats quality 100, so the qualities
     * tried run 100, 100, 90, 80 and so on.
     */
    private Bitmap compressImage(Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;

        while (baos.toByteArray().length / 1024 > 10) { // 循环判断如果压缩后图片是否大于10kb,大于继续压缩
            baos.reset(); // 重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;// 每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        return BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
    }
}
