/*
 * Shows the child skill categories of one parent from GlobalValue's categories in a grid and
 * returns the tapped one to the caller through setResult. Intent extras choose the mode. In sort
 * mode the pick returns with SORT_CATEGORY. In server mode the user first goes to
 * SkillInputActivity and that result is forwarded. Otherwise the category returns with
 * ADD_CONSUMER_CATEGORY. The last tile opens CategoryInputActivity; the typed name is posted with
 * ApiClent.addCategory, and onSuccess adds the created category to both the shared child list and
 * the grid.
 */
package com.bravirex.helpcommunity.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.adapter.SubCategoryOtherAdapter;
import com.bravirex.helpcommunity.api.ApiClent;
import com.bravirex.helpcommunity.api.ApiConfig;
import com.bravirex.helpcommunity.api.PostParams;
import com.bravirex.helpcommunity.model.HomeItem;
import com.bravirex.helpcommunity.user.model.GsonObject;
import com.bravirex.helpcommunity.user.model.SkillCategoryModel;
import com.bravirex.helpcommunity.user.model.UpdateResModel;
import com.bravirex.helpcommunity.user.model.UserCategory;
import com.bravirex.helpcommunity.util.Constant;
import com.bravirex.helpcommunity.util.GlobalValue;
import com.bravirex.helpcommunity.view.NavigationBar;
import com.bravirex.helpcommunity.view.NoTitleBarActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description 分类推荐排序和更多排序界面
 * @extends NoTitleBarActivity
 */
public class CategoryOtherActivity extends NoTitleBarActivity implements ApiClent.ClientCallback {

	/**
	 * Parent categories in gc.categories order, so an index here matches an index there.
	 */
	private List<SkillCategoryModel> leftCategory = new ArrayList<SkillCategoryModel>();
	/**
	 * Backing list of mSubAdapter: the child tiles followed by the custom-category add tile at the
	 * end.
	 */
	private List<HomeItem> subCategory = new ArrayList<HomeItem>();
	private GlobalValue gc;
	private Context context;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private SubCategoryOtherAdapter mSubAdapter;

	private boolean isServer = false; // 是否服务端
	private int parentClass = 0; // 第几个父分类
	private boolean isSort = false; // 是否排序
	private boolean isDelete = false; // 是否删除
	/**
	 * The parent whose children are shown. It stays null when parentClass is 0, and
	 * onActivityResult then sends no add request.
	 */
	private SkillCategoryModel categorySelected;
	private boolean isFromHome = true; // 是否从首页进入
	/**
	 * The category sent in the latest add request; onSuccess gives it the server id and inserts
	 * it.
	 */
	private SkillCategoryModel newCategory;

	protected void onCreate(Bundle savedInstanceState) {
		gc = GlobalValue.getInstance();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_other);
		isServer = getIntent().getBooleanExtra("isServer", false);
		parentClass = getIntent().getIntExtra("parentClass", 0);
		isSort = getIntent().getBooleanExtra("isSort", false);
		isFromHome = getIntent().getBooleanExtra("isfromHome", true);

