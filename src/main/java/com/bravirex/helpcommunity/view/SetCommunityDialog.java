/*
 * A title-less dialog that shows the dialog_set_community layout, with its window offsets set to
 * zero.
 */
package com.bravirex.helpcommunity.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bravirex.helpcommunity.R;

/**
 * 设置社区页面 菜单
 */
public class SetCommunityDialog extends Dialog { 
	
    public SetCommunityDialog(Context context) { 
        super(context); 
        setMyDialog();
    } 

    private void setMyDialog() {
    	View mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_set_community, null);
    	// requestWindowFeature has to come before setContentView, or the framework throws.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();  
        layoutParams.x = 0;
        layoutParams.y = 0;
        super.setContentView(mView);
    }
    
}
