/*
 * Lets the user pick a start and end time of day, starting at 09:00 and 17:00. Each picker's
 * listener stores the hour and minute and writes a zero-padded HH:MM label. confirm reads the
 * labels and checks that the end comes after the start. It then returns "start - end" under result
 * code Constant.SERVER_TIME.
 */
package com.bravirex.helpcommunity.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.util.Constant;
import com.bravirex.helpcommunity.util.GlobalValue;
import com.bravirex.helpcommunity.view.NavigationBar;

public class TimeRangeActivity extends BaseActivity {
	
	private GlobalValue gc;
	private Context context;
	private TextView tvStart,tvEnd;
	private TimePicker tpStart,tpEnd;
	/**
	 * Hours are 0–23 as delivered by onTimeChanged, even though the pickers show a 12-hour view.
	 */
	private int startHour,startMin,endHour,endMin;
	private String startTime,endTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		gc = GlobalValue.getInstance();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_range);
		
		context = this;
		
		init();
	}
	
	private void init()
	{
		NavigationBar nav = (NavigationBar) findViewById(R.id.title);
		nav.setListener(new NavigationBar.NavigationBarListener() {

			@Override
			public void OnNavigationButtonClick(int which) {
				if (which == 0) {
					// back
					finish();
				} else if(which == 2){
					// confirm
					confirm();
				}
			}
		});
		tvStart = (TextView) findViewById(R.id.tv_start_time);
		tvEnd = (TextView) findViewById(R.id.tv_end_time);
		tvStart.setText("09:00");
		tvEnd.setText("17:00");
		tpStart = (TimePicker) findViewById(R.id.tp_start);
		tpEnd = (TimePicker) findViewById(R.id.tp_end);
		// Only the picker display is 12-hour; the labels are formatted from hourOfDay, so 2 PM
		// shows as "14:00".
		tpStart.setIs24HourView(false);
		tpEnd.setIs24HourView(false);
		tpStart.setCurrentHour(9);
		tpStart.setCurrentMinute(0);
		tpEnd.setCurrentHour(17);
		tpEnd.setCurrentMinute(0);
		// The listeners are attached only after the setCurrent calls, so these fields must be set
		// by hand to match the pickers.
		startHour = 9;
		endMin = 0;
		startMin = 0;
		endHour = 17;
		startTime = "09:00";
		endTime = "17:00";
		tpStart.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				startHour = hourOfDay;
				startMin = minute;
				// Pads each part below 10: (9,5) gives "09:05", (9,30) gives "09:30", (14,5) gives
				// "14:05".
				if(hourOfDay<10 && minute<10){
					tvStart.setText("0" + hourOfDay + ":0" + minute);
				}else if(hourOfDay<10 && minute>9){
					tvStart.setText("0" + hourOfDay + ":" + minute);
				}else if(hourOfDay>9 && minute<10){
					tvStart.setText(hourOfDay + ":" + "0" + minute);
				}else{
					tvStart.setText(hourOfDay + ":" + minute);
				}
			}
		});
		
		tpEnd.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				// Same padding as the start label, e.g. (17,0) gives "17:00".
				endHour = hourOfDay;
				endMin = minute;
				if(hourOfDay<10 && minute<10){
					tvEnd.setText("0" + hourOfDay + ":0" + minute);
				}else if(hourOfDay<10 && minute>9){
					tvEnd.setText("0" + hourOfDay + ":" + minute);
				}else if(hourOfDay>9 && minute<10){
					tvEnd.setText(hourOfDay + ":" + "0" + minute);
				}else{
					tvEnd.setText(hourOfDay + ":" + minute);
				}
			}
		});
	}
	
	/**
	 * Compares hours first and then minutes; equal times give false, and a range past midnight
	 * such as 22:00 to 01:00 also gives false.
	 */
	public boolean isReady(){
		if(endHour>startHour){
			return true;
		}
		
		if(endHour == startHour){
			if(endMin>startMin){
				return true;
			}
		}
		
		return false;
	}
	
	public void confirm(){
		
		// The labels already hold the padded HH:MM text, so the result uses that format.
		startTime = tvStart.getText().toString();
		endTime = tvEnd.getText().toString();
		if(isReady()){
			Intent intent = new Intent();
			// For example "09:00 - 17:00".
			intent.putExtra("time",startTime + " - " + endTime);
			setResult(Constant.SERVER_TIME, intent);
			finish();
		}else{
			// Also shown when both times are equal.
			Toast.makeText(context, "结束时间早于开始时间", Toast.LENGTH_LONG).show();
		}
	}
}
