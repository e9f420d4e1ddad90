/*
 * An income record with an id, a squeue string, an integer transaction fee and time text.
 */
package com.bravirex.helpcommunity.user.model;

import java.io.Serializable;

public class IncomeModel extends GsonObject implements Serializable{
	private static final long serialVersionUID = -7699681024146978152L;
	public int id;
	public String squeue;
	public int transaction_fee;
	public String uptime;
}
