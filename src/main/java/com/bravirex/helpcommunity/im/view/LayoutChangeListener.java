/*
 * Declares a single callback, doChange, taking two int values.
 */
package com.bravirex.helpcommunity.im.view;

public interface LayoutChangeListener {

	public void doChange(int l, int b);
}
