/*
 * A report on a need: reporter id, need id, target user id, text and time, none of them defaulted.
 */
package com.bravirex.helpcommunity.user.model;

import java.io.Serializable;

public class NeedReportModel extends GsonObject  implements Serializable{
	private static final long serialVersionUID = -5257320428118417127L;
	public int id ;
	public int userId ;
	public int needId ;
	public int toUser ;
	public String text ;
	public String uptime ;
}
