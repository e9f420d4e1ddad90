/*
 * Shows saved addresses as rows with a check mark on the default one and an edit button. Each
 * row's child views live in a Holder stored as the row's tag. Tap, long press and the edit button
 * each report the row index to a PositionItemAdapterListener set through setListener, and nothing
 * is reported while no listener is set.
 */
package com.bravirex.helpcommunity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.user.model.PositionModel;

import java.util.List;

/**
 * 地址管理代码
 */
public class PositionItemAdapter extends BaseAdapter{	
    /**
     * Backing list shared with the caller; rows read text, isUse and community.name from each
     * PositionModel.
     */
    private List<PositionModel> lists;
    private LayoutInflater inflater=null;
	private PositionItemAdapterListener l;
	/**
	 * Flipped by each edit-button tap before the listener runs.
	 */
	private boolean isDeleting = false;
	
    public PositionItemAdapter(Context c,List<PositionModel> datas){
    	lists = datas;
    	inflater = LayoutInflater.from(c);
    }    
    
    public void setListener(PositionItemAdapterListener l) {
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
        PositionModel d = lists.get(position);
        if(convertView==null){
            convertView = inflater.inflate(R.layout.list_position_item,null);
            holder =  new Holder();
            holder.isUse = (ImageView)convertView.findViewById(R.id.is_use);
            holder.positionText = (TextView)convertView.findViewById(R.id.position_text);
            holder.communityText = (TextView)convertView.findViewById(R.id.community_text);
            holder.editBtn = (Button)convertView.findViewById(R.id.edit_btn);
            convertView.setTag(holder);
        } else {
            holder = (Holder)convertView.getTag();
        }
        // Stored before the listeners are attached, so row clicks read the index of the item this
        // row now shows.
        holder.position = position;
        // 判断是否是默认地址（若为默认地址则应该显示对号）
        if (d.isUse == 0) {
        	// An isUse of 0 hides the check mark; any other value shows it.
        	holder.isUse.setVisibility(View.GONE);
        } else {
        	holder.isUse.setVisibility(View.VISIBLE);
        }
        // 内容
        holder.positionText.setText(d.text);
        // community must be non-null, since its name is read directly.
        holder.communityText.setText(d.community.name);
        // 功能按钮
        holder.editBtn.setTag(position);
        holder.editBtn.setOnClickListener(new OnClickListener() {
        	@Override
            public void onClick(View v) {
        		// 状态改变
        		isDeleting = !isDeleting;
        		Integer position = (Integer)v.getTag();
        		if (l != null) {
        			// The index from the button tag is passed on to onItemEditClick.
        			l.onItemEditClick(position);
        		}
            }
        });
        // 点击
        convertView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's tag is the Holder set when it was inflated, so this yields the current
                // index.
                Holder h = (Holder)v.getTag();
                if (l != null) {
                	l.onItemClick(h.position);
                }
            }
        });
        // 长点击
        convertView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Holder h = (Holder)v.getTag();
                if (l != null) {
                	l.onItemLongClick(h.position);
                }
                // Consumes the long press, so the row's click does not follow it.
                return true;
            }
        });
        return convertView;
    }

	/**
	 * Three separate callbacks for tap, long press and the edit button; each receives only the
	 * index, so the receiver looks the item up in its own list.
	 */
	public interface PositionItemAdapterListener {
		public void onItemClick(int position);
		public void onItemLongClick(int position);
		public void onItemEditClick(int position);
	}
	
    private class Holder {
        public ImageView isUse;
        public TextView positionText;
        public TextView communityText;
        public Button editBtn;
        public int position;
	}
}
