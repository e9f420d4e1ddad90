// Stand-in for BeeCloud, the set-up class of the BeeCloud payment SDK (cn.beecloud), which no
// package registry serves. Written from this app's callers; the stand-in has no account to set up.
package cn.beecloud;

public class BeeCloud {
	public static void setAppIdAndSecret(String appId, String appSecret) {
	}
}
