/*
 * Files a report against a skill, a need order or a second-hand item received as serializable
 * intent extras. The user picks one of six reasons through radio buttons that the code keeps
 * mutually exclusive, and the sixth reason shows a free-text field. Pressing the navigation bar's
 * submit button builds a report model for the first extra present with a nonzero id, checks that a
 * reason is given, turns it into post parameters with PostParams and sends it through ApiClent.
 * This activity is the callback: a zero result code shows a success toast and closes the screen,
 * and any other outcome shows a failure toast.
 */
package com.bravirex.helpcommunity.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.api.ApiClent;
import com.bravirex.helpcommunity.api.PostParams;
import com.bravirex.helpcommunity.user.model.GsonObject;
import com.bravirex.helpcommunity.user.model.NeedModel;
import com.bravirex.helpcommunity.user.model.NeedReportModel;
import com.bravirex.helpcommunity.user.model.SHandModel;
import com.bravirex.helpcommunity.user.model.SHandReportModel;
import com.bravirex.helpcommunity.user.model.SkillModel;
import com.bravirex.helpcommunity.user.model.SkillReportModel;
import com.bravirex.helpcommunity.user.model.UpdateResModel;
import com.bravirex.helpcommunity.util.GlobalValue;
import com.bravirex.helpcommunity.view.NavigationBar;
import com.bravirex.helpcommunity.view.NoTitleBarActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 技能、业务和订单举报
 *
 */
public class ReportActivity extends NoTitleBarActivity implements ApiClent.ClientCallback {

