/*
 * Shows the shared category list from GlobalValue as a single-choice list. Tapping a row checks
 * it, sends the chosen SHandCategoryModel and its position back to the caller with result code
 * 2002, and closes the screen. Navigation button 0 and back() close the screen without setting a
 * result.
 */
package com.bravirex.helpcommunity.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.user.model.SHandCategoryModel;
import com.bravirex.helpcommunity.util.GlobalValue;
import com.bravirex.helpcommunity.view.NavigationBar;
import com.bravirex.helpcommunity.view.NoTitleBarActivity;

import java.util.List;

public class SecondHandCategoryActivity extends NoTitleBarActivity {

	/**
	 * Result code handed to setResult when a category is picked, so the caller can tell this
	 * result apart from others.
	 */
	private static final int CATEGORY = 2002;

	Context context;

	private GlobalValue gc;

	private BaseAdapter mAdapter;

	/**
	 * Position of the checked row, or -1 when nothing is checked; getView checks only the row
	 * whose position matches it.
	 */
	private int selected = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// gc must be assigned before init() runs, because the adapter built there reads
		// gc.shandCategories when it is created.
		gc = GlobalValue.getInstance();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_second_hand_category);
		context = this;
		init();

	}

	private void init() {
		ListView categoryList = (ListView) findViewById(R.id.categoryList);

		mAdapter = new BaseAdapter() {

			// Holds the same list object as gc.shandCategories, not a copy, so getCount and
			// getView always read the shared list.
			private List<SHandCategoryModel> mDatas = gc.shandCategories;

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
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.radio_text, null);
				}

				RadioButton rb = (RadioButton) convertView
						.findViewById(R.id.radioButton);
				// Rows are recycled, so the check is set on both branches each time; otherwise a
				// reused view could keep a stale check.
				if (selected == position) {
					rb.setChecked(true);
				} else {
					rb.setChecked(false);
				}

				// Clicks are handled by the list item, not the radio button
				rb.setClickable(false);
				rb.setFocusable(false);
				TextView text = (TextView) convertView.findViewById(R.id.name);
				text.setText(mDatas.get(position).text);
				text.setFocusable(false);

				return convertView;
			}

		};
		categoryList.setAdapter(mAdapter);

		categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the clicked position; storing it lets getView check that row on the next
				// redraw.
				selected = arg2;

				// Redraws the rows so the new check shows before the screen closes.
				mAdapter.notifyDataSetChanged();

				Intent intent = new Intent();
				// The cast is needed because getItem returns Object; for example, tapping the
				// third row returns that model with positionIndex 2.
				intent.putExtra("category",
						(SHandCategoryModel) mAdapter.getItem(arg2));

				intent.putExtra("positionIndex", arg2);
				setResult(CATEGORY, intent);

				finish();

			}
		});

		NavigationBar nav = (NavigationBar) findViewById(R.id.title);
		nav.setListener(new NavigationBar.NavigationBarListener() {

			@Override
			public void OnNavigationButtonClick(int which) {
				// Only button 0 is handled; any other value does nothing.
				if (which == 0) {
					finish();
				}
			}
		});
	}

	public void back(View view) {
		finish();
	}
}
