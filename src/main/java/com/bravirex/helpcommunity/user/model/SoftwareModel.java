/*
 * A software release with description, download link, platform, version and time. Because version
 * is a float, 1.10 and 1.1 are the same value.
 */
package com.bravirex.helpcommunity.user.model;

import java.io.Serializable;

public class SoftwareModel extends GsonObject implements Serializable {
	private static final long serialVersionUID = -8570720586507344027L;
	public String desc = "";
	public String downurl = "";
	public String platform = "";
	public float version = 0;
	public String uptime = "";
}