	/**
	 * Only one extra is expected to be set; the defaults are replaced in onCreate, possibly by
	 * null when an extra is missing.
	 */
	RadioButton rb1,rb2,rb3,rb4,rb5,rb6;
	EditText edtReport;
	private Context context;
	GlobalValue gc;
	SkillModel skill = new SkillModel();
	NeedModel odata = new NeedModel();
	SHandModel sHand = new SHandModel();
	/**
	 * Selected reason index: 0 means none chosen yet, 1 to 5 are fixed reasons, 6 means free text
	 * from edtReport.
	 */
	int checkReason = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		gc = GlobalValue.getInstance();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		context = this;
		// Missing extras give null, which commitReport checks before choosing which report to
		// build.
		skill = (SkillModel)getIntent().getSerializableExtra("toReportUser");
		odata = (NeedModel)getIntent().getSerializableExtra("needOrder");
		sHand = (SHandModel)getIntent().getSerializableExtra("SHand");
		init();
	}
	
	private void init()
	{
		NavigationBar nav = (NavigationBar) findViewById(R.id.title);
		nav.setListener(new NavigationBar.NavigationBarListener() {
			
			@Override
			public void OnNavigationButtonClick(int which) {
				// Button 0 closes the screen and button 2 submits; other indices are ignored.
				if (which == 0) {
					finish();
				}
				if(which == 2)
				{					
					commitReport();
				}
				
			}
		});
		
		TextView tvPhone = (TextView)findViewById(R.id.tv_phone);
		tvPhone.setText(gc.me.tel);
		
		rb1 = (RadioButton)findViewById(R.id.report_one);
		rb2 = (RadioButton)findViewById(R.id.report_two);
		rb3 = (RadioButton)findViewById(R.id.report_three);
		rb4 = (RadioButton)findViewById(R.id.report_four);
		rb5 = (RadioButton)findViewById(R.id.report_five);
		rb6 = (RadioButton)findViewById(R.id.report_six);
		edtReport = (EditText)findViewById(R.id.edt_report);
		
		// Listeners are attached here, after all six buttons and the text field are looked up,
		// because each listener references the others.
		changeRadioButton();
	}
	
	private void changeRadioButton()
	{
		// Every listener unchecks the other five buttons by hand and stores its own index; only
		// the sixth makes the free-text field visible, the rest hide it again.
		rb1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				rb2.setChecked(false);
				rb3.setChecked(false);
				rb4.setChecked(false);
				rb5.setChecked(false);
				rb6.setChecked(false);
				edtReport.setVisibility(View.GONE);
				checkReason = 1;
			}
		});
		rb2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				rb1.setChecked(false);
				rb3.setChecked(false);
				rb4.setChecked(false);
				rb5.setChecked(false);
				rb6.setChecked(false);
				edtReport.setVisibility(View.GONE);
				checkReason = 2;
			}
		});
		rb3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				rb1.setChecked(false);
				rb2.setChecked(false);
				rb4.setChecked(false);
				rb5.setChecked(false);
				rb6.setChecked(false);
				edtReport.setVisibility(View.GONE);
				checkReason = 3;
			}
		});
		rb4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				rb1.setChecked(false);
				rb2.setChecked(false);
				rb3.setChecked(false);
				rb5.setChecked(false);
				rb6.setChecked(false);
				edtReport.setVisibility(View.GONE);
				checkReason = 4;
			}
		});
		rb5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				rb1.setChecked(false);
				rb2.setChecked(false);
				rb3.setChecked(false);
				rb4.setChecked(false);
				rb6.setChecked(false);
				edtReport.setVisibility(View.GONE);
				checkReason = 5;
			}
		});
		rb6.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				rb1.setChecked(false);
				rb2.setChecked(false);
				rb3.setChecked(false);
				rb4.setChecked(false);
				rb5.setChecked(false);
				edtReport.setVisibility(View.VISIBLE);
				checkReason = 6;
			}
		});
	}
	
	/**
	 * Reads skill.id and skill.user.id, so commitReport calls this only after checking that skill
	 * is non-null with a nonzero id; text stays null when no reason is chosen.
	 */
	private SkillReportModel getDataInfo()
	{
		SkillReportModel srmData = new SkillReportModel();
		
		srmData.skillId = skill.id;
		
		srmData.toUser = skill.user.id;
		
		if(checkReason == 1)
			srmData.text = "垃圾信息";
		else if(checkReason == 2)
			srmData.text = "疑似诈骗";
		else if(checkReason == 3)
			srmData.text = "人身攻击";
		else if(checkReason == 4)
			srmData.text = "泄露隐私";
		else if(checkReason == 5)
			srmData.text = "胡乱收费";
		else if(checkReason == 6)
			srmData.text = edtReport.getText().toString();
		
		srmData.userId = gc.userId;
		
		// Time.month is 0-based, hence the +1; a month index of 4 and a monthDay of 7 give
		// "...-5-7" with no zero padding.
		Time t = new Time();
		t.setToNow();
		int year = t.year;// 年
		int month = t.month + 1;// 月
		int date = t.monthDay;// 日	
		
		srmData.uptime = String.valueOf(year)+"-"+String.valueOf(month)+"-"+String.valueOf(date);
		
		return srmData;
	}
	
	/**
	 * Same as getDataInfo but for a need order, taking the reported user from odata.who rather
	 * than a user field.
	 */
	private NeedReportModel getNeedDataInfo()
	{
		NeedReportModel srmData = new NeedReportModel();
		
		srmData.needId = odata.id;

		srmData.userId = gc.userId;
		
		srmData.toUser = odata.who.id;
		
		if(checkReason == 1)
			srmData.text = "垃圾信息";
		else if(checkReason == 2)
			srmData.text = "疑似诈骗";
		else if(checkReason == 3)
			srmData.text = "人身攻击";
		else if(checkReason == 4)
			srmData.text = "泄露隐私";
		else if(checkReason == 5)
			srmData.text = "胡乱收费";
		else if(checkReason == 6)
			srmData.text = edtReport.getText().toString();
		
		
		Time t = new Time();
		t.setToNow();
		int year = t.year;// 年
		int month = t.month + 1;// 月
		int date = t.monthDay;// 日	
		
		srmData.uptime = String.valueOf(year)+"-"+String.valueOf(month)+"-"+String.valueOf(date);
		
		return srmData;
	}
	
	/**
	 * Like the other two builders, except that reasons 1 to 5 come from string resources instead
	 * of inline literals.
	 */
	private SHandReportModel getSHandDataInfo()
	{
		SHandReportModel srmData = new SHandReportModel();
		
		srmData.SHandId = sHand.id;

		srmData.userId = gc.userId;
		
		srmData.toUser = sHand.who.id;
		
		if(checkReason == 1)
			srmData.text = getString(R.string.ReportReason1);
		else if(checkReason == 2)
			srmData.text = getString(R.string.ReportReason2);
		else if(checkReason == 3)
			srmData.text = getString(R.string.ReportReason3);
		else if(checkReason == 4)
			srmData.text = getString(R.string.ReportReason4);
		else if(checkReason == 5)
			srmData.text = getString(R.string.ReportReason5);
		else if(checkReason == 6)
			srmData.text = edtReport.getText().toString();
		
		
		Time t = new Time();
		t.setToNow();
		int year = t.year;// 年
		int month = t.month + 1;// 月
		int date = t.monthDay;// 日	
		
		srmData.uptime = String.valueOf(year)+"-"+String.valueOf(month)+"-"+String.valueOf(date);
		
		return srmData;
	}
	
	/**
	 * Returns false and shows a toast when no reason is selected, or when reason 6 has empty text.
	 * Text made only of spaces still passes. For reasons 1 to 5 the text is never checked.
	 */
	private boolean isDataReady(String resonText)
	{
		boolean isReady = false;
		
		if(checkReason == 0)
		{
			Toast.makeText(context, "请选择举报原因", Toast.LENGTH_SHORT).show();
		}	
		else if(checkReason == 6)
		{
			if(!resonText.equals(""))
			{
				isReady = true;
			}
			else
			{
				Toast.makeText(context, "请填写举报原因", Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			isReady = true;
		}
		
		
		return isReady;
	}
	
	private void commitReport()
	{
		SkillReportModel data;
		NeedReportModel needData;
		SHandReportModel sHandData;
		JSONObject dict;
		// Order of checks decides the report type: skill first, then need order, then second-hand
		// item. An id of 0 counts as absent, and if none qualifies the tap does nothing.
		if(skill != null && skill.id !=0)
		{
			data = getDataInfo();
			
			// The report model is built before validation; with checkReason 0 its text is null,
			// but isDataReady returns on the first branch without touching it.
			if(isDataReady(data.text))
			{
				dict = PostParams.sendSkillReportPosts(gc.userId, data);
				ApiClent.sendSkillReport(dict, this);
			}
		}
		else if(odata != null && odata.id != 0)
		{
			needData = getNeedDataInfo();
			
			if(isDataReady(needData.text))
			{
				dict = PostParams.sendNeedReportPosts(gc.userId, needData);
				ApiClent.sendNeedReport(dict, this);
			}
			
		}
		else if(sHand != null && sHand.id != 0)
		{
			sHandData = getSHandDataInfo();
			
			if(isDataReady(sHandData.text))
			{
				dict = PostParams.sendSHandReportPosts(gc.userId, sHandData);
				ApiClent.sendSHandReport(dict, this);
			}
			
		}
	}
	
	 /**
	  * Posts the toast through runOnUiThread so the ApiClent callbacks below can call it whatever
	  * thread they arrive on.
	  */
	 private void showToast(final String text)
	    {
	        runOnUiThread(new Runnable() 
	        {
	            @Override
	            public void run() {
	            	Toast.makeText(ReportActivity.this, text,  Toast.LENGTH_SHORT).show();
	            }
	       });
	    }
	@Override
	public void onSuccess(String method, JSONArray data) {
		try
		{
			UpdateResModel updateRes = new UpdateResModel();
			// Only the first array element is parsed; an empty array or bad JSON throws and is
			// shown below as a failure.
			updateRes = GsonObject.fromJsonStr(data.getString(0), UpdateResModel.class);
			
			// Only a res of 0 counts as success and closes the screen; any other value keeps the
			// form open so the user can retry.
			if(updateRes.res == 0)
			{
				showToast("提交成功");
				finish();
			}
			else
			{					
				showToast("提交失败");
			}
		}catch(Exception e)
		{
			e.printStackTrace();
			showToast("提交失败");
		}
	}
	/**
	 * Transport failures and exceptions show the same message as a rejected submission, and the
	 * screen stays open.
	 */
	@Override
	public void onFailure(String method, String message) {
		showToast("提交失败");
	}
	@Override
	public void onError(String method, Exception error) {		
		showToast("提交失败");
	}

}
