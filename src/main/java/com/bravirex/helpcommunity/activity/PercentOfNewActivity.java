/*
 * Shows the entries of the PercentOfNew string array as a single-choice radio list. Tapping an
 * entry marks it and returns its text under "text". It also returns a float under "value": 1.0 for
 * the first array entry and 0.9 for any other. The result is sent with result code 2001, and then
 * the screen closes.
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
import com.bravirex.helpcommunity.view.NavigationBar;
import com.bravirex.helpcommunity.view.NoTitleBarActivity;

public class PercentOfNewActivity extends NoTitleBarActivity{
/**
 * This is the result code handed to setResult, which the caller checks.
 */
private static final int PERCENT_OF_NEW = 2001;
Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_percent_of_new);
        context = this;
        init();
    }
    /**
     * 初始化相关控件
     */
    private void init() {
    	final String[] percent = this.getResources().getStringArray(R.array.PercentOfNew);
    	ListView percentOfNewList = (ListView) findViewById(R.id.percentOfNewList);
    	final BaseAdapter adapter =  new BaseAdapter() {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are recycled, so a layout is inflated only when no old view is offered.
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.radio_text, null);
				}
				RadioButton rb = (RadioButton) convertView
						.findViewById(R.id.radioButton);
				// The checked state is set in both branches because a recycled row may still carry
				// the check from another position.
				if (selected == position) {
					rb.setChecked(true);
				}else{
					rb.setChecked(false);
				}
				// The radio button is neither clickable nor focusable, so taps reach the ListView
				// row and fire onItemClick.
				rb.setClickable(false);
				rb.setFocusable(false);
				
				TextView text = (TextView) convertView.findViewById(R.id.name);
				text.setText(percent[position]);
				text.setFocusable(false);
				return convertView;
			}
			
			@Override
			public long getItemId(int position) {
				return position;
			}
			
			@Override
			public Object getItem(int position) {
				// Nothing is returned here; the click handler reads the text straight from percent
				// by position.
				return null;
			}
			
			@Override
			public int getCount() {
				return percent.length;
			}
		};
		percentOfNewList.setAdapter(adapter);
		percentOfNewList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The selection is redrawn before the result is set and the activity finishes.
				selected = arg2;
				adapter.notifyDataSetChanged();
				Intent intent = new Intent();
				intent.putExtra("text", percent[arg2]);
				String[] percents = PercentOfNewActivity.this.getResources().getStringArray(R.array.PercentOfNew);
				if (percents.length > 0) {
					// The choice is made by comparing text with the first entry. For example,
					// position 0 gives 1.0f, and position 2 gives 0.9f unless its text equals
					// entry 0.
					intent.putExtra("value", percent[arg2].equals(percents[0]) ? 1.0f: 0.9f);
				}else{
					intent.putExtra("value", 0.0f);
				}
				
				PercentOfNewActivity.this.setResult(PERCENT_OF_NEW, intent);
				PercentOfNewActivity.this.finish();
			}
		});
    	NavigationBar nav = (NavigationBar) findViewById(R.id.title);
		nav.setListener(new NavigationBar.NavigationBarListener() {
			@Override
			public void OnNavigationButtonClick(int which) {
				if (which == 0) {
					finish();
				}
			}
		});
    }
    /**
     * A value of -1 means no row is checked when the list first appears.
     */
    private int selected = -1;
	/**
	 * Takes a View so it can serve as a click handler; it only closes the screen.
	 */
	public void back(View view) {
		finish();
	}


}
