// Stand-in for BCBillOrder of the BeeCloud payment SDK (cn.beecloud), which no package registry
// serves. Written from this app's callers: one bill as a query returns it.
package cn.beecloud.entity;

import java.util.Map;

public class BCBillOrder {
	private final String billNum, channel, tradeNum;
	private final int totalFee;
	private final boolean payResult;
	private final long createdTime;
	private final Map<String, String> optional;

	public BCBillOrder(String billNum, int totalFee, String channel, boolean payResult,
			String tradeNum, long createdTime, Map<String, String> optional) {
		this.billNum = billNum;
		this.totalFee = totalFee;
		this.channel = channel;
		this.payResult = payResult;
		this.tradeNum = tradeNum;
		this.createdTime = createdTime;
		this.optional = optional;
	}

	public String getBillNum() {
		return billNum;
	}

	/** 金额，单位为分 */
	public int getTotalFee() {
		return totalFee;
	}

	public String getChannel() {
		return channel;
	}

	public String getSubChannel() {
		return channel;
	}

	public boolean getPayResult() {
		return payResult;
	}

	/** 渠道交易号，未支付时为 null */
	public String getTradeNum() {
		return tradeNum;
	}

	public boolean getRevertResult() {
		return false;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public Map<String, String> getOptional() {
		return optional;
	}

	public boolean getRefundResult() {
		return false;
	}

	public String getMessageDetail() {
		return payResult ? "paid" : "not paid";
	}
}
