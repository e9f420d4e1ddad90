/*
 * A summary for a serving user: serve count, average comment score, and nested user, position and
 * skill models, each created up front.
 */
package com.bravirex.helpcommunity.user.model;

import java.io.Serializable;

public class ServerInfoModel extends GsonObject implements Serializable {
	private static final long serialVersionUID = -4370033672978349591L;
	public int id = 0;
	public int serverCnt = 0;
	public float commentAvg = 0;
	public UserModel user = new UserModel();
	public PositionModel position = new PositionModel();
	public SkillModel skill = new SkillModel();
}
