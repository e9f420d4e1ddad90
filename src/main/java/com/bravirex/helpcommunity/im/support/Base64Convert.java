/*
 * Static helpers that either read a whole file into memory and encode it as one Base64 line, or
 * decode such a string back into a file. Both report failure by returning an empty string instead
 * of throwing.
 */
package com.bravirex.helpcommunity.im.support;

import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

/**
 * 文件与Base64字符串互转（标准字母表），用于语音、图片消息和上传图片
 */
public class Base64Convert {

	/**
	 * 把文件编码为Base64字符串
	 *
	 * @return 失败时为""
	 */
	public static String encodeBase64File(String path) {
		try {
			RandomAccessFile file = new RandomAccessFile(path, "r");
			byte[] buffer = new byte[(int) file.length()];
			file.readFully(buffer);
			file.close();
			// NO_WRAP keeps the result on a single line with no inserted newlines.
			return Base64.encodeToString(buffer, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 把Base64字符串解码写入文件（目录不存在时创建）
	 *
	 * @return 文件路径，失败时为""
	 */
	public static String decoderBase64File(String base64Code, String dir, String fileName) {
		try {
			// The mkdirs result is ignored; if the directory really could not be created, the
			// FileOutputStream below throws and the catch returns "".
			new File(dir).mkdirs();
			File file = new File(dir, fileName);
			FileOutputStream out = new FileOutputStream(file);
			out.write(Base64.decode(base64Code, Base64.DEFAULT));
			out.close();
			return file.getPath();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
