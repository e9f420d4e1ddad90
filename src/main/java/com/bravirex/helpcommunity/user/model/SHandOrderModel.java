/*
 * An order on a second-hand listing that embeds the SHandModel, with squeue, server and consumer
 * ids, category, time and status. It keeps a needId field, as OrderModel does.
 */
package com.bravirex.helpcommunity.user.model;

import java.io.Serializable;

public class SHandOrderModel extends GsonObject implements Serializable {

	private static final long serialVersionUID = 7571353402180256401L;
	public int id;
	public int needId;
	public SHandModel shand = new SHandModel();
	public String positionText;
	public String squeue;
	public int serverId;
	public int consumerId;
	public String category;
	public String uptime;
	public String status;
}
