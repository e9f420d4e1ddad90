/*
 * Turns text into lowercase, toneless pinyin, one character at a time through pinyin4j. readings
 * gives the set of readings for a single character, falling back to the character itself in lower
 * case. getPinYin joins the first reading of each character, and getPinYins builds every
 * combination of them.
 */
package com.bravirex.helpcommunity.support.search;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（小写、不带声调），其他字符原样保留并转小写
 */
public class PinYin {

	/** 多音字取第一个读音 */
	public static String getPinYin(String text) {
		StringBuilder sb = new StringBuilder();
		// readings never returns an empty set, so next() always has an element.
		for (char c : text.toCharArray())
			sb.append(readings(c).iterator().next());
		return sb.toString();
	}

	/** 多音字的每种读音组合各一个 */
	public static List<String> getPinYins(String text) {
		// Starts from one empty prefix and extends every prefix by each reading of the next
		// character. For two characters with 2 and 3 readings this gives 2×3 = 6 strings. An empty
		// text gives a list holding only the empty prefix.
		List<String> all = new ArrayList<String>();
		all.add("");
		for (char c : text.toCharArray()) {
			List<String> longer = new ArrayList<String>();
			for (String head : all)
				for (String reading : readings(c))
					longer.add(head + reading);
			all = longer;
		}
		return all;
	}

	/** 一个字的不同读音（不带声调），非汉字为它本身的小写 */
	private static LinkedHashSet<String> readings(char c) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// Tones are dropped, so readings that differ only in tone become the same string; the
		// LinkedHashSet keeps one, in first-seen order. WITH_V writes ü as v.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);

		LinkedHashSet<String> set = new LinkedHashSet<String>();
		String[] pinyins = null;
		try {
			pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		if (pinyins != null)
			for (String p : pinyins)
				set.add(p);
		// Characters pinyin4j has no reading for, such as digits or Latin letters, end up here,
		// and so does a format error.
		if (set.isEmpty())
			set.add(String.valueOf(Character.toLowerCase(c)));
		return set;
	}
}
