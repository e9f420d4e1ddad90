/*
 * A report on a skill: reporter id, skill id, target user id, text and time, none of them
 * defaulted.
 */
package com.bravirex.helpcommunity.user.model;

import java.io.Serializable;

public class SkillReportModel extends GsonObject  implements Serializable{
	private static final long serialVersionUID = -740653749388822533L;
	public int id ;
	public int userId ;
	public int skillId ;
	public int toUser ;
	public String text ;
	public String uptime ;
}
