/*
 * A category with an id, text, parent id and level. Only icon lacks a default, so it starts null.
 */
package com.bravirex.helpcommunity.user.model;

import java.io.Serializable;

/**
 * 技能类别
 */
public class SkillCategoryModel extends GsonObject implements Serializable {

	private static final long serialVersionUID = 1995119260240063723L;

	public int id = 0;

	public String text = "";

	public int parentId = 0;

	public int level = 0;

	public String icon;

}
