/*
 * Plain holder for one communication bar: a style code plus two string arrays, with isEmpty
 * treating style 0 as no bar.
 */
package com.bravirex.helpcommunity.model;

public class CommunicateBarItem {

	private int barStyle;
	private String[] widgetTexts;
	private String[] statusChange;
	
	/**
	 * The arrays are stored as passed, so later changes to the caller's arrays show through here.
	 */
	public CommunicateBarItem(int barStyle, String[] widgetTexts, String[] statusChange) {
		this.barStyle = barStyle;
		this.widgetTexts = widgetTexts;
		this.statusChange = statusChange;
	}

	public CommunicateBarItem() {
	}

	/**
	 * A default-constructed item has barStyle 0, so it reports empty until a non-zero style is
	 * set.
	 */
	public boolean isEmpty() {
		return barStyle == 0 ? true : false;
	}
	
	public int getBarStyle() {
		return barStyle;
	}

	public void setBarStyle(int barStyle) {
		this.barStyle = barStyle;
	}

	public String[] getWidgetTexts() {
		return widgetTexts;
	}

	public void setWidgetTexts(String[] widgetTexts) {
		this.widgetTexts = widgetTexts;
	}

	public String[] getStatusChange() {
		return statusChange;
	}

	public void setStatusChange(String[] statusChange) {
		this.statusChange = statusChange;
	}
	
}
