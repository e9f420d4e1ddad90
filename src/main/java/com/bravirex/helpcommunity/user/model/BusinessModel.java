/*
 * Three integer flags, two of them starting at 1, exchanged as JSON.
 */
package com.bravirex.helpcommunity.user.model;

import java.io.Serializable;

public class BusinessModel extends GsonObject implements Serializable {

	public int isBusiness;
	public int isOpen=1;
	public int isAcceptCustom = 1;
}