		context = this;
		// init() reads parentClass to pick the title, so the extras must be read before this call.
		init();
		// parentClass from the intent is 1-based, so it is shifted to index leftCategory, which
		// holds parents in gc.categories order. For example, parentClass 3 selects
		// leftCategory.get(2). parentClass 0, the recommended sort, has no parent to load.
		if (parentClass > 0) {
			loadDummyData(parentClass - 1);
			categorySelected = leftCategory.get(parentClass - 1);
		}
		// Shows the tiles that loadDummyData put into subCategory.
		mSubAdapter.notifyDataSetChanged();
	}

	public void back(View v) {
		finish();
	}

	/**
	 * @description 初始化
	 * @method init
	 */
	private void init() {
		GridView secondClass = (GridView) findViewById(R.id.secondClass);
		mSubAdapter = new SubCategoryOtherAdapter(this, subCategory);
		mSubAdapter.setListener(new SubCategoryOtherAdapter.ParentCategoryAdapterListener() {
			public void onItemClick(int position) {
				int btnType = subCategory.get(position).getType(); // 技能分类按钮
				HomeItem hItem = subCategory.get(position);
				if (btnType == HomeItem.HOME_ITEM_TYPE_NORMAL) {
					//非排序
					if (!isSort) {
						boolean haveCategory = false;
						//服务端
						if (isServer) {
							// Server mode refuses a category the user already has in
							// gc.userServerCategories, matched by category id, before asking for
							// skill details.
							for (int k = 0; k < gc.userServerCategories.size(); k++) {
								if (hItem.getCategory().category.id == gc.userServerCategories.get(k).category.id) {
									haveCategory = true;
								}
							}
							if (!haveCategory) {
								Intent to = new Intent(CategoryOtherActivity.this, SkillInputActivity.class);
								to.putExtra("category", hItem.getCategory().category);
								startActivityForResult(to, Constant.ADD_SERVER_SKILL_DETAIL);
							} else {
								Toast.makeText(context, "您已经添加过此技能", Toast.LENGTH_LONG).show();
							}
						} else {
							for (int k = 0; k < gc.userConsumerCategories.size(); k++) {
								if (hItem.getCategory().category.id == gc.userConsumerCategories.get(k).category.id) {
									haveCategory = true;
								}
							}
							// Coming from the home page, a category already in
							// gc.userConsumerCategories is refused. From anywhere else it is
							// returned even when already present.
							if ((!haveCategory && isFromHome) || (!isFromHome)) {
								Intent intent = new Intent();
								// A consumer pick carries no skill, so skillId is
								// ApiConfig.ID_NOT_EXIST.
								intent.putExtra("skillId", ApiConfig.ID_NOT_EXIST);
								intent.putExtra("category", hItem.getCategory().category);
								setResult(Constant.ADD_CONSUMER_CATEGORY, intent);
								finish();
							} else if (haveCategory && isFromHome) {
								Toast.makeText(context, "您已经添加过此分类", Toast.LENGTH_LONG).show();
							}

						}
					} else {
						//排序
						Intent intent = new Intent();
						// Sort mode returns the tapped category without any ownership check.
						intent.putExtra("category", hItem.getCategory().category);
						setResult(Constant.SORT_CATEGORY, intent);
						finish();
					}

				} else if (btnType == HomeItem.HOME_ITEM_TYPE_ADD) {
					Intent to = new Intent(CategoryOtherActivity.this, CategoryInputActivity.class);
					// The typed name comes back in onActivityResult under the same request code.
					startActivityForResult(to, Constant.ADD_CATEGORY_TEXT);

				} else if (btnType == HomeItem.HOME_ITEM_TYPE_DEL) {
				} else if (btnType == HomeItem.HOME_ITEM_TYPE_OTHER) {
				}

			}
		});
		secondClass.setAdapter(mSubAdapter);
		NavigationBar nav = (NavigationBar) findViewById(R.id.title);
		if (parentClass == 0) {
			nav.setTitleText("推荐排序");
		} else {
			// The title comes from the same parent entry that loadDummyData later uses, so
			// parentClass must lie in 1..gc.categories.size().
			SkillCategoryModel sm = (SkillCategoryModel) gc.categories.get(parentClass - 1).get("parent");
			nav.setTitleText(sm.text);
		}
		nav.setListener(new NavigationBar.NavigationBarListener() {
			@Override
			public void OnNavigationButtonClick(int which) {
				if (which == 0) {
					finish();
				}
			}
		});
	}

	/**
	 * @description 读取数据
	 * @method loadDummyData
	 * @param parentClass int
	 */
	@SuppressWarnings("unchecked")
	private void loadDummyData(int parentClass) {
		// leftCategory is built only on the first call; later calls reuse it.
		if (leftCategory.size() == 0) {
			for (int i = 0; i < gc.categories.size(); i++) {
				SkillCategoryModel sm = (SkillCategoryModel) gc.categories.get(i).get("parent");
				leftCategory.add(sm);
			}
		}
		SkillCategoryModel selected = leftCategory.get(parentClass);
		if (selected != null) {
			for (int i = 0; i < gc.categories.size(); i++) {
				Map<String, Object> dict = gc.categories.get(i);
				// Finds the gc.categories entry whose parent is the selected one. Because
				// leftCategory was copied from that list, this is the entry at the same index.
				if (selected.equals(dict.get("parent"))) {
					List<SkillCategoryModel> childList = (List<SkillCategoryModel>) dict.get("childs");
					subCategory.clear();
					HomeItem hItem = null;
					for (int j = 0; j < childList.size(); j++) {
						SkillCategoryModel sm = childList.get(j);
						hItem = new HomeItem();
						// Only children with an id greater than 10000 become tiles; all others are
						// skipped.
						if (sm.id > 10000) {
							hItem.setCategoryId(sm.id);
							hItem.setCategoryText(sm.text);
							UserCategory uc = new UserCategory();
							uc.category = sm;
							hItem.setUserCategory(uc);
							hItem.setType(HomeItem.HOME_ITEM_TYPE_NORMAL);
							hItem.setCategoryImg(sm.icon);
							subCategory.add(hItem);
						}
					}
					// The add tile is appended after the children, with id 0 and no category
					// attached.
					hItem = new HomeItem();
					hItem.setCategoryId(0);
					hItem.setCategoryText("自定义技能");
					hItem.setType(HomeItem.HOME_ITEM_TYPE_ADD);
					hItem.setUserCategory(new UserCategory());
					subCategory.add(hItem);
					break;
				}
			}
		}
	}

	/**
	 * @description 数据更新
	 * @method notifyDataChange
	 */
	private void notifyDataChange() {
		// Posts the refresh to the UI thread, whatever thread calls this method.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mSubAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case Constant.ADD_CATEGORY_TEXT:
				// A null data intent counts the same as an empty name.
				String categoryText = data == null ? "" : data.getStringExtra("categoryText");
				// "" comes from CategoryInputActivity when the user gave up, or stands for no data,
				// so no request is sent.
				if (!categoryText.equals("") && categorySelected != null) {
					newCategory = new SkillCategoryModel();
					// The id stays ApiConfig.ID_READY_INSERT until the server reply replaces it;
					// parentId ties the new child to the shown parent, one level below it.
					newCategory.id = ApiConfig.ID_READY_INSERT;
					newCategory.parentId = categorySelected.id;
					newCategory.text = categoryText;
					newCategory.level = 1;
					JSONObject dict = PostParams.addCategoryPosts(gc.userId, newCategory);
					ApiClent.addCategory(dict, this);
				}
				break;
			case Constant.ADD_SERVER_SKILL_DETAIL:
				// With no data, SkillInputActivity returned nothing and this screen stays open.
				if (data != null) {
					// Forwards SkillInputActivity's skillId and category to the caller, with
					// ID_NOT_EXIST as the default skillId.
					int skillId = data.getIntExtra("skillId", ApiConfig.ID_NOT_EXIST);
					SkillCategoryModel category = (SkillCategoryModel) data.getSerializableExtra("category");
					Intent intent = new Intent();
					intent.putExtra("skillId", skillId);
					intent.putExtra("category", category);
					setResult(Constant.ADD_SERVER_CATEGORY, intent);
					finish();
				}
				break;
		}
	}

	/**
	 * @method onSuccess
	 * @param method String
	 * @param data JSONArray
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void onSuccess(String method, JSONArray data) {
		if (method.equals(ApiConfig.METHOD_ADD_CATEGORY)) {
			UpdateResModel res;
			try {
				// Only the first array element is parsed; if the parse fails, the grid is left as
				// it is.
				res = GsonObject.fromJsonStr(data.getString(0), UpdateResModel.class);
			} catch (Exception e) {
				return;
			}
			// A res of 0 counts as success; any other value leaves the list unchanged.
			if (res.res == 0 && newCategory != null) {
				newCategory.id = res.extras.id;
				// The add tile is removed first so the new child lands before it; it is added back
				// below so it stays last.
				subCategory.remove(subCategory.size() - 1);
				for (int i = 0; i < gc.categories.size(); i++) {
					Map<String, Object> dict = gc.categories.get(i);
					if (categorySelected.equals(dict.get("parent"))) {
						List<SkillCategoryModel> childList = (List<SkillCategoryModel>) dict.get("childs");
						// Adds to the shared child list in gc, so later duplicate checks in
						// CategoryInputActivity see the new name.
						childList.add(newCategory);
						HomeItem hItem = new HomeItem();
						hItem.setCategoryId(newCategory.id);
						hItem.setCategoryText(newCategory.text);
						UserCategory uc = new UserCategory();
						uc.category = newCategory;
						hItem.setUserCategory(uc);
						hItem.setType(HomeItem.HOME_ITEM_TYPE_NORMAL);
						subCategory.add(hItem);
					}
				}
				HomeItem hItem = new HomeItem();
				hItem.setCategoryId(0);
				hItem.setCategoryText("自定义技能");
				hItem.setType(HomeItem.HOME_ITEM_TYPE_ADD);
				hItem.setUserCategory(new UserCategory());
				subCategory.add(hItem);
				this.notifyDataChange();
			}
		}
	}

	/**
	 * A failure or error response leaves both the grid and gc unchanged.
	 */
	@Override
	public void onFailure(String method, String msg) {
	}

	@Override
	public void onError(String method, Exception e) {
	}

}
