// Stand-in for BCPayResult of the BeeCloud payment SDK (cn.beecloud), which no package registry
// serves. Written from this app's callers: the answer to a pay request ("SUCCESS" or "FAIL").
package cn.beecloud.entity;

import cn.beecloud.async.BCResult;

public class BCPayResult implements BCResult {
	private final String result, errMsg, detailInfo, id;

	public BCPayResult(String result, String errMsg, String detailInfo, String id) {
		this.result = result;
		this.errMsg = errMsg;
		this.detailInfo = detailInfo;
		this.id = id;
	}

	public String getResult() {
		return result;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public String getDetailInfo() {
		return detailInfo;
	}

	/** 账单 id，可用 BCQuery 查询 */
	public String getId() {
		return id;
	}
}
