/*
 * Edits how second-hand messages are received: an on/off toggle, a distance slider and a category
 * choice. All of it goes into the "person_SHand" preferences through one shared editor. The toggle
 * listener and the slider listener only queue values in that editor. The values are written to
 * disk by commit() when the back key or the back button is used. Toggle changes also set static
 * fields on MsgFragment, so that screen can see that the settings changed.
 */
package com.bravirex.helpcommunity.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.fragment.MsgFragment;
import com.bravirex.helpcommunity.util.Constant;
import com.bravirex.helpcommunity.view.NoTitleBarActivity;

public class SetPersonSHandActivity extends NoTitleBarActivity {
	/**
	 * Mirrors the toggle's checked state and is queued under "isGetSHandMsg" whenever the toggle
	 * changes.
	 */
	private boolean isGetSHandMsg = true;
	private ToggleButton mTogBtn;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private SeekBar seekBar;
	private TextView tvDistance;
	/**
	 * Distance in km, set by the slider as progress / 10, so progress 55 gives 5.5; it stays 0
	 * until the progress changes.
	 */
	private float mDistance;
	
	private RelativeLayout rl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_set_person_shand);
		
		// 获取页面控件
		rl = (RelativeLayout) findViewById(R.id.layout_set_SHand);
		mTogBtn = (ToggleButton) findViewById(R.id.tb_setSHand_togbtn);
		tvDistance = (TextView) findViewById(R.id.tv_SHand_set_distance);
		seekBar = (SeekBar) findViewById(R.id.seekbar_SHand_set_distance);
		
		// 设置seekBar的最大值为100
		seekBar.setMax(100);
		
		// 使用SharedPreferences保存数据到本地，文件名为person_SHand
		preferences = getSharedPreferences("person_SHand", MODE_PRIVATE);
		// All puts below pile up in this one editor until setSHandBack or onKeyDown commits it;
		// closing the screen any other way leaves them unwritten.
		editor = preferences.edit();
		
		// 二手信息接收开关
		mTogBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				//false指未开启开关；true指开启开关
				MsgFragment.isSHandModify = true;
				if (isChecked) {
	
					// 开启总开关状态下，显示子开关选项
					rl.setVisibility(View.VISIBLE);
					// A missing distance defaults to 100, which is 10 km; setProgress also fires
					// onProgressChanged when the value differs, which queues that value again.
					seekBar.setProgress(preferences.getInt("SHandDistance", 100));
					tvDistance.setText(preferences.getInt("SHandDistance", 100) / 10F + " km");
					// Both branches queue the same number, the stored distance or 100 when none is
					// stored, so the key is always present once committed.
					if (preferences.getInt("SHandDistance", 100) != 100) {
						editor.putInt("SHandDistance", preferences.getInt("SHandDistance", 100));
					}else {
						editor.putInt("SHandDistance", 100);
					}
					
					isGetSHandMsg = true;
					// 设置总开关状态，启用状态
					MsgFragment.sGetSHandMsg = "接收";
	
					editor.putBoolean("isGetSHandMsg", isGetSHandMsg);
				}else {
					// 关闭总开关状态下，隐藏子开关选项
					rl.setVisibility(View.GONE);
					isGetSHandMsg = false;
					// 设置总开关状态，禁用状态
					MsgFragment.sGetSHandMsg = "不接收";
					editor.putBoolean("isGetSHandMsg", isGetSHandMsg);
				}
			}
		});
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				
			}
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
				
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Progress 37 is stored as 37 and shown as "3.7 km".
				editor.putInt("SHandDistance", progress);
				mDistance = progress / 10F;
				tvDistance.setText(mDistance + " km");
				getDistance();
			}
			
		});
		// 用于判断是否第一次打开本页面
		int count = preferences.getInt("count", 0);
		// 设置总开关默认打开
		if (count == 0) {
			// First open: the count is 0, so defaults are applied instead of read.
			isGetSHandMsg = true;
			// On a fresh slider this fires onProgressChanged, which queues 100 and shows "10.0
			// km"; the next line then replaces the text with "10 km".
			seekBar.setProgress(100);
			tvDistance.setText("10 km");
			editor.putInt("SHandDistance", 100);
		}else {
			// Later opens restore the saved toggle state, defaulting to on.
			isGetSHandMsg = preferences.getBoolean("isGetSHandMsg", true);
		}
		// 根据总开关状态显示或隐藏子开关选项
		if (isGetSHandMsg) {
			// setChecked runs onCheckedChanged only when the state actually changes; that call
			// also reloads the slider and sets the MsgFragment fields.
			mTogBtn.setChecked(true);
			rl.setVisibility(View.VISIBLE);
		}else {
			mTogBtn.setChecked(false);
			rl.setVisibility(View.GONE);
		}
		// 将页面的打开次数保存起来
		editor.putInt("count", ++count);
	}

	public float getDistance() {
		return mDistance;
	}

	/**
	 * Linked from the layout; commit() writes synchronously before the screen closes.
	 */
	public void setSHandBack(View v){
		editor.commit();
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat-count check makes a held back key commit and finish only once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			editor.commit();
			finish();
		}
		return false;
	}

	public void getSHandTime(View v){
		Toast.makeText(this, "选择二手接收“时间”", Toast.LENGTH_SHORT).show();
	}

	public void getSHandCategory(View v){
		Toast.makeText(this, "选择二手接收“分类”", Toast.LENGTH_SHORT).show();
		// The chosen categories come back in onActivityResult.
		startActivityForResult(new Intent(this, SecondHandCategoryRecActivity.class), Constant.SH_CATEGORY_REC_SET);
	}

	// 选中的接收分类（列表位置）与其他设置一起保存
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Constant.SH_CATEGORY_REC_SET && data != null) {
			// The picker must finish with Constant.SH_CATEGORY_REC_SET as its result code and an
			// "ids" list; ["3","7"] becomes "3,7".
			editor.putString("SHandCategoryIds", TextUtils.join(",", data.getStringArrayListExtra("ids")));
		}
	}
}
