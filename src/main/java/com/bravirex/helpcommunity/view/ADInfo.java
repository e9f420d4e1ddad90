/*
 * Holds one banner entry's image URL, which ImageCycleView hands to its listener to load.
 */
package com.bravirex.helpcommunity.view;

/**
 * 轮播广告的一项
 */
public class ADInfo {
	private String url;//广告图片的url

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
