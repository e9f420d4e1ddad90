/*
 * Hosts NeedListFragment for one skill category. It copies "skillId" and "category" from the
 * launching intent into the fragment's arguments, then shows it with changeFrament under the tag
 * "listFragment". The navigation bar's first button closes the screen.
 */
package com.bravirex.helpcommunity.activity;

import android.app.Fragment;
import android.os.Bundle;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.fragment.EmptyFragment;
import com.bravirex.helpcommunity.fragment.NeedListFragment;
import com.bravirex.helpcommunity.user.model.SkillCategoryModel;
import com.bravirex.helpcommunity.view.NavigationBar;

public class NeedListActivity extends BaseActivity{
	

	private Fragment emptyFragment;
	private Fragment listFragment;
	private int skillId;
	private SkillCategoryModel category = new SkillCategoryModel();
	boolean orderIsOprating = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_needs_list);
		// Defaults to 0 when the intent has no "skillId" extra.
		skillId = getIntent().getIntExtra("skillId", 0);
		// Null when the extra is absent; it is still forwarded to the fragment as is.
		category = (SkillCategoryModel) getIntent().getSerializableExtra("category");
		emptyFragment = new EmptyFragment();
		listFragment = new NeedListFragment();
		Bundle params = new Bundle();
		params.putInt("skillId", skillId);
		params.putSerializable("category", category);
		listFragment.setArguments(params);
		
		NavigationBar nav = (NavigationBar) findViewById(R.id.title);
		nav.setListener(new NavigationBar.NavigationBarListener() {
			
			@Override
			public void OnNavigationButtonClick(int which) {
				if(which == 0){
					finish();
				}
			}
		});
		
		changeFrament(listFragment, null, "listFragment");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
