/*
 * Binds category items to tiles that show a label and an icon loaded from the item's image URL.
 * The fallback drawable is picked by the label text: add, del and 其他 each get their own, and every
 * other label, including null, shares a common one. A click on a tile's container passes the
 * tile's stored index to the listener. Child views are cached in a holder kept in each row's tag.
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

public class SubCategoryAdapter extends BaseAdapter {

    private List<HomeItem> lists;
    private LayoutInflater inflater = null;
    private ParentCategoryAdapterListener categoryListener;
    private Context context;
    private int positionSelected;
    

    public interface ParentCategoryAdapterListener {
        void onItemClick(int position);
    }

    public void setListener(ParentCategoryAdapterListener categoryListener) {
        this.categoryListener = categoryListener;
    }

    public SubCategoryAdapter(Context c, List<HomeItem> datas) {
        lists = datas;
        inflater = LayoutInflater.from(c);
        context = c;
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
                // With a null parent the layout is inflated without a parent's layout parameters,
                // and the attachToRoot argument has no effect.
                convertView = LayoutInflater.from(context).inflate(R.layout.list_second_class_item, null, false);
                holder = new Holder();
                holder.categoryText = (TextView) convertView.findViewById(R.id.subcategory_text);
                holder.icon = (SmartImageView) convertView.findViewById(R.id.subcategory_image);
                holder.container = (RelativeLayout) convertView.findViewById(R.id.subcategory_container);
                convertView.setTag(holder);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            holder = (Holder) convertView.getTag();
        }

        // Stored on each bind so the click handler reports the item this reused tile now shows.
        holder.index = position;
        holder.categoryText.setText(lists.get(position).getCategoryText());
        // Each branch checks for null before calling equals, so a null label falls through every
        // test to the last branch.
        if (lists.get(position).getCategoryText() != null && lists.get(position).getCategoryText().equals("add")) { // 添加工具
            // The completion callbacks do nothing, so the downloaded image is shown as loaded,
            // with no cropping.
            holder.icon.setImageUrl(lists.get(position).getCategoryImg(), R.drawable.pic_desk_add,
                    new SmartImageTask.OnCompleteListener() {
                        @Override
                        public void onComplete() {
                        }
                    });
        } else if (lists.get(position).getCategoryText() != null
                && lists.get(position).getCategoryText().equals("其他")) { // 其他
            holder.icon.setImageUrl(lists.get(position).getCategoryImg(), R.drawable.pic_other_category,
                    new SmartImageTask.OnCompleteListener() {
                        @Override
                        public void onComplete() {

                        }
                    });
        } else if (lists.get(position).getCategoryText() != null && lists.get(position).getCategoryText().equals("del")) { // 删除工具
            holder.icon.setImageUrl(lists.get(position).getCategoryImg(), R.drawable.pic_desk_delete,
                    new SmartImageTask.OnCompleteListener() {
                        @Override
                        public void onComplete() {

                        }
                    });
        } else {
            holder.icon.setImageUrl(lists.get(position).getCategoryImg(), R.drawable.pic_18_bang,
                    new SmartImageTask.OnCompleteListener() {
                        @Override
                        public void onComplete() {

                        }
                    });
        }

        // Replaced on every bind. The handler reads the Holder from the clicked container's tag
        // and passes its index, and does nothing when no listener is set.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Holder h = (Holder) v.getTag();
                if (categoryListener != null) {
                    categoryListener.onItemClick(h.index);
                }
            }
        });

        return convertView;
    }

    /**
     * Caches the tile's label, icon and container, plus the position bound last.
     */
    private class Holder {
        public TextView categoryText;
        public SmartImageView icon;
        public RelativeLayout container;
        public int index;
    }

}
