// Stand-in for SMSSDK, the SMS verification-code service (cn.smssdk), which no package registry
// serves. Written from this app's callers. No SMS is sent: getVerificationCode makes a random
// 4-digit code for the phone and prints it (System.out and the log); submitVerificationCode accepts
// only the last code made for that phone. Answers go at once, on the caller's thread, to the
// registered EventHandlers: event 2 = code sent, 3 = code verified; result -1 = done, 0 = error
// (data is then a Throwable).
package cn.smssdk;

import android.content.Context;
import android.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SMSSDK {
	private static final int EVENT_GET_VERIFICATION_CODE = 2;
	private static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
	private static final int RESULT_COMPLETE = -1;
	private static final int RESULT_ERROR = 0;

	private static final List<EventHandler> handlers = new ArrayList<EventHandler>();
	// "国家代码 手机号" -> 最近发出的验证码
	private static final Map<String, String> codes = new HashMap<String, String>();
	private static final SecureRandom random = new SecureRandom();

	public static void initSDK(Context context, String appkey, String appSecret) {
	}

	public static synchronized void registerEventHandler(EventHandler handler) {
		handlers.add(handler);
	}

	public static synchronized void unregisterAllEventHandler() {
		handlers.clear();
	}

	public static void getVerificationCode(String country, String phone) {
		String code = String.format("%04d", random.nextInt(10000));
		synchronized (SMSSDK.class) {
			codes.put(country + " " + phone, code);
		}
		String text = "SMSSDK: verification code for +" + country + " " + phone + ": " + code;
		System.out.println(text);
		Log.i("SMSSDK", text);
		afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
	}

	public static void submitVerificationCode(String country, String phone, String code) {
		String sent;
		synchronized (SMSSDK.class) {
			sent = codes.get(country + " " + phone);
		}
		if (sent != null && sent.equals(code))
			afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, null);
		else
			afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR,
					new Throwable("verification code does not match the one sent to " + phone));
	}

	private static void afterEvent(int event, int result, Object data) {
		List<EventHandler> hs;
		synchronized (SMSSDK.class) {
			hs = new ArrayList<EventHandler>(handlers);
		}
		for (EventHandler h : hs)
			h.afterEvent(event, result, data);
	}
}
