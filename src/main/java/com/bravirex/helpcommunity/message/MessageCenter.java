/*
 * Message-center entry point: broadCastMsg takes a single MessageEntry and returns nothing.
 */
package com.bravirex.helpcommunity.message;

/**
 * 消息中心
 */
public class MessageCenter {
	public void broadCastMsg(MessageEntry msg){
		
	}
	
}
