/*
 * An update result: an integer res plus nested extras that hold an id and an order sequence
 * string.
 */
package com.bravirex.helpcommunity.user.model;

import java.io.Serializable;

public class UpdateResModel extends GsonObject implements Serializable{
	private static final long serialVersionUID = 2717619358182382533L;
	public int res = 0;
   public extrasModel extras = new extrasModel();
	/**
	 * This is an inner, non-static class, so creating one elsewhere needs an enclosing instance,
	 * as in new UpdateResModel().new extrasModel().
	 */
	public class extrasModel extends GsonObject implements Serializable{
		public int id = 0;
		public String orderSqueue = "";
	}
}
