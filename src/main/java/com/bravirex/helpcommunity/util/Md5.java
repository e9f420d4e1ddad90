/*
 * Single static helper; failures of the digest lookup or the encoding are thrown to the caller.
 */
package com.bravirex.helpcommunity.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 密码摘要: UTF-8字节的MD5, 32位小写十六进制
 */
public class Md5 {

	public static String EncoderByMd5(String str) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// The mask maps the signed byte to 0–255, and %02x keeps two digits: 0x0a becomes 0a,
			// and -1 becomes ff.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
