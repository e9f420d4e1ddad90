// Stand-in for BCPay of the BeeCloud payment SDK (cn.beecloud), which no package registry serves.
// Written from this app's callers. No money moves: every pay request makes an unpaid bill and
// answers "FAIL" (未支付) with the bill's id, on the caller's thread. Only a test may mark a bill
// number paid (markPaidForTest); a later request for it answers "SUCCESS" and its bill reads paid.
package cn.beecloud;

import android.content.Context;

import cn.beecloud.async.BCCallback;
import cn.beecloud.entity.BCBillOrder;
import cn.beecloud.entity.BCPayResult;
import cn.beecloud.entity.BCReqParams;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BCPay {
	private static final BCPay instance = new BCPay();
	// 测试标记为已支付的订单号
	private static final Set<String> paidBillNums = new HashSet<String>();
	// 账单 id -> 账单，供 BCQuery 查询
	static final Map<String, BCBillOrder> bills = new HashMap<String, BCBillOrder>();

	private BCPay() {
	}

	public static void initWechatPay(Context context, String wechatAppId) {
	}

	public static BCPay getInstance(Context context) {
		return instance;
	}

	/**
	 * Both WeChat checks are fixed to true here. In the SDK they depend on the WeChat app
	 * installed on the device.
	 */
	public static boolean isWXAppInstalledAndSupported() {
		return true;
	}

	public static boolean isWXPaySupported() {
		return true;
	}

	/** 仅供测试：把订单号标记为已支付（应用从不调用） */
	public static synchronized void markPaidForTest(String billNum) {
		paidBillNums.add(billNum);
	}

	public void reqAliPaymentAsync(String billTitle, int billTotalFee, String billNum,
			Map<String, String> optional, BCCallback callback) {
		pay(BCReqParams.BCChannelTypes.ALI_APP, billTotalFee, billNum, optional, callback);
	}

	public void reqWXPaymentAsync(String billTitle, int billTotalFee, String billNum,
			Map<String, String> optional, BCCallback callback) {
		pay(BCReqParams.BCChannelTypes.WX_APP, billTotalFee, billNum, optional, callback);
	}

	private static void pay(BCReqParams.BCChannelTypes channel, int totalFee, String billNum,
			Map<String, String> optional, BCCallback callback) {
		String id = UUID.randomUUID().toString();
		BCPayResult result;
		synchronized (BCPay.class) {
			boolean paid = paidBillNums.contains(billNum);
			bills.put(id, new BCBillOrder(billNum, totalFee, channel.name(), paid,
					paid ? "T" + id : null, System.currentTimeMillis(), optional));
			result = paid ? new BCPayResult("SUCCESS", "", "", id)
					: new BCPayResult("FAIL", "未支付", "支付服务未接入，订单未付款", id);
		}
		callback.done(result);
	}
}
