/*
 * Checks the skill form of SkillInputActivity against the API server, both for a new skill and for
 * editing a stored one. Each test logs in with StandIn.logIn, opens the form with the same
 * category, and saves through save(). save() waits for the screen to finish with result code 1010.
 * The stored skill is then read back with stored() through a direct ApiClent call. The edit test
 * creates its skill first with addUserSkill and passes its id as the "skillId" extra.
 */
package com.bravirex.helpcommunity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.api.ApiClent;
import com.bravirex.helpcommunity.api.ApiConfig;
import com.bravirex.helpcommunity.api.PostParams;
import com.bravirex.helpcommunity.user.model.SkillCategoryModel;
import com.bravirex.helpcommunity.user.model.SkillModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SkillInputActivityTest {

	/**
	 * skillId 0 leaves the extra out, which opens an empty form for a new skill; any other value
	 * opens that stored skill.
	 */
	private static SkillInputActivity open(int skillId) {
		SkillCategoryModel c = new SkillCategoryModel();
		c.id = 202;
		c.text = "家电维修";
		Intent in = new Intent(RuntimeEnvironment.getApplication(), SkillInputActivity.class).putExtra("category", c);
		if (skillId != 0) {
			in.putExtra("skillId", skillId);
		}
		return Robolectric.buildActivity(SkillInputActivity.class, in).setup().get();
	}

	/** Saves the form and returns the result the category screens read. */
	private static Intent save(final SkillInputActivity a) throws Exception {
		// button1_1 saves the form. The screen finishing marks the save as done, so the wait
		// covers the server's answer.
		a.findViewById(R.id.button1_1).performClick();
		StandIn.until(() -> a.isFinishing());
		// Callers get back result code 1010 and the category they passed in.
		assertEquals(1010, shadowOf(a).getResultCode());
		Intent result = shadowOf(a).getResultIntent();
		assertEquals(202, ((SkillCategoryModel) result.getSerializableExtra("category")).id);
		return result;
	}

	private static SkillModel stored(int userId, int skillId) throws Exception {
		StandIn.Answer got = new StandIn.Answer();
		// Answer waits up to ten seconds for the callback, and model(0, ...) parses the first
		// element of the returned array as a SkillModel.
		ApiClent.getUserSkillById(PostParams.getUserSkillByIdPosts(userId, skillId), got);
		return got.model(0, SkillModel.class);
	}

	@Test
	public void newSkillIsSavedAndItsIdReturned() throws Exception {
		int server = StandIn.logIn("师傅");
		SkillInputActivity a = open(0);
		assertEquals("家电维修", ((TextView) a.findViewById(R.id.server_content)).getText().toString());
		((EditText) a.findViewById(R.id.description)).setText("空调清洗，十年经验");
		((EditText) a.findViewById(R.id.edt_price)).setText("40");
		((TextView) a.findViewById(R.id.time_choose)).setText("09:00 - 17:00"); // as TimeRangeActivity returns it
		int skillId = save(a).getIntExtra("skillId", 0);
		// A positive id shows that the server stored the skill as a new record.
		assertTrue(skillId > 0);

		SkillModel skill = stored(server, skillId);
		assertEquals("空调清洗，十年经验", skill.desc);
		assertEquals(40f, skill.price, 0f);
		// No price type is chosen in the form, and the stored skill has PRICE_TYPE_NORMAL_PERCNT.
		assertEquals(ApiConfig.PRICE_TYPE_NORMAL_PERCNT, skill.priceType);
		assertEquals("09:00 - 17:00", skill.serverTime);
		// "梧桐苑" is the single position that StandIn.logIn puts in gc.userPositions.
		assertEquals("梧桐苑", skill.position.text);
	}

	@Test
	public void editLoadsTheSkillAndSavesItUnderTheSameId() throws Exception {
		int server = StandIn.logIn("师傅");
		SkillModel old = new SkillModel();
		old.id = ApiConfig.ID_READY_INSERT;
		old.category.id = 202;
		old.desc = "旧介绍";
		old.priceType = ApiConfig.PRICE_TYPE_MEET;
		old.serverTime = "08:00 - 12:00";
		old.position.text = "滨江花园";
		StandIn.Answer added = new StandIn.Answer();
		ApiClent.addUserSkill(PostParams.addUserSkillPosts(server, old), added);
		// The new skill's id is read from extras.id of the add answer.
		int skillId = added.res().extras.id;

		final SkillInputActivity a = open(skillId);
		final EditText desc = (EditText) a.findViewById(R.id.description);
		// The form fills from the server asynchronously, so the test waits for the old description
		// to appear before checking the other fields.
		StandIn.until(() -> "旧介绍".equals(desc.getText().toString()));
		assertTrue(((RadioButton) a.findViewById(R.id.price_meet)).isChecked());
		assertEquals("滨江花园", ((TextView) a.findViewById(R.id.server_location)).getText().toString());
		desc.setText("新介绍");
		// Saving an edited skill returns its existing id, not a new one.
		assertEquals(skillId, save(a).getIntExtra("skillId", 0));
		assertEquals("新介绍", stored(server, skillId).desc);
		// The price type set at creation survives an edit that changes only the description.
		assertEquals(ApiConfig.PRICE_TYPE_MEET, stored(server, skillId).priceType);
	}
}
