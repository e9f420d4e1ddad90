package com.bravirex.helpcommunity.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.view.NoTitleBarActivity;

/**
 * A static help page that fills four text views with a fixed heading and explanation of real-name
 * verification.
 */
public class RealNameHelpActivity extends NoTitleBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realname_help);
        TextView t1 = (TextView)findViewById(R.id.tv_realname_help1);
        TextView t2 = (TextView)findViewById(R.id.tv_realname_help2);
        TextView t3 = (TextView)findViewById(R.id.tv_realname_help3);
        TextView t4 = (TextView)findViewById(R.id.tv_realname_help4);
        t1.setText("实名认证介绍:");
        // The tab runs indent each paragraph, and the newlines separate the note from the main
        // text.
        t2.setText("\t\t\t\t"+ "示例社区实名认证是由示例网络有限公司提供的一项身份识别服务。通过示例社区实名认证后" +
                "相当于拥有了一张“互联网身份证”，增加小店的信誉度。"+"\n"+
                "温馨提示:" + "\n"+"\t\t\t\t"+ "示例社区实名认证不收取费用，实名认证后，小店会有加“V”标识，个人信息功能会更加完整。示例社区请您放心，" +
                "账号信息只用于验证身份信息，不会用作他用。我们会全力保障您的信息安全。"+"\n");
        t3.setText("如何实名认证:");
        t4.setText("\t\t\t\t"+"输入您的姓名，和支付宝账户（或银行卡账号）即可。为客户安全考虑，我们暂不支持第三方支付，" +
                "示例社区仅为您提供平台，任何金钱来往均由双方私下交易。");
    }

    /**
     * The public method taking a View matches the signature Android requires for a click handler
     * named in a layout.
     */
    public void realnameHelpBack(View source){
        finish();
    }
}
