/*
 * A report on a second-hand listing: reporter id, listing id, target user id, text and time. Its
 * JSON key is SHandId, exactly as spelled.
 */
package com.bravirex.helpcommunity.user.model;

import java.io.Serializable;

public class SHandReportModel extends GsonObject  implements Serializable{
	private static final long serialVersionUID = -740653749388822533L;
	public int id ;
	public int userId ;
	public int SHandId ;
	public int toUser ;
	public String text ;
	public String uptime ;
}
