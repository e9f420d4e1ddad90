/*
 * Shows a dialog anchored to the bottom of the screen, with two tabs of hour and minute pickers
 * for a start time and an end time, and hands the chosen range to a listener as text. The
 * constructor builds and shows the dialog at once, then wires up the tabs and pickers. The
 * selected tab sets Status, which tells the two shared change listeners which pair of fields to
 * update. On OK, getStartTime and getEndTime format the values, isReady checks that the start
 * comes first, and only then is saveTime called; the dialog closes either way.
 */
package com.bravirex.helpcommunity.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TabHost;
import android.widget.Toast;

import com.bravirex.helpcommunity.R;

import java.util.Calendar;

public class MyTimeRangePicker {
	Dialog dialog;
	/**
	 * Values the user turned a picker to; 0 means untouched, and the getters then fall back to
	 * mHour/mMinute or mHour2/mMinute2.
	 */
	private int startHour,startMinute,endHour,endMinute;
	private TimePickerLister l;
	public void setListener(TimePickerLister l) {
		this.l = l;
	}
	private String startTime,endTime;
	public String getStartTime() {
		String s = "";
		// A zero field falls back to mHour or mMinute, which start at the current time and are
		// written together with startHour and startMinute, so a deliberately picked 0 still comes
		// out as 0. Example at 14:30 with only the minute moved to 45: startHour is 0, so the
		// result is "14:45".
		if(startHour==0&&startMinute==0){
			s = formatNum(mHour)+":"+formatNum(mMinute);
		}else if(startHour==0){
			s = formatNum(mHour)+":"+formatNum(startMinute);
		}else if(startMinute==0){
			s = formatNum(startHour)+":"+formatNum(mMinute);
		}else{
			s = formatNum(startHour)+":"+formatNum(startMinute);
		}
		return s;
	}
	public String getEndTime() {
		String s = "";
		// Same fallback rule as getStartTime, applied to the end pickers with mHour2 and mMinute2.
		if(endHour==0&&endMinute==0){
			s = formatNum(mHour2)+":"+formatNum(mMinute2);
		}else if(endHour==0){
			s = formatNum(mHour2)+":"+formatNum(endMinute);
		}else if(endMinute==0){
			s = formatNum(endHour)+":"+formatNum(mMinute2);
		}else{
			s = formatNum(endHour)+":"+formatNum(endMinute);
		}
		return s;
	}
	private Button dialogCancel,dialogOK;
	
