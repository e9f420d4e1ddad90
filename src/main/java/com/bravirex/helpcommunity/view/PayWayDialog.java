/*
 * Builds an untitled dialog showing the pay-way layout; all setup happens in the constructor, so
 * callers only create and show it.
 */
package com.bravirex.helpcommunity.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bravirex.helpcommunity.R;

public class PayWayDialog extends Dialog {

    public PayWayDialog(Context context ) {
        super(context);
        setMyDialog();
    }


    private void setMyDialog() {
        // Inflating with a null parent drops the layout root's own layout parameters.
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_pay_way, null);
        // Has to come before the content view is set, or the feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        //获得窗体的属性
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.x = 0;
        lp.y = 0;

        super.setContentView(mView);
    }
}
