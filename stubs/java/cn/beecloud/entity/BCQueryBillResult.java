// Stand-in for BCQueryBillResult of the BeeCloud payment SDK (cn.beecloud), which no package
// registry serves. Written from this app's callers: the answer to a bill query.
package cn.beecloud.entity;

import cn.beecloud.async.BCResult;

public class BCQueryBillResult implements BCResult {
	private final int resultCode;
	private final String resultMsg, errDetail;
	private final BCBillOrder bill;

	public BCQueryBillResult(int resultCode, String resultMsg, String errDetail, BCBillOrder bill) {
		this.resultCode = resultCode;
		this.resultMsg = resultMsg;
		this.errDetail = errDetail;
		this.bill = bill;
	}

	/** 0 表示查询成功 */
	public int getResultCode() {
		return resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public String getErrDetail() {
		return errDetail;
	}

	public BCBillOrder getBill() {
		return bill;
	}
}
