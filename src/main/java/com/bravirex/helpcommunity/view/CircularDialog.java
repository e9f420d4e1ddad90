/*
 * A dialog that takes a ready-made content view and a theme style from its caller.
 */
package com.bravirex.helpcommunity.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bravirex.helpcommunity.R;

public class CircularDialog extends Dialog {

  /**
   * These defaults are what the three-argument constructor forwards as the width and height: 600
   * and 900.
   */
  private static int default_width = 600; //默认宽度
  private static int default_height = 900;//默认高度

  public CircularDialog(Context context, View layout, int style) {
    this(context, default_width, default_height, layout, style);
  }

  public CircularDialog(Context context, int width, int height, View layout,
      int style) {

    super(context, style);
    setContentView(layout);

  }
  
  /**
   * Inflates dialog_catch with no title bar and zero x and y offsets; the title feature has to be
   * requested before setContentView.
   */
  private void setMyDialog() {
		View mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_catch, null);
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
