/*
 * Lists top-level skill categories as text rows and keeps one of them highlighted. A tap tells the
 * listener, stores the row as positionSelected, and redraws all rows so the highlight moves.
 */
package com.bravirex.helpcommunity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.user.model.SkillCategoryModel;

import java.util.List;

/**
 * 一级分类代码
 */
public class ParentCategoryAdapter extends BaseAdapter{	

    private List<SkillCategoryModel> lists;
    private LayoutInflater inflater=null;
    private Context context;
	
	private ParentCategoryAdapterListener l;
	/**
	 * Index of the highlighted row; it starts at 0, so the first category is highlighted before
	 * any tap.
	 */
	private int positionSelected;
   
    public ParentCategoryAdapter(Context c,List<SkillCategoryModel> datas){
    	lists = datas;
    	inflater = LayoutInflater.from(c);
		context = c;
    }    
    
    public void setListener(ParentCategoryAdapterListener l) {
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
        if (convertView == null) {
       	 convertView = LayoutInflater.from(context).inflate(R.layout.list_first_class_item,null,false);
        }
        
        // Every bind sets both text color and background, so a recycled row never keeps a
        // highlight from another position.
        TextView tv = (TextView)convertView.findViewById(R.id.tv);
        // 选中
        if (position == positionSelected) {
        	tv.setTextColor(convertView.getResources().getColor(R.color.HC_Red));
			tv.setBackgroundDrawable(convertView.getResources().getDrawable(R.drawable.pic_category_choose));
        } else {
        	tv.setTextColor(convertView.getResources().getColor(R.color.HC_text_label));// 文本颜色
			tv.setBackgroundColor(convertView.getResources().getColor(R.color.HC_category_list));// 背景颜色
        }
        tv.setText(lists.get(position).text);
        // The position travels in the TextView's tag, so the click handler knows which row was
        // tapped.
        tv.setTag(position);
		tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Integer index = (Integer) v.getTag();
					if (l != null) {
						// The listener is told before positionSelected changes.
						l.onItemClick(index);
					}
					positionSelected = index;
					// Redraws every row so the old highlight is cleared and the new one drawn.
					notifyDataSetChanged();
				}
			});
        return convertView;
    }

	public interface ParentCategoryAdapterListener {
		public void onItemClick(int position);
	}
	
}
