/*
 * Checks that GlobalValue.saveToLocal and loadFromLocal round-trip the user id, the user's name, a
 * position list and one category group made of a parent plus its child list. A second instance,
 * whose fields the test never sets, is loaded from the same context, so its values must come from
 * storage.
 */
package com.bravirex.helpcommunity.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.bravirex.helpcommunity.user.model.PositionModel;
import com.bravirex.helpcommunity.user.model.SkillCategoryModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GlobalValueTest {

	/**
	 * Builds one SkillCategoryModel. A child points to its parent through parentId and sits one
	 * level below it, as 11 does under 1.
	 */
	private static SkillCategoryModel category(int id, int parentId, int level, String text) {
		SkillCategoryModel c = new SkillCategoryModel();
		c.id = id;
		c.parentId = parentId;
		c.level = level;
		c.text = text;
		return c;
	}

	@Test
	public void stateSurvivesSaveAndLoadWithCategoriesRegrouped() {
		Context context = RuntimeEnvironment.getApplication();
		GlobalValue saved = new GlobalValue();
		saved.userId = 7;
		saved.me.name = "阿明";
		PositionModel home = new PositionModel();
		home.text = "幸福小区";
		home.isUse = 1;
		saved.userPositions.add(home);
		Map<String, Object> group = new HashMap<String, Object>();
		List<SkillCategoryModel> childs = new ArrayList<SkillCategoryModel>();
		childs.add(category(11, 1, 1, "搬家"));
		group.put("parent", category(1, 0, 0, "家政"));
		group.put("childs", childs);
		saved.categories.add(group);
		saved.saveToLocal(context);

		GlobalValue loaded = new GlobalValue();
		loaded.loadFromLocal(context);

		assertEquals(7, loaded.userId);
		assertEquals("阿明", loaded.me.name);
		assertEquals("幸福小区", loaded.userPositions.get(0).text);
		assertEquals(1, loaded.categories.size());
		assertEquals("家政", ((SkillCategoryModel) loaded.categories.get(0).get("parent")).text);
		// Group values are held as Object, so the child list and its elements are cast back after
		// loading.
		List<?> loadedChilds = (List<?>) loaded.categories.get(0).get("childs");
		assertEquals("搬家", ((SkillCategoryModel) loadedChilds.get(0)).text);
	}
}
