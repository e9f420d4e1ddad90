package com.bravirex.helpcommunity.support.search;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseAdapterTest {

	@Test
	public void namesAreFoundByThePinyinOfWhatIsTyped() {
		Context c = RuntimeEnvironment.getApplication();
		// as SearchListActivity fills it: clear, then store every category name
		DatabaseAdapter.getIntance(c).deleteAll();
		DatabaseAdapter.getIntance(c).inserInfo(Arrays.asList("保洁", "搬家", "家电维修"));
		DatabaseAdapter.getIntance(c).deleteAll();
		DatabaseAdapter.getIntance(c).inserInfo(Arrays.asList("保洁", "搬家", "家电维修", "空调清洗", "乐器"));

		// typed Chinese and typed pinyin give the same suggestions, each name once
		assertEquals(Arrays.asList("保洁"), DatabaseAdapter.getIntance(c).queryInfo(PinYin.getPinYin("保")));
		// Capital letters in the typed pinyin still match.
		assertEquals(Arrays.asList("保洁"), DatabaseAdapter.getIntance(c).queryInfo(PinYin.getPinYin("Bao")));
		// a syllable inside the name matches too
		assertEquals(Arrays.asList("搬家", "家电维修"), DatabaseAdapter.getIntance(c).queryInfo(PinYin.getPinYin("家")));
		// The whole typed pinyin must be found, so 洗 alone, inside 空调清洗, is not enough.
		assertEquals(Collections.emptyList(), DatabaseAdapter.getIntance(c).queryInfo(PinYin.getPinYin("洗车")));
		// a character with several readings is found by any of them
		assertEquals(Arrays.asList("空调清洗"), DatabaseAdapter.getIntance(c).queryInfo(PinYin.getPinYin("kongtiao")));
		assertEquals(Arrays.asList("空调清洗"), DatabaseAdapter.getIntance(c).queryInfo(PinYin.getPinYin("空调")));
		assertEquals(Arrays.asList("乐器"), DatabaseAdapter.getIntance(c).queryInfo(PinYin.getPinYin("yueqi")));
		// Matches come back in the order the names were stored.
		assertEquals(Arrays.asList("空调清洗", "乐器"), DatabaseAdapter.getIntance(c).queryInfo(PinYin.getPinYin("qi")));
	}
}
