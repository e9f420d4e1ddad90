package com.bravirex.helpcommunity.view;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;

import com.bravirex.helpcommunity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommunicateActionBarTest {

	/** Builds the bar as the detail screens do and returns the listener calls its buttons make. */
	private static String tap(int style, String[] texts, int... ids) {
		final StringBuilder calls = new StringBuilder();
		CommunicateActionBar bar = new CommunicateActionBar(RuntimeEnvironment.getApplication(), style, texts);
		bar.setListener(new CommunicateActionBar.CommunicateActionBarListener() {
			public void onCancelClick() { calls.append("cancel "); }
			public void onConfirmClick() { calls.append("confirm "); }
			public void onTelClick() { calls.append("tel "); }
			public void onMsgClick() { calls.append("msg "); }
		});
		// Each button must be visible before it is clicked. Style3 and style1 each hold two
		// buttons in the same place, and the texts decide which one shows.
		for (int id : ids) {
			Button b = (Button) bar.findViewById(id);
			assertEquals(View.VISIBLE, b.getVisibility());
			b.performClick();
		}
		return calls.toString().trim();
	}

	@Test
	public void buttonTagsPickTheListenerCall() {
		// Style4 maps button1 to button4 to tel, msg, cancel and confirm.
		assertEquals("tel msg cancel confirm", tap(R.layout.communicate_action_bar_style4,
				new String[] { "电话", "私聊", "拒绝订单", "同意订单" },
				R.id.button1, R.id.button2, R.id.button3, R.id.button4));
		// 退单 shows the cancel button, any other third text the confirm one
		assertEquals("cancel", tap(R.layout.communicate_action_bar_style3,
				new String[] { "电话", "私聊", "退单" }, R.id.button3_2));
		assertEquals("tel msg confirm", tap(R.layout.communicate_action_bar_style3,
				new String[] { "电话", "私聊", "立即抢单" }, R.id.button1, R.id.button2, R.id.button3_1));
		// the single button confirms whether or not its text holds 取消 (callers map it to the cancel status)
		assertEquals("confirm", tap(R.layout.communicate_action_bar_style1, new String[] { "取消订单" }, R.id.button1_2));
		assertEquals("confirm", tap(R.layout.communicate_action_bar_style1, new String[] { "完成" }, R.id.button1_1));
	}
}
