/*
 * Custom title bar whose layout and controls are chosen by XML attributes read without a
 * namespace: navStyle picks one of six layouts, while titleText, rightText and back fill in or
 * hide parts of it. init runs from the XML constructor. It inflates the layout, sizes the bar to
 * the screen and sends clicks to a single NavigationBarListener. Each control reports a plain int
 * code: 0 for back or the nearby area, 1 for the style 5 title, 2 for the right button, and 30 or
 * 31 when the like box is checked or unchecked.
 */
package com.bravirex.helpcommunity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravirex.helpcommunity.R;

/**
 * 自定义 titlebar
 * 
 */
public class NavigationBar extends RelativeLayout {
	public interface NavigationBarListener {
		void OnNavigationButtonClick(int whichButton);//0--返回
	}
	
	/**
	 * 向左的按钮
	 */
	
	public static final int NAVIGATION_BUTTON_LEFT = 0;
	/**
	 * 向右的按钮
	 */
	public static final int NAVIGATION_BUTTON_RIGHT = 1;
	/**
	 * button back
	 */
	private Button backBtn;
	/**
	 * button add
	 */
	private Button rightBtn;
	/**
	 * textview title
	 */
	private TextView mTitle;
	/**
	 * Read at click time, so setListener can be called at any point after construction.
	 */
	private NavigationBarListener l;
	private RelativeLayout rlNearBy;
	private CheckBox checkLike;
	
	int screenWidth,screenHeight;

	/**
	 * CompoundButton fires its change listener when setChecked actually changes the state, so this
	 * can also report 30 or 31 to the listener. It has no effect outside style 2, where checkLike
	 * stays unset.
	 */
	public void setIsLike(boolean isLike){
		if(checkLike!=null){
			checkLike.setChecked(isLike);
		}
	}
	
	private void init(Context context,AttributeSet attrs) {
		String communicateStyle = attrs.getAttributeValue(null, "navStyle");
		// Styles are tested in order 1 to 6 with contains, so the first style string found
		// anywhere in navStyle wins. If none matches, init returns and the bar stays empty,
		// leaving every view field null.
		if(communicateStyle.contains(context.getString(R.string.navigation_style_1))){
			LayoutInflater.from(context).inflate(R.layout.navigation_style_1, this);	
		}
		else if(communicateStyle.contains(context.getString(R.string.navigation_style_2))){
			LayoutInflater.from(context).inflate(R.layout.navigation_style_2, this);	
		}else if(communicateStyle.contains(context.getString(R.string.navigation_style_3))){
			LayoutInflater.from(context).inflate(R.layout.navigation_style_3, this);	
		}else if(communicateStyle.contains(context.getString(R.string.navigation_style_4))){
			LayoutInflater.from(context).inflate(R.layout.navigation_style_4, this);	
		}else if(communicateStyle.contains(context.getString(R.string.navigation_style_5))){
			LayoutInflater.from(context).inflate(R.layout.navigation_style_5, this);	
		}else if(communicateStyle.contains(context.getString(R.string.navigation_style_6))){
			LayoutInflater.from(context).inflate(R.layout.navigation_style_6, this);	
		}
		else{
			return;
		}

		
		RelativeLayout rlNav = (RelativeLayout)findViewById(R.id.rl_nav);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		 screenWidth = dm.widthPixels;
		 screenHeight = dm.heightPixels;
		LayoutParams linearParams =(LayoutParams) rlNav.getLayoutParams(); //取控件rlNav当前的布局参数
		// For example, a screen 1920 pixels high gives a bar 137 pixels high.
		linearParams.height = screenHeight/14;// 控件的高设为屏幕高度的1/14

		linearParams.width = screenWidth;// 控件的宽设为屏幕宽度

		rlNav.setLayoutParams(linearParams); //使设置好的布局参数应用到控件rlNav
		
		if(communicateStyle.contains(context.getString(R.string.navigation_style_3))
				||communicateStyle.contains(context.getString(R.string.navigation_style_6))){
			// Styles 3 and 6 have a clickable nearby area instead of a back button, and it reports
			// the left code.
			rlNearBy = (RelativeLayout)findViewById(R.id.rl_nearby);
			rlNearBy.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (l != null) {
						l.OnNavigationButtonClick(NAVIGATION_BUTTON_LEFT);
					}
				}
			});
		}else{
			backBtn = (Button) findViewById(R.id.back_btn);
			if(communicateStyle.contains(context.getString(R.string.navigation_style_5))){
				// Only style 5 honours back="no".
				if(attrs.getAttributeValue(null, "back")!=null){
					if(attrs.getAttributeValue(null, "back").equals("no")){
						backBtn.setVisibility(View.GONE);
					}
				}
			}
			backBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (l != null) {
						l.OnNavigationButtonClick(NAVIGATION_BUTTON_LEFT);
					}
				}
			});
		}

		mTitle = (TextView) findViewById(R.id.title_text);
		mTitle.setText(attrs.getAttributeValue(null, "titleText"));
		// The title "消息" hides the back button; styles 3 and 6 have none.
		if(backBtn!=null && attrs.getAttributeValue(null, "titleText")!=null){
			if(attrs.getAttributeValue(null, "titleText").equals("消息")){
				backBtn.setVisibility(View.GONE);
			}
		}
		
		if(communicateStyle.contains(context.getString(R.string.navigation_style_5))){
			
			RelativeLayout rlTitle = (RelativeLayout)findViewById(R.id.rl_title_text);
			rlTitle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (l != null) {
						l.OnNavigationButtonClick(NAVIGATION_BUTTON_RIGHT);
					}
				}
			});
		}

		// Every style's layout must contain right_btn, because it is wired here regardless of
		// style. Styles 2 and 4 keep whatever text and visibility the layout gives it.
		rightBtn = (Button) findViewById(R.id.right_btn);
		if(communicateStyle.contains(context.getString(R.string.navigation_style_1))
				|| communicateStyle.contains(context.getString(R.string.navigation_style_3))
				|| communicateStyle.contains(context.getString(R.string.navigation_style_5))
				|| communicateStyle.contains(context.getString(R.string.navigation_style_6))){
			// Hidden when no rightText attribute is given.
			rightBtn.setVisibility(attrs.getAttributeValue(null, "rightText")==null?View.GONE:View.VISIBLE);
			rightBtn.setText(attrs.getAttributeValue(null, "rightText"));
		}
		rightBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (l != null) {
					// Sends 2 rather than NAVIGATION_BUTTON_RIGHT, which the style 5 title area
					// sends instead, so the listener can tell the two apart.
					l.OnNavigationButtonClick(2);
				}
			}
		});
		if(communicateStyle.contains(context.getString(R.string.navigation_style_2))){
			checkLike = (CheckBox) findViewById(R.id.check_like);
			checkLike.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					if(isChecked){
						if (l != null) {
							l.OnNavigationButtonClick(30);
						}
					}else{
						if (l != null) {
							l.OnNavigationButtonClick(31);
						}
						
					}
					
				}});
			}
	}

	/**
	 * The only constructor takes attrs, and init reads them directly, so the bar can only be built
	 * with an attribute set, as when inflated from XML.
	 */
	public NavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	public void setTitleText(String txt){
		if(mTitle!=null){
			mTitle.setText(txt);
		}
	}
	/**
	 * Needs mTitle, which is set only when navStyle matched a style.
	 */
	public String getTitleText(){
		return mTitle.getText().toString();
	}
	public void setRightText(String txt){
		if(rightBtn!=null){
			rightBtn.setText(txt);
		}
	}

	public void setListener(NavigationBarListener l) {
		this.l = l;
	}

}
