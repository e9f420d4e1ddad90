// Stand-in for EventHandler of the SMSSDK verification-code service (cn.smssdk), which no package
// registry serves. Written from this app's callers: SMSSDK answers each request through
// afterEvent(event, result, data).
package cn.smssdk;

public class EventHandler {
	public void afterEvent(int event, int result, Object data) {
	}
}
