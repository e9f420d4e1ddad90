/*
 * A withdrawal with an id, a withdraw id, a float cash amount and time. Its JSON key is
 * WithdrawId, exactly as spelled.
 */
package com.bravirex.helpcommunity.user.model;

import java.io.Serializable;

public class WithdrawModel extends GsonObject implements Serializable{
	private static final long serialVersionUID = 7038873927620232690L;
	public int id = 0;
	public int WithdrawId = 0;
	public float cash;
	public String uptime = "";
}
