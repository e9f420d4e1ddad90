/*
 * An action bar of up to four buttons. Its layout is chosen either by a layout id passed to the
 * code constructor or by the communicateStyle attribute in XML. Both paths look up the same set of
 * optional views, any of which may be missing from the chosen layout, and register this object as
 * their click handler. A click is resolved to a button, and that button's String tag selects one
 * of the four CommunicateActionBarListener callbacks. Button texts come from an array indexed by
 * slot.
 */
package com.bravirex.helpcommunity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bravirex.helpcommunity.R;

public class CommunicateActionBar extends LinearLayout implements View.OnClickListener {

	private String LOG_TAG = "CommunicateActionBar";
	private Context  context;
	/**
	 * Text slots: index 0 feeds btn1, btn11 and btn12; index 1 feeds btn2; index 2 feeds btn3,
	 * btn31 and btn32; index 3 feeds btn4.
	 */
	private Button btn1,btn2,btn3,btn4;
	/**
	 * Optional containers. When present, they take clicks in place of btn1 and btn2, and onClick
	 * maps each one back to its button.
	 */
	private RelativeLayout rlButton1,rlButton2;
	private Button btn31,btn32;
	private Button btn11,btn12;
	private LinearLayout container;
	private LinearLayout.LayoutParams mfp;
	private CommunicateActionBarListener l;
	
	public CommunicateActionBar(Context context,int style,String[] widgetTexts) {
		super(context);		
		// style is a layout resource id inflated straight into this view, not a style attribute.
		LayoutInflater.from(context).inflate(style, this);
		btn1 = (Button) findViewById(R.id.button1);
		btn2 = (Button) findViewById(R.id.button2);
		btn3 = (Button) findViewById(R.id.button3);
		btn4 = (Button) findViewById(R.id.button4);
		
		rlButton1 = (RelativeLayout) findViewById(R.id.rl_button1);
		rlButton2 = (RelativeLayout) findViewById(R.id.rl_button2);
		
		btn31 = (Button) findViewById(R.id.button3_1);
		btn32 = (Button) findViewById(R.id.button3_2);
		btn11 = (Button) findViewById(R.id.button1_1);
		btn12 = (Button) findViewById(R.id.button1_2);
		// Missing array entries become empty text, so an array of length 2 leaves btn3 and btn4
		// blank.
		if(rlButton1 != null){
			rlButton1.setOnClickListener(this);
			btn1.setText(widgetTexts.length > 0 ? widgetTexts[0] : "");
		}
		else if (btn1 != null) {
			btn1.setOnClickListener(this);
			btn1.setText(widgetTexts.length > 0 ? widgetTexts[0] : "");
		}
		if((btn11!=null) || (btn12!=null)){
			String color1 = widgetTexts.length > 0 ? widgetTexts[0] : "";
			// Only one button of the pair is shown. If the first text contains the literal checked
			// here, btn12 is shown and wired; otherwise btn11 is.
			if(color1.contains("取消")){
				btn11.setVisibility(View.GONE);
				btn12.setVisibility(View.VISIBLE);
				btn12.setOnClickListener(this);
				btn12.setText(widgetTexts.length > 0 ? widgetTexts[0] : "");				
			}
			else{
				btn11.setVisibility(View.VISIBLE);
				btn12.setVisibility(View.GONE);
				btn11.setOnClickListener(this);
				btn11.setText(widgetTexts.length > 0 ? widgetTexts[0] : "");				
			}			
		}
		
		if(rlButton2 != null){
			rlButton2.setOnClickListener(this);
			btn2.setText(widgetTexts.length > 1 ? widgetTexts[1] : "");
		}
		else if (btn2 != null) {
			btn2.setOnClickListener(this);
			btn2.setText(widgetTexts.length > 1 ? widgetTexts[1] : "");
		}
		if (btn3 != null) {
			btn3.setOnClickListener(this);
			btn3.setText(widgetTexts.length > 2 ? widgetTexts[2] : "");
		}
		if((btn31!=null) || (btn32!=null)){
			String color1 = widgetTexts.length > 2 ? widgetTexts[2] : "";
			// The third slot works the same way but needs an exact match, so a longer text that
			// contains this literal still selects btn31.
			if(color1.equals("退单")){
				btn31.setVisibility(View.GONE);
				btn32.setVisibility(View.VISIBLE);
				btn32.setOnClickListener(this);
				btn32.setText(widgetTexts.length > 2 ? widgetTexts[2] : "");				
			}
			else{
				btn31.setVisibility(View.VISIBLE);
				btn32.setVisibility(View.GONE);
				btn31.setOnClickListener(this);
				btn31.setText(widgetTexts.length > 2 ? widgetTexts[2] : "");				
			}			
		}
		
		if (btn4 != null) {
			btn4.setOnClickListener(this);
			btn4.setText(widgetTexts.length > 3 ? widgetTexts[3] : "");
		}
	}

	public CommunicateActionBar(Context context, AttributeSet attrs) {
		super(context,attrs);		
		init(context,attrs);
	}
	
