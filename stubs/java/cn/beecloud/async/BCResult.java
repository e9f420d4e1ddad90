// Stand-in for BCResult of the BeeCloud payment SDK (cn.beecloud), which no package registry serves.
// Written from this app's callers: what a BCCallback receives.
package cn.beecloud.async;

public interface BCResult {
}
