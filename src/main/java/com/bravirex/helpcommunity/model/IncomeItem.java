/*
 * Mutable holder for one income record: the amount in yuan as a float, the time as text and the
 * order's serial number, stored unchecked by the setters.
 */
package com.bravirex.helpcommunity.model;

//用于存放一条收入记录的类
public class IncomeItem {
	private float cash;//金额（元）

	private String time;//时间

	private String orderId;//对应订单的流水号

	public float getCash() {
		return cash;
	}

	public void setCash(float cash) {
		this.cash = cash;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
}
