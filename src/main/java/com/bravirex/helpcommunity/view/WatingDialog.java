/*
 * A dialog with no title bar that shows the dialog_wating layout, built once in the constructor.
 */
package com.bravirex.helpcommunity.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bravirex.helpcommunity.R;

public class WatingDialog extends Dialog {
	public WatingDialog(Context context) {
		super(context);
		setMyDialog();
	}

	private void setMyDialog() {
		View mView = LayoutInflater.from(getContext()).inflate(
				R.layout.dialog_wating, null);
		// Must run before setContentView, or Android rejects the feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
		WindowManager.LayoutParams lp = getWindow().getAttributes();

		lp.x = 0; // 新位置X坐标
		lp.y = 0; // 新位置Y坐标

		super.setContentView(mView);
	}

}
