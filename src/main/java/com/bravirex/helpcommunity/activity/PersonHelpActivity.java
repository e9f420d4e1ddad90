/*
 * Shows a fixed list of common questions and answers. addListItem builds one map per entry with
 * "title" and "content" keys. SimpleAdapter binds those keys to text1 and text2 of the built-in
 * two-line list layout. addListItem must run before the adapter is created, because it is what
 * assigns listItem.
 */
package com.bravirex.helpcommunity.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.view.NoTitleBarActivity;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 常见问题
 */
public class PersonHelpActivity extends NoTitleBarActivity {
	ListView listView;
	List<HashMap<String, String>> listItem;
	ImageView ivBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_person_help);
		listView = (ListView) findViewById(R.id.ListView01);
		// ivBack is only looked up here; closing the screen goes through personHelpBack.
		ivBack = (ImageView) findViewById(R.id.iv_person_help_back);

		addListItem();
		// Adding or removing a question only needs a new map with both keys in addListItem; the
		// adapter reads whatever listItem holds.
		SimpleAdapter listItemAdapter = new SimpleAdapter(this,listItem,
						android.R.layout.simple_list_item_2,new String[] { "title", "content" },
						new int[] { android.R.id.text1,
								android.R.id.text2 });
		listView.setAdapter(listItemAdapter);
	}

	public void addListItem() {
		// Each call replaces the list with a new one, so calling it again does not duplicate
		// entries.
		listItem = new LinkedList<HashMap<String, String>>();

		HashMap<String, String> hm1 = new HashMap<String, String>();
		hm1.put("title", "1.\t十八帮的店铺小二可靠吗？");
		// Answers start and end with a newline to pad them below their title inside the two-line
		// row.
		hm1.put("content",
				"\n十八帮的店铺小二都是经过实名认证、背景调查、层层筛选，为您的安全保驾护航。\n");
		listItem.add(hm1);

		HashMap<String, String> hm2 = new HashMap<String, String>();
		hm2.put("title", "2.\t上门服务实际收费和预约价不符怎么办？");
		hm2.put("content",
				"\n十八帮提供文字、语音沟通服务，预约价格可根据双方沟通确定最后价格，一旦定价，无从更改，十八帮暂不提供网络支付，如您发现店铺小二后增费用，可立即向我们投诉，我们会立即在平台中将服务店铺做下岗处理。\n");
		listItem.add(hm2);

		HashMap<String, String> hm3 = new HashMap<String, String>();
		hm3.put("title", "3.\t预约服务后要更改或取消怎么办？");
		hm3.put("content",
				"\n如需更改或取消服务，请在预约时间内及时通过语音或文字与店小二联系，以免让店小二白跑一趟。\n");
		listItem.add(hm3);

		HashMap<String, String> hm4 = new HashMap<String, String>();
		hm4.put("title", "4.\t实名认证是否安全不会泄露？");
		hm4.put("content",
				"\n开通实名认证，是对一个人诚信身份的保证，可以让小店生意更旺盛，客源更多哦！十八帮请您放心，您的证件只用于验证身份信息，决不会被用于他用造成身份泄漏。我们会全力保障您的信息安全。\n");
		listItem.add(hm4);

	}

	/**
	 * This is a View-argument click handler that just finishes the activity.
	 */
	public void personHelpBack(View source) {
		finish();
	}
}
