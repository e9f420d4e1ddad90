/*
 * Data for one home-screen category tile: the backing UserCategory, an image given by resource id
 * or url, the category id and label, a notify count and a view type. The type field holds one of
 * the HOME_ITEM_TYPE_* codes below, which separate ordinary categories from the "other",
 * management, add and delete tiles.
 */
package com.bravirex.helpcommunity.model;

import com.bravirex.helpcommunity.user.model.UserCategory;

public class HomeItem {

	private int categoryImgId;//类别的图片资源的id
	
	private String categoryImg;//类别的图片资源的url

	/**
	 * Public as well as reachable through getNotifyCNT and setNotifyCNT, so callers may also write
	 * it directly.
	 */
	public int notifyCNT;

	private UserCategory ucategory;//实际的类别对象
	
	private int categoryId;//类别对应的id

	private String categoryText;//类别的名称

	private int type;//类别对应的viewType
	
	/**
	 * Codes 0 to 4 for the type field; an item left at the default type 0 counts as normal.
	 */
	public static int HOME_ITEM_TYPE_NORMAL = 0;//标识正常的item

	public static int HOME_ITEM_TYPE_OTHER = 1;//标识“其他类别”

	public static int HOME_ITEM_TYPE_EDIT = 2;//标识“类别管理”
	
	public static int HOME_ITEM_TYPE_ADD = 3;//标识“+号”

	public static int HOME_ITEM_TYPE_DEL = 4;//标识“x号”
	
	//构造函数
	public HomeItem(UserCategory ucategory,int categoryImgId, String categoryImg, int categoryId,
			String categoryText, int type,int notifyCNT) {
		this.ucategory = ucategory;
		this.categoryImgId = categoryImgId;
		this.categoryImg = categoryImg;
		this.categoryId = categoryId;
		this.categoryText = categoryText;
		this.type = type;
		this.notifyCNT = notifyCNT;
	}

	public HomeItem() {
	}
	
	//设置与获得属性值的方法
	public UserCategory getCategory() {
		return ucategory;
	}

	/**
	 * Paired with getCategory: the setter and getter names differ, but both reach ucategory.
	 */
	public void setUserCategory(UserCategory category) {
		this.ucategory = category;
	}
	
	public int getCategoryImgId() {
    	return categoryImgId;
    }

	public void setCategoryImgId(int categoryImgId) {
    	this.categoryImgId = categoryImgId;
    }

	public int getCategoryId() {
    	return categoryId;
    }

	public void setCategoryId(int categoryId) {
    	this.categoryId = categoryId;
    }

	public String getCategoryText() {
    	return categoryText;
    }

	public void setCategoryText(String categoryText) {
    	this.categoryText = categoryText;
    }

	public int getType() {
    	return type;
    }

	public void setType(int type) {
    	this.type = type;
    }

	public String getCategoryImg() {
    	return categoryImg;
    }

	public void setCategoryImg(String categoryImg) {
    	this.categoryImg = categoryImg;
    }

	public int getNotifyCNT() {
    	return notifyCNT;
    }

	public void setNotifyCNT(int notifyCNT) {
    	this.notifyCNT = notifyCNT;
    }
	
}
