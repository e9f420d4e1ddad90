/*
 * Binds collected-skill items to list rows, caching child views in a holder kept in each row's
 * tag. Each row shows content, category and time. An item whose show flag is set also shows a
 * check area, where the checked or unchecked icon follows one adapter-wide choose-all flag rather
 * than anything stored on the item. setAll changes that flag without redrawing, so the caller must
 * call notifyDataSetChanged to see the change.
 */
package com.bravirex.helpcommunity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.model.SkillCollectItem;

import java.util.ArrayList;
import java.util.List;

public class SkillCollectItemAdapter extends BaseAdapter {

    /**
     * The constructor replaces this initial empty list with the caller's list, held by reference.
     */
    private List<SkillCollectItem> lists = new ArrayList<SkillCollectItem>();
    private LayoutInflater inflater = null;
    private SkillCollectItemAdapterListener skillCollectListener;
    /**
     * Defaults to false, so rows in edit mode start with the unchecked icon.
     */
    private boolean isChooseAll;

    public interface SkillCollectItemAdapterListener {
        void onItemClick(List<SkillCollectItem> items, View v, int position);
    }

    public void setListener(SkillCollectItemAdapterListener skillCollectListener) {
        this.skillCollectListener = skillCollectListener;
    }

    public SkillCollectItemAdapter(Context c, List<SkillCollectItem> datas) {
        lists = datas;
        inflater = LayoutInflater.from(c);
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
        final Holder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.skill_collect_item, null);
            holder = new Holder();
            holder.content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.catory = (TextView) convertView.findViewById(R.id.tv_catogry);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.rlCheck = (RelativeLayout) convertView.findViewById(R.id.rl_check);
            holder.checkChoose = (ImageView) convertView.findViewById(R.id.check_choose);
            holder.checkChooseNo = (ImageView) convertView.findViewById(R.id.check_choose_no);
            holder.container = (RelativeLayout) convertView.findViewById(R.id.container);
            // 将Holder存储到convertView中
            convertView.setTag(holder);
        } else {
            // 从convertView中获取Holder
            holder = (Holder) convertView.getTag();
        }

        // Set again on each bind, replacing the listener from the row's previous use. The handler
        // reads the position from the clicked view's tag instead of capturing it, and does nothing
        // when no listener is set.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Holder h = (Holder) v.getTag();
                int position = h.position;
                if (skillCollectListener != null) {
                    skillCollectListener.onItemClick(lists, v, position);
                }

            }
        });

        holder.content.setText(lists.get(position).getContent());
        holder.catory.setText(lists.get(position).getCatory());
        holder.time.setText(lists.get(position).getTime());

        // Outside edit mode the whole check area is hidden, and the two icons inside are left as
        // they were.
        if (lists.get(position).getShow()) { // 是否为编辑状态
            holder.rlCheck.setVisibility(View.VISIBLE);
            // Every row in edit mode shows the same state, so this adapter cannot show a single
            // item checked on its own.
            if (isChooseAll) { // 是否为全选/反选状态
                holder.checkChoose.setVisibility(View.VISIBLE);
                holder.checkChooseNo.setVisibility(View.GONE);

            } else {
                holder.checkChoose.setVisibility(View.GONE);
                holder.checkChooseNo.setVisibility(View.VISIBLE);
            }
        } else {
            holder.rlCheck.setVisibility(View.GONE);
        }

        // Recorded on every bind so the holder names the item this reused row now shows.
        holder.position = position;

        return convertView;
    }

    public boolean getAll() {
        return isChooseAll;
    }

    /**
     * Only stores the flag, so visible rows keep their icons until the list is redrawn.
     */
    public void setAll(boolean chooseAll) {
        this.isChooseAll = chooseAll;
    }

    public class Holder {
        public TextView content;
        public TextView catory;
        public TextView time;
        public RelativeLayout rlCheck;
        public ImageView checkChoose;
        public ImageView checkChooseNo;
        public RelativeLayout container;
        public int position;
    }

}
