// Stand-in for BCCallback of the BeeCloud payment SDK (cn.beecloud), which no package registry
// serves. Written from this app's callers.
package cn.beecloud.async;

public interface BCCallback {
	public void done(BCResult result);
}
