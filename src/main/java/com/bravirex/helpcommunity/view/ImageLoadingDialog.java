/*
 * Dialog in the self_dialog style whose content is the dialog_imageloading layout, ready to show
 * once constructed.
 */
package com.bravirex.helpcommunity.view;

import android.app.Dialog;
import android.content.Context;

import com.bravirex.helpcommunity.R;

/**
 * 图片加载中的提示框
 */
public class ImageLoadingDialog extends Dialog {

	public ImageLoadingDialog(Context context) {
		super(context, R.style.self_dialog);
		setContentView(R.layout.dialog_imageloading);
	}
}
