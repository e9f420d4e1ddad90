/*
 * Encrypts text for the API with DES and returns Base64. Each call builds its own Cipher, so
 * nothing is shared between calls.
 */
package com.bravirex.helpcommunity.util;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 接口数据加密: DES/ECB/PKCS5Padding, 密钥取UTF-8字节(不足8字节补0, 超出截断), 密文为Base64(无换行)
 */
public class DesUtils {

	public static String encrypt(String data, String key) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 8), "DES"));
			// PKCS5 padding always adds 1 to 8 bytes, so 5 bytes of UTF-8 input become 8 bytes of
			// ciphertext and 8 bytes become 16.
			return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a null data or key, returns an empty string instead of
			// throwing.
			return "";
		}
	}
}
