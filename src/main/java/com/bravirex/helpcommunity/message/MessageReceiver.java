/*
 * Receiver side of messaging: onReceiver takes no arguments and returns nothing.
 */
package com.bravirex.helpcommunity.message;

/**
 * 消息接收器
 */
public class MessageReceiver {
	public void onReceiver(){
		
	}
}
