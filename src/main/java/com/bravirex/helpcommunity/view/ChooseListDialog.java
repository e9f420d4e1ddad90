/*
 * A dialog without a title bar whose content is the dialog_choose_list layout, with the window's x
 * and y offsets set to zero.
 */
package com.bravirex.helpcommunity.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bravirex.helpcommunity.R;

public class ChooseListDialog extends Dialog {
	public ChooseListDialog (Context context){
		super(context);
		setMyDialog();
	}

	private void setMyDialog() {
		// The title feature is requested after inflation but before setContentView, which is the
		// order Android requires for window features.
		View mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_choose_list, null);
		// 设置窗体没有标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置窗体位置
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
		attributes.x = 0;
		attributes.y = 0;
		// 将自定义布局设置给dialog
		super.setContentView(mView);

	}
}
