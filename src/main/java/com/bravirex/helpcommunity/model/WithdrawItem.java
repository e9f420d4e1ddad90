/*
 * Mutable holder for one withdrawal record: the amount in yuan as a float and the time as text.
 */
package com.bravirex.helpcommunity.model;

//用于存放一条提现记录的类
public class WithdrawItem {
	private float cash;//提现金额（元）

	private String time;//提现时间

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
}
