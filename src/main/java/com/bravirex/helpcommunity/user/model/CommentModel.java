/*
 * A comment tying a need id, the commenting user, the receiving user, a category, text and a float
 * score together. Both nested users are built up front, so they are non-null on a new comment. The
 * type field has no default and starts null.
 */
package com.bravirex.helpcommunity.user.model;

import java.io.Serializable;

public class CommentModel extends GsonObject implements Serializable {
	private static final long serialVersionUID = 7038873927620232690L;
	public int id = 0;
	public int needId = 0;
	public UserModel commenter = new UserModel();
	public UserModel toUser = new UserModel();
	public int categoryId = 0;
	public String text = "";
	public float point = 0f;
	public String type ;
	public String uptime = "";
}