	/**
	 * Changes only texts, not visibility or listeners, so the pair choice made at construction
	 * stays in place; both buttons of a pair receive the same text.
	 */
	public void setWidgetTexts(String[] widgetTexts){
		if (btn1 != null) {
			btn1.setText(widgetTexts.length > 0 ? widgetTexts[0] : "");
		}
		if (btn11 != null) {
			btn11.setText(widgetTexts.length > 0 ? widgetTexts[0] : "");
		}
		if (btn12 != null) {
			btn12.setText(widgetTexts.length > 0 ? widgetTexts[0] : "");
		}
		if (btn2 != null) {
			btn2.setText(widgetTexts.length > 1 ? widgetTexts[1] : "");
		}
		if (btn3 != null) {
			btn3.setText(widgetTexts.length > 2 ? widgetTexts[2] : "");
		}
		if (btn31 != null) {
			btn31.setText(widgetTexts.length > 2 ? widgetTexts[2] : "");
		}
		if (btn32 != null) {
			btn32.setText(widgetTexts.length > 2 ? widgetTexts[2] : "");
		}
		if (btn4 != null) {
			btn4.setText(widgetTexts.length > 3 ? widgetTexts[3] : "");
		}
		
	}
	
	public void setListener(CommunicateActionBarListener listener){
		l = listener;
	}
	
	private void init(Context context,AttributeSet attrs){
		this.context = context;
		Log.v(LOG_TAG, "attrs.getAttributeValue(\"\", \"communicateStyle\"):"+attrs.getAttributeValue(null, "communicateStyle"));
		// The attribute is read with a null namespace, so it has to be written without a prefix.
		// The value is tested with contains against the four style strings in order, and the first
		// match picks the layout. If nothing matches, nothing is inflated, every lookup below
		// returns null and the bar stays empty.
		String communicateStyle = attrs.getAttributeValue(null, "communicateStyle");
		if (communicateStyle.contains(context.getString(R.string.style_with_one_button))) {
			LayoutInflater.from(context).inflate(R.layout.communicate_action_bar_style1, this);
		}
		else if(communicateStyle.contains(context.getString(R.string.style_with_two_button))){
			LayoutInflater.from(context).inflate(R.layout.communicate_action_bar_style2, this);
		}
		else if (communicateStyle.contains(context.getString(R.string.style_with_three_button))) {
			LayoutInflater.from(context).inflate(R.layout.communicate_action_bar_style3, this);
		}else if(communicateStyle.contains(context.getString(R.string.style_with_four_button))){
			LayoutInflater.from(context).inflate(R.layout.communicate_action_bar_style4, this);
		}
		btn1 = (Button) findViewById(R.id.button1);
		btn2 = (Button) findViewById(R.id.button2);
		btn3 = (Button) findViewById(R.id.button3);
		btn4 = (Button) findViewById(R.id.button4);
		
		rlButton1 = (RelativeLayout) findViewById(R.id.rl_button1);
		rlButton2 = (RelativeLayout) findViewById(R.id.rl_button2);
		
		btn31 = (Button) findViewById(R.id.button3_1);
		btn32 = (Button) findViewById(R.id.button3_2);
		btn11 = (Button) findViewById(R.id.button1_1);
		btn12 = (Button) findViewById(R.id.button1_2);
		
		// Unlike the code constructor, this path sets no texts, and it wires both buttons of each
		// pair whichever one is visible.
		if(rlButton1 != null){
			rlButton1.setOnClickListener(this);
		}
		else if (btn1 != null) {
			btn1.setOnClickListener(this);
		}
		if (btn11 != null) {
			btn11.setOnClickListener(this);
		}
		if (btn12 != null) {
			btn12.setOnClickListener(this);
		}
		if(rlButton2 != null){
			rlButton2.setOnClickListener(this);
		}
		else if (btn2 != null) {
			btn2.setOnClickListener(this);
		}
		if (btn3 != null) {
			btn3.setOnClickListener(this);
		}
		if (btn31 != null) {
			btn31.setOnClickListener(this);
		}
		if (btn32 != null) {
			btn32.setOnClickListener(this);
		}
		if (btn4 != null) {
			btn4.setOnClickListener(this);
		}		
	}
	
	@Override
	public void onClick(View v) {
		Button b = null;
		// A container click is resolved to the button inside it, because only buttons carry the
		// tag; any other view is cast to Button.
		if(v.equals(rlButton1)){
			b = btn1;
		}
		else if(v.equals(rlButton2)){
			b = btn2;
		}else{
			b = (Button) v;
		}
		// The tag is compared with four string resources, and a tag matching none of them does
		// nothing. Exceptions raised here or by the listener are caught and printed.
		String btnStyle = (String) b.getTag();
		if(l != null){
			try {
				if (btnStyle.equals(getContext().getString(R.string.communicatebar_btn_cancel)))	{
					l.onCancelClick();
				}
				else if (btnStyle.equals(getContext().getString(R.string.communicatebar_btn_confirmed))) {
					l.onConfirmClick();
				}
				else if (btnStyle.equals(getContext().getString(R.string.communicatebar_btn_tel))) {   //打电话
					l.onTelClick();
				}
				else if (btnStyle.equals(getContext().getString(R.string.communicatebar_btn_msg))) {   //发消息
					l.onMsgClick();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	public interface CommunicateActionBarListener{
		void onCancelClick();
		void onConfirmClick();
		void onTelClick();
		void onMsgClick();
	}
}