	private final int STATUS_START = 0;
	private final int STATUS_END = 1;
	//确认记录是设置的开始时间还是结束时间
	private int Status = 0;
	private TabHost mTabHost;
	// 获取当前的小时、分钟
	Calendar mDate;
	int mHour;
	int mMinute;
	private NumberPicker mHourSpinner;
	private NumberPicker mMinuteSpinner;
	int mHour2;
	int mMinute2;
	private NumberPicker mHourSpinner2;
	private NumberPicker mMinuteSpinner2;
	/*
	 * 数字改变时的接口函数 hour设置界面的时间
	 */
	private NumberPicker.OnValueChangeListener mOnHourChangedListener = new NumberPicker.OnValueChangeListener() {
		
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			
			// The active tab, not the picker argument, decides which pair of pickers is read and
			// which fields are written.
			if(Status==STATUS_START){
				mHour = mHourSpinner.getValue();
				startHour = mHour;
			}else if(Status==STATUS_END){
				mHour2 = mHourSpinner2.getValue();
				endHour = mHour2;
			}
		}
	};
	private NumberPicker.OnValueChangeListener mOnMinuteChangedListener = new NumberPicker.OnValueChangeListener() {
		
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			if(Status==STATUS_START){
				mMinute = mMinuteSpinner.getValue();
				startMinute = mMinute;
			}else if(Status==STATUS_END){
				mMinute2 = mMinuteSpinner2.getValue();
				endMinute = mMinute2;
			}
		}
	};	

	public MyTimeRangePicker(final Context context){
		// The dialog must exist before any lookup below, since every view is found in its window.
		showDialog(context);
		mTabHost = (TabHost)dialog.getWindow().findViewById(R.id.tabhost);
		mTabHost.setup();
		TabHost.TabSpec spec1;           
		// Tab tags are "0" and "1", so onTabChanged can map them back to the status constants by
		// string comparison.
		spec1 = mTabHost.newTabSpec(String.valueOf(STATUS_START));
		spec1.setContent(R.id.tab1);    
		spec1.setIndicator("开始时间",null);    
		TabHost.TabSpec spec2 = mTabHost.newTabSpec(String.valueOf(STATUS_END));   
		spec2.setIndicator("结束时间",null);
		spec2.setContent(R.id.tab2);   
		mTabHost.addTab(spec1);           
		mTabHost.addTab(spec2);
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				
				if(tabId.equals(String.valueOf(STATUS_START))){
					Status = STATUS_START;
				}else if(tabId.equals(String.valueOf(STATUS_END))){
					Status = STATUS_END;
				}
			}
		});

		// Both tabs start at the current hour and minute, so an untouched picker reports the
		// current time.
		mDate = Calendar.getInstance();
		mHour = mDate.get(Calendar.HOUR_OF_DAY);
		mMinute = mDate.get(Calendar.MINUTE);
		mHourSpinner  = (NumberPicker)dialog.getWindow().findViewById(R.id.np_hour);
		mHourSpinner.setMaxValue(23);
		mHourSpinner.setMinValue(0);
		mHourSpinner.setValue(mHour);
		mHourSpinner.setOnValueChangedListener(mOnHourChangedListener);
		mMinuteSpinner  = (NumberPicker)dialog.getWindow().findViewById(R.id.np_minute);
		mMinuteSpinner.setMaxValue(59);
		mMinuteSpinner.setMinValue(0);
		mMinuteSpinner.setValue(mMinute);
		mMinuteSpinner.setOnValueChangedListener(mOnMinuteChangedListener);
		mHour2 = mDate.get(Calendar.HOUR_OF_DAY);
		mMinute2 = mDate.get(Calendar.MINUTE);
		mHourSpinner2  = (NumberPicker)dialog.getWindow().findViewById(R.id.np_hour2);
		mHourSpinner2.setMaxValue(23);
		mHourSpinner2.setMinValue(0);
		mHourSpinner2.setValue(mHour2);
		mHourSpinner2.setOnValueChangedListener(mOnHourChangedListener);
		mMinuteSpinner2  = (NumberPicker)dialog.getWindow().findViewById(R.id.np_minute2);
		mMinuteSpinner2.setMaxValue(59);
		mMinuteSpinner2.setMinValue(0);
		mMinuteSpinner2.setValue(mMinute2);
		mMinuteSpinner2.setOnValueChangedListener(mOnMinuteChangedListener);
		dialogCancel = (Button)dialog.getWindow().findViewById(R.id.btn_cancel);
		dialogOK = (Button)dialog.getWindow().findViewById(R.id.btn_OK);
		dialogOK.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(l!=null){

					// When no listener has been set, nothing is validated or reported, but the
					// dialog is still dismissed.
					if(isReady(getStartTime(),getEndTime())){
						l.saveTime(getStartTime()+" - "+getEndTime());	
					}
					else{
						Toast.makeText(context, "设置有误，请重新设置有效时间段", Toast.LENGTH_LONG).show();
					}
				}
				dialog.dismiss();
			}
			
		});
		dialogCancel.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
			
		});
	}
	/**
	 * Reads hours from positions 0–1 and minutes from 3–4, so both strings must be in the
	 * zero-padded HH:MM form that formatNum produces. Returns true only when the start is strictly
	 * earlier: 09:30 to 09:45 passes, while 09:45 to 09:45 and 10:00 to 09:59 fail.
	 */
	public boolean isReady(String startTime,String endTime){
		boolean back=true;
		int start_h=Integer.parseInt(startTime.substring(0, 2)); 
		int start_m=Integer.parseInt(startTime.substring(3, 5));  
		int end_h=Integer.parseInt(endTime.substring(0, 2)); 
		int end_m=Integer.parseInt(endTime.substring(3, 5)); 
		if(start_h<end_h){}
		else{
			if(start_h==end_h){
				if(start_m<end_m){}
				else{back=false;}
			}
			else{back=false;}
		}
		return back;
	}
	
	/**
	 * Pads to two digits: 7 becomes "07", 12 stays "12".
	 */
	private String formatNum(int num){
		return num<10?"0"+num:""+num;
	}
	private void showDialog(Context context){
		// The context is cast to Activity here and again for the display height, so the picker
		// must be built with an Activity.
		View view = ((Activity)context).getLayoutInflater().inflate(R.layout.time_range_pick_dialog , null);
		dialog = new Dialog(context,R.style.transparentFrameWindowStyle);
		dialog.setContentView(view,new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		 //根据x，y坐标设置窗口需要显示的位置 
		
		wl.x = 0; //x小于0左移，大于0右移
		// Setting y to the full display height pushes the window to the bottom edge of the screen.
		wl.y = ((Activity)context).getWindowManager().getDefaultDisplay().getHeight();  //y小于0上移，大于0下移
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;	
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		//设置窗口的属性
		dialog.onWindowAttributesChanged(wl);
		// Touching outside closes the dialog without calling the listener, just as Cancel does.
		dialog.setCanceledOnTouchOutside(true);
		//显示
		dialog.show();
	}
	/**
	 * Receives the range as "HH:MM - HH:MM", and only after isReady has accepted it.
	 */
	public interface TimePickerLister{
		public void saveTime(String time);
	
	}
}
