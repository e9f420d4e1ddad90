/*
 * Base class that gives every model JSON conversion through Gson. An instance serializes itself, a
 * static helper parses a string into a requested class, and another helper joins a list of models
 * into one JSON array string. Each call builds its own Gson, so the methods share no state.
 */
package com.bravirex.helpcommunity.user.model;

import com.google.gson.Gson;

import java.util.List;

/**
 * 提升使用Gson时的便捷度
 */
public abstract class GsonObject {

	public String toJsonStr() {
		Gson gson = new Gson();
		// Gson serializes the runtime class, so subclass fields are written, while static fields
		// such as serialVersionUID and fields holding null are left out.
		return gson.toJson(this);
	}

	/**
	 * A null or empty string yields null from Gson.
	 */
	public static <T> T fromJsonStr(String jsonStr, Class<T> classofT) {
		Gson gson = new Gson();
		return gson.fromJson(jsonStr, classofT);
	}

	/**
	 * 构造一组GsonObject子类的数组JSON字符串
	 */
	public static String arrayToJSONStr(List<? extends GsonObject> array) {
		StringBuilder sb = new StringBuilder("[");
		// Each element is serialized by its own class, and a comma follows every element but the
		// last; two items give [a,b], an empty list gives [], and a null element throws
		// NullPointerException.
		for (int i = 0; i < array.size(); i++) {
			GsonObject p = array.get(i);
			if (i < array.size() - 1) {
				sb.append(p.toJsonStr());
				sb.append(",");
			} else {
				sb.append(p.toJsonStr());
			}
		}
		sb.append("]");
		return sb.toString();
	}

}
