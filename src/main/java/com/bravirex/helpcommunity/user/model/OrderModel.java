/*
 * An order tied to a need that stores the full NeedModel alongside needId, plus squeue, server and
 * consumer ids, category, float price, status, deny reason, integer fee and payment way.
 */
package com.bravirex.helpcommunity.user.model;

import java.io.Serializable;

public class OrderModel extends GsonObject implements Serializable{
	private static final long serialVersionUID = 7773044578838784390L;
	public int id;
	public int needId;
	/**
	 * Built eagerly, so need is non-null on a new order even when only needId is filled.
	 */
	public NeedModel need = new NeedModel();
	public String positionText;
	public String squeue;
	public int serverId;
	public int consumerId;
	public String category;
	public String uptime;
	public float price;
	public String status;
	public String denyReason = "";
	public int transactionFee;
	public String payWay = "";
}
