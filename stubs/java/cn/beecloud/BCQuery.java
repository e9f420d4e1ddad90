// Stand-in for BCQuery of the BeeCloud payment SDK (cn.beecloud), which no package registry serves.
// Written from this app's callers: answers a bill query from the bills the BCPay stand-in made (on
// the caller's thread); a bill reads paid only if a test marked its number paid before paying.
package cn.beecloud;

import cn.beecloud.async.BCCallback;
import cn.beecloud.entity.BCBillOrder;
import cn.beecloud.entity.BCQueryBillResult;

public class BCQuery {
	private static final BCQuery instance = new BCQuery();

	private BCQuery() {
	}

	public static BCQuery getInstance() {
		return instance;
	}

	public void queryBillByIDAsync(String id, BCCallback callback) {
		BCBillOrder bill;
		synchronized (BCPay.class) {
			bill = BCPay.bills.get(id);
		}
		callback.done(bill != null ? new BCQueryBillResult(0, "OK", "", bill)
				: new BCQueryBillResult(1, "NOT_FOUND", "no bill with id " + id, null));
	}
}
