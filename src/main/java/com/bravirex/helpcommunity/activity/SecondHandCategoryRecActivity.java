/*
 * Multi-select version of the category picker. The adapter copies gc.shandCategories and toggles a
 * row's state in a position-keyed map on each tap. Both the confirm button and navigation button 0
 * return the selected positions as strings under "ids" with result code
 * Constant.SH_CATEGORY_REC_SET, then close. back() closes without setting a result.
 */
package com.bravirex.helpcommunity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.user.model.SHandCategoryModel;
import com.bravirex.helpcommunity.util.Constant;
import com.bravirex.helpcommunity.util.GlobalValue;
import com.bravirex.helpcommunity.view.NavigationBar;
import com.bravirex.helpcommunity.view.NoTitleBarActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SecondHandCategoryRecActivity extends NoTitleBarActivity {
	private GlobalValue gc;
	private Button btnConfirm;
	private SHandListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		gc = GlobalValue.getInstance();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_second_hand_category);
		init();

	}

	private void init() {
		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		ListView categoryList = (ListView) findViewById(R.id.categoryList);
		mAdapter = new SHandListAdapter();

		categoryList.setAdapter(mAdapter);

		NavigationBar nav = (NavigationBar) findViewById(R.id.title);
		nav.setListener(new NavigationBar.NavigationBarListener() {

			@Override
			public void OnNavigationButtonClick(int which) {
				if (which == 0) {
					finishCurrentActivity();
				}
			}
		});
		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finishCurrentActivity();
			}
		});
	}

	private void finishCurrentActivity() {
		Intent to = new Intent();
		// The ids are list positions, not fields of the models; for example, checking rows 0 and 3
		// gives ["0", "3"], in HashMap iteration order.
		to.putStringArrayListExtra("ids", getIdsSelected());
		setResult(Constant.SH_CATEGORY_REC_SET, to);
		finish();
	}

	private ArrayList<String> getIdsSelected() {
		ArrayList<String> idsStr = new ArrayList<String>();
		// Converts each Integer position to its decimal string, because the result is sent as a
		// string array list.
		List<Integer> ids = mAdapter.getDatasIdSelected();
		for (int i = 0; i < ids.size(); i++) {
			idsStr.add(String.valueOf(ids.get(i)));
		}
		return idsStr;
	}

	public void back(View view) {
		finish();
	}

	class SHandListAdapter extends BaseAdapter {
		private List<SHandCategoryModel> mDatas = new ArrayList<SHandCategoryModel>();
		// Selection state keyed by list position
		private Map<Integer, Boolean> selects = new HashMap<Integer, Boolean>();

		public SHandListAdapter() {
			// Copies the entries into the adapter's own list when it is built, so the list does
			// not pick up later changes to gc.shandCategories.
			mDatas.addAll(gc.shandCategories);
		}

		/**
		 * Returns only the keys whose value is true. For example, tapping row 2 twice leaves
		 * {2=false}, so row 2 is skipped.
		 */
		public List<Integer> getDatasIdSelected() {
			List<Integer> ids = new ArrayList<Integer>();
			Set<Map.Entry<Integer, Boolean>> set = selects.entrySet();
			Iterator<Map.Entry<Integer, Boolean>> i = set.iterator();
			while (i.hasNext()) {
				Map.Entry<Integer, Boolean> entry = i.next();
				Boolean value = entry.getValue();
				// The value is never null here, because every put stores a boxed boolean.
				if (value) {
					ids.add(entry.getKey());
				}
			}
			return ids;
		}

		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The Holder is cached in the view's tag, so each row's subviews are looked up once,
			// when it is inflated.
			Holder h;
			if (convertView == null) {
				h = new Holder();
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.radio_text, null);
				h.rb = (RadioButton) convertView
						.findViewById(R.id.radioButton);
				h.tv = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(h);
			} else {
				h = (Holder) convertView.getTag();
			}
			// The index is reset on every bind, because a recycled view may now show a different
			// position; the click handler reads it back from the tag.
			h.index = position;
			Boolean selectedState = selects.get(position);
			// A null entry (a row never tapped) counts as unselected.
			h.isSelected = selectedState != null && selectedState;
			h.tv.setText(mDatas.get(position).text);
			h.rb.setChecked(h.isSelected);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Holder h = (Holder) v.getTag();
					// Flips the holder's state, records it under the row's current position, then
					// redraws so the radio button matches the map.
					h.isSelected = !h.isSelected;
					selects.put(h.index, h.isSelected);
					notifyDataSetChanged();
				}
			});
			return convertView;
		}

		class Holder {
			public RadioButton rb;
			public TextView tv;
			public boolean isSelected;
			public int index;
		}
	}
}
