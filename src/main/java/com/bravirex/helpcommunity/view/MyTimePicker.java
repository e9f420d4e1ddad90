/*
 * A dialog with three number pickers for a day, an hour and a minute, shown as soon as the object
 * is built. The day picker's listener moves the Calendar mDate by whole days, while the hour and
 * minute pickers store their values in mHour and mMinute separately. getTime joins these into
 * text. OK passes that text to the TimePickerLister and Cancel calls cancel; both then dismiss the
 * dialog.
 */
package com.bravirex.helpcommunity.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.NumberPicker;

import com.bravirex.helpcommunity.R;

import java.util.Calendar;

public class MyTimePicker {
	
	private NumberPicker mDateSpinner;
	Dialog dialog;
	Calendar mDate;
	int mHour;
	int mMinute;
	private NumberPicker mHourSpinner;
	private NumberPicker mMinuteSpinner;
	/**
	 * Labels for the day picker: slots 0 to 6 are filled and slots 7 and 8 are blank, matching the
	 * picker's 0 to 8 range.
	 */
	private String[] mDateDisplayValues = new String[9];

	private Button dialogCancel;
	private Button dialogOK;
	
	private TimePickerLister l;
	
	public MyTimePicker(Context context){		

		// The dialog is shown before the views below are looked up and before any listener can be
		// set, and the context is cast to Activity.
		showDialog(context);
		dialogCancel = (Button) dialog.getWindow().findViewById(R.id.btn_cancel);
		dialogOK = (Button) dialog.getWindow().findViewById(R.id.btn_OK);
	    mDate = Calendar.getInstance();
	    mHour = mDate.get(Calendar.HOUR_OF_DAY);
		mMinute = mDate.get(Calendar.MINUTE);
	    mDateSpinner = (NumberPicker) dialog.getWindow().findViewById(R.id.np_date);
	    mDateSpinner.setMinValue(0);
	    mDateSpinner.setMaxValue(8);		
	    // Runs before the day listener is attached and resets the picker to 0, which matches
	    // mDate's starting day.
	    updateDateControl();
	    mDateSpinner.setOnValueChangedListener(mOnDateChangedListener);

	    mHourSpinner = (NumberPicker) dialog.getWindow().findViewById(R.id.np_hour);
	    mHourSpinner.setMaxValue(23);
	    mHourSpinner.setMinValue(0);
	    mHourSpinner.setValue(mHour);
		mHourSpinner.setOnValueChangedListener(mOnHourChangedListener);

	    mMinuteSpinner = (NumberPicker) dialog.getWindow().findViewById(R.id.np_minute);
	    mMinuteSpinner.setMaxValue(59);
	    mMinuteSpinner.setMinValue(0);
	    mMinuteSpinner.setValue(mMinute);
		mMinuteSpinner.setOnValueChangedListener(mOnMinuteChangedListener);
		
		dialogOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(l!= null){
					l.saveTime(getTime());
				}
				dialog.dismiss();
			}
		});
		
		dialogCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(l!= null){
					l.cancel();
				}
				dialog.dismiss();
			}
		});

	}

	public interface TimePickerLister{
		void saveTime(String time);
		void cancel();
	}
	public void setListener(TimePickerLister listener){
		l = listener;
	}
	
	
	/**
	 * Builds year-month-day, two spaces, then hour:minute. Calendar.MONTH is zero-based, so one is
	 * added: month index 2 prints as 3. Only hour and minute are padded, so hour 7 and minute 5
	 * print as 07:05.
	 */
	public String getTime(){
		return new StringBuilder().append(mDate.get(Calendar.YEAR)).append("-").append(mDate.get(Calendar.MONTH) + 1)
				.append("-").append(mDate.get(Calendar.DAY_OF_MONTH)).append("  ").append(formatNum(mHour)).append(":").append(formatNum(mMinute)).toString();
	}
	
	private void showDialog(Context context){
		//view实例化
		View view=((Activity)context).getLayoutInflater().inflate(R.layout.time_pick_dialog, null);		
		dialog = new Dialog(context,R.style.transparentFrameWindowStyle);
		//布局装载到dialog
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		//Window，用来定位显示
		Window window = dialog.getWindow();
		//设定动画
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x =0;
		wl.y = ((Activity)context).getWindowManager().getDefaultDisplay().getHeight();
		//配置其他属性
		wl.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		
		dialog.show();		
	}
	
	private NumberPicker.OnValueChangeListener mOnDateChangedListener = new NumberPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			// Applies the difference between values, so moving from 2 to 5 adds three days and
			// moving back subtracts three. This keeps mDate in step with the picker because the
			// picker starts at 0 on mDate's day.
			mDate.add(Calendar.DAY_OF_MONTH, newVal - oldVal);
		}
	};
	
	private NumberPicker.OnValueChangeListener mOnHourChangedListener = new NumberPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			mHour = mHourSpinner.getValue();
		}
	};
    
	private NumberPicker.OnValueChangeListener mOnMinuteChangedListener = new NumberPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			mMinute = mMinuteSpinner.getValue();
		}
	};
	
	/**
	 * Pads to two digits: 7 becomes "07" and 12 stays "12".
	 */
	private String formatNum(int num) {
		return (num < 10) ? ("0" + num) : ("" + num);
	}
    
	private void updateDateControl() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(mDate.getTimeInMillis());
		// Starting one day back lets the loop's first add land on mDate, so slot 0 shows mDate's
		// own day.
		cal.add(Calendar.DAY_OF_YEAR, -1);
		mDateSpinner.setDisplayedValues(null);
		
		Calendar cal0 = Calendar.getInstance();
		String todatStr = (cal0.get(Calendar.MONTH) + 1) + "月" + cal0.get(Calendar.DAY_OF_MONTH)+"日";
		
		for (int i = 0; i < 7; ++i) {
			cal.add(Calendar.DAY_OF_YEAR, 1);			
			mDateDisplayValues[i] = (String) DateFormat.format("MM月dd日 E", cal);
			String d = (String) DateFormat.format("M月d日", cal);
			// The month and day, without the year, are compared with the current date, and the
			// matching entry's label is replaced with the today text.
			if(todatStr.equals(d)){
				mDateDisplayValues[i] = "今天";
			}
		}
		mDateDisplayValues[8] = mDateDisplayValues[7] = "";
		mDateSpinner.setDisplayedValues(mDateDisplayValues);
		mDateSpinner.setValue(0); 
		mDateSpinner.invalidate();
	}

}
