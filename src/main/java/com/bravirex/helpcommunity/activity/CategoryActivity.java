/*
 * Two-pane category picker. The left list holds parent categories taken from gc.categories, after
 * a recommended entry at the top; the grid shows the children of the selected parent and a
 * trailing "其他" item. Tapping a child either returns it to the caller (consumer add, sort) or
 * opens SkillInputActivity for a server skill; results from the other, input and skill screens are
 * passed back through onActivityResult. ApiClent callbacks fill the grid with suggestions, append
 * newly added categories, and rebuild the shared gc.categories list of "parent"/"childs" maps when
 * the server reports enough more entries.
 */
package com.bravirex.helpcommunity.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.adapter.ParentCategoryAdapter;
import com.bravirex.helpcommunity.adapter.SubCategoryAdapter;
import com.bravirex.helpcommunity.api.ApiClent;
import com.bravirex.helpcommunity.api.ApiConfig;
import com.bravirex.helpcommunity.api.PostParams;
import com.bravirex.helpcommunity.model.HomeItem;
import com.bravirex.helpcommunity.support.category.FirstClassCategory;
import com.bravirex.helpcommunity.support.category.SecondClassCategory;
import com.bravirex.helpcommunity.user.model.GsonObject;
import com.bravirex.helpcommunity.user.model.SkillCategoryModel;
import com.bravirex.helpcommunity.user.model.UpdateResModel;
import com.bravirex.helpcommunity.user.model.UserCategory;
import com.bravirex.helpcommunity.util.Constant;
import com.bravirex.helpcommunity.util.GlobalValue;
import com.bravirex.helpcommunity.view.NavigationBar;
import com.bravirex.helpcommunity.view.NoTitleBarActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryActivity extends NoTitleBarActivity implements ApiClent.ClientCallback{
	
	private GlobalValue gc;

	/**
	 * Index 0 is the recommended entry; indices 1..n are the gc.categories parents in order, so a
	 * left position is one more than the matching gc.categories index.
	 */
	private List<SkillCategoryModel> leftCategory=new ArrayList<SkillCategoryModel>();
	/**
	 * Backing list of the grid adapter; it is cleared and refilled in place so the adapter keeps
	 * the same reference.
	 */
	private List<HomeItem> subCategory=new ArrayList<HomeItem>();
	
	private SecondClassCategory secondClassCategory;
	private FirstClassCategory firstClassCategory;
	/**
	 * Chosen by the caller: true checks gc.userServerCategories and goes through
	 * SkillInputActivity, false checks the consumer list and returns the category directly.
	 */
	private boolean isServer=false;
	
	private ParentCategoryAdapter mParentAdapter;
	private SubCategoryAdapter mSubAdapter;
	private Context context;
	private boolean isFromHome=true;
	private boolean isDelete=false;
	/**
	 * Holds the tapped left-list position, not a category id, and is sent as "parentClass" to
	 * CategoryOtherActivity.
	 */
	private int parentClassId=0;
	private List<SkillCategoryModel> mDatas=new ArrayList<SkillCategoryModel>();
	/**
	 * Category waiting for its server id after an add request.
	 */
	private SkillCategoryModel newCategory;
	/**
	 * Parent that a new category is added under; it holds the leftCategory object, which the code
	 * matches against the gc.categories parents.
	 */
	private SkillCategoryModel categorySelected;
	/**
	 * While true, loadDummyData counts the existing children and requests the full category list;
	 * it is cleared after the first rebuild.
	 */
	private boolean getCategoryNum=true;
	/**
	 * Number of children in gc.categories at the last count, the baseline for the rebuild test in
	 * onSuccess.
	 */
	private int oldCategoryNum=0;
	private boolean isSort;
	/**
	 * Last tapped left position, reloaded after a rebuild.
	 */
	private int leftPosition=0;
	
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		gc = GlobalValue.getInstance();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category);
		isServer = getIntent().getBooleanExtra("isServer", false);
		isFromHome = getIntent().getBooleanExtra("isfromHome", true);
		isSort = getIntent().getBooleanExtra("isSort", false);//此字段决定是否为排序发起的
		context = this;
		
		init();
		// Builds the left list and, for index 0, requests suggestions; the recommended entry is a
		// fresh object, so its grid content comes from the suggestion callback.
		loadDummyData(0);
		categorySelected=leftCategory.get(0);
		mSubAdapter.notifyDataSetChanged();
	}
	
	public void back(View source){
		finish();
	}
	
	private void init(){
		ListView firstClass=(ListView)findViewById(R.id.firstClass);
		mParentAdapter=new ParentCategoryAdapter(this, leftCategory);
		mParentAdapter.setListener(new ParentCategoryAdapter.ParentCategoryAdapterListener() {
			@Override
			public void onItemClick(int position) {
				// Cleared here because loadDummyData clears the grid only when a parent matches;
				// for the recommended entry it stays empty until suggestions arrive.
				subCategory.clear();
				loadDummyData(position);
				leftPosition=position;
				mSubAdapter.notifyDataSetChanged();
				categorySelected=leftCategory.get(position);
				parentClassId=position;
			}
		});
		firstClass.setAdapter(mParentAdapter);
		
		GridView secondClass=(GridView)findViewById(R.id.secondClass);
		
		mSubAdapter=new SubCategoryAdapter(this, subCategory);
		mSubAdapter.setListener(new SubCategoryAdapter.ParentCategoryAdapterListener() {
			@Override
			public void onItemClick(int position) {
				// The item type picks the branch: normal, add, delete (no action) or other.
				int btnType=subCategory.get(position).getType();
				HomeItem hItem=subCategory.get(position);
				if (btnType==HomeItem.HOME_ITEM_TYPE_NORMAL) {
					if (!isSort) {
						boolean haveCategory=false;
						if (isServer) {//针对服务商
							// Linear scan by category id; the loop does not stop at the first
							// match, and any match marks the category as owned.
							for (int k = 0; k < gc.userServerCategories.size(); k++) {
								if (hItem.getCategory().category.id == gc.userServerCategories.get(k).category.id) {
									haveCategory = true;
								}
							}
							if (!haveCategory) {//如果在原有列表中没有
								Intent to = new Intent(CategoryActivity.this,SkillInputActivity.class);
								to.putExtra("category", hItem.getCategory().category);
								startActivityForResult(to, Constant.ADD_SERVER_SKILL_DETAIL);
							}else {
								Toast.makeText(context, "您已经添加过此技能", Toast.LENGTH_LONG).show();
							}
						}else {//针对顾客
							for (int k = 0; k < gc.userConsumerCategories.size(); k++) {
								if (hItem.getCategory().category.id == gc.userConsumerCategories.get(k).category.id) {
									haveCategory = true;
								}
							}
							// This reduces to: return the category unless it is already owned and
							// the screen came from home. For example, with isFromHome false an
							// owned category is still returned.
							if (!(haveCategory && isFromHome) || !isFromHome) {
								Intent intent=new Intent();
								// ID_NOT_EXIST tells the caller that no skill record exists yet
								// for this category.
								intent.putExtra("skillId", ApiConfig.ID_NOT_EXIST);
								intent.putExtra("category", hItem.getCategory().category);
								setResult(Constant.ADD_CONSUMER_CATEGORY, intent);
								finish();
							}else if (haveCategory&&isFromHome) {
								Toast.makeText(context, "您已经添加过此分类", Toast.LENGTH_LONG).show();
							}
						}
					}else {
						// Sort mode skips the ownership check and returns any tapped category with
						// SORT_CATEGORY.
						Intent intent=new Intent();
						intent.putExtra("category", hItem.getCategory().category);
						setResult(Constant.SORT_CATEGORY, intent);
						finish();
					}
				}else if (btnType==HomeItem.HOME_ITEM_TYPE_ADD) {//新增
					Intent to=new Intent(CategoryActivity.this, CategoryInputActivity.class);
					startActivityForResult(to, Constant.ADD_CATEGORY_TEXT);
				}else if (btnType==HomeItem.HOME_ITEM_TYPE_DEL) {//删除分类
				}else if (btnType==HomeItem.HOME_ITEM_TYPE_OTHER) {//其它分类
					Intent i = new Intent(context, CategoryOtherActivity.class);
					i.putExtra("isServer", isServer);
					i.putExtra("parentClass", parentClassId);
					i.putExtra("isSort", isSort);
					i.putExtra("isfromHome", isFromHome);
					// The request code decides which onActivityResult branch passes on
					// CategoryOtherActivity's result, matching the sort, server and consumer
					// flows.
					if (isSort) {
						startActivityForResult(i, Constant.SORT_CATEGORY);
					}else {
						if (isServer) {
							startActivityForResult(i, Constant.ADD_SERVER_SKILL_DETAIL);
						}else {
							startActivityForResult(i, Constant.ADD_CONSUMER_CATEGORY);
						}
					}
				}
			}
		});
		secondClass.setAdapter(mSubAdapter);
		
		NavigationBar nav = (NavigationBar)findViewById(R.id.title);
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
	 * The left list is built only when it is empty. The children are counted while getCategoryNum
	 * is set, and index 0 sends the suggestion request. The grid is then filled from the first
	 * parent that equals the selected entry.
	 */
	private void loadDummyData(int index){
		if (leftCategory.size() == 0) {
			SkillCategoryModel recommended=new SkillCategoryModel();
			recommended.text="热门推荐";
			leftCategory.add(recommended);
			System.out.println("size::"+gc.categories.size());
			for (int i = 0; i < gc.categories.size(); i++) {
				Map<String, Object> dict= gc.categories.get(i);
				SkillCategoryModel sm = (SkillCategoryModel)dict.get("parent");
				leftCategory.add(sm);
			}
		}
		if (getCategoryNum) {
			oldCategoryNum=0;
			// Sums the children over all parents; for example, parents with 4, 5 and 6 children
			// give 15.
			for (int i = 0; i < gc.categories.size(); i++) {//获取原有分类子节点数目
				List<SkillCategoryModel> childList=(List<SkillCategoryModel>) gc.categories.get(i).get("childs");
				oldCategoryNum+=childList.size();
			}
		}
		
		if (index==0) {//重新获取推荐分类
			JSONObject d = PostParams.getAllSkillCategorySuggestPosts();
			// A null parameter object means no suggestion request is sent.
			if (d != null) {
				ApiClent.getAllSkillCategorySuggest(d, this);
			}
		}
		
		// index must lie within leftCategory; get throws otherwise.
		SkillCategoryModel selected=leftCategory.get(index);
		if (selected!=null) {
			
			for (int i = 0; i < gc.categories.size(); i++) {
				Map<String, Object> dict = gc.categories.get(i);
				// The parents in leftCategory are the same objects stored in gc.categories, so a
				// tapped parent finds its own map here.
				if (selected.equals(dict.get("parent"))) {
					List<SkillCategoryModel> childList=(List<SkillCategoryModel>) dict.get("childs");
					subCategory.clear();
					for (int j = 0; j < childList.size(); j++) {
						SkillCategoryModel sm = childList.get(j);
						HomeItem hItem = new HomeItem();
						hItem.setCategoryId(sm.id);
						hItem.setCategoryText(sm.text);
						UserCategory uc = new UserCategory();
						uc.category = sm;
						hItem.setUserCategory(uc);
						hItem.setType(HomeItem.HOME_ITEM_TYPE_NORMAL);
						hItem.setCategoryImg(sm.icon);
						// Children with an id of 10000 or more stay in gc.categories but are not
						// shown; for example, id 42 is shown and 10003 is skipped.
						if (sm.id < 10000) {
							subCategory.add(hItem);
						}
					}
					// The "其他" entry always comes last, with id 0 and an empty UserCategory.
					HomeItem itemOther = new HomeItem();
					itemOther.setCategoryId(0);
					itemOther.setCategoryText("其他");
					itemOther.setType(HomeItem.HOME_ITEM_TYPE_OTHER);
					itemOther.setUserCategory(new UserCategory());
					subCategory.add(itemOther);
					
					// The full list is requested only after a parent matches, and again on each
					// such load until getCategoryNum is cleared.
					if (getCategoryNum) {
						JSONObject params = PostParams.getAllSkillCategoryPosts();
						ApiClent.getAllSkillCategory(params, this);
					}

					// Only the first matching parent fills the grid.
					break;
				}
			}

		}
		
	}
	
	private void notifyDataChange(){
		// ApiClent callbacks may run off the UI thread; runOnUiThread runs at once on the UI
		// thread and posts otherwise.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mSubAdapter.notifyDataSetChanged();
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		String categoryTextStr;
		switch (requestCode) {
		case Constant.ADD_CONSUMER_CATEGORY:
			if (data != null) {
				SkillCategoryModel category = (SkillCategoryModel) data.getSerializableExtra("category");
				// Here a missing skillId defaults to 0, while the server branch below defaults to
				// ID_NOT_EXIST.
				int skillId = data.getIntExtra("skillId", 0);
				Intent intent = new Intent();
				intent.putExtra("skillId", skillId);
				intent.putExtra("category", category);
				setResult(Constant.ADD_CONSUMER_CATEGORY, intent);
				finish();
			}
			break;
		case Constant.ADD_SERVER_SKILL_DETAIL:
			if (data != null) {
				int skillId = data.getIntExtra("skillId", ApiConfig.ID_NOT_EXIST);
				SkillCategoryModel category = (SkillCategoryModel) data.getSerializableExtra("category");
				Intent intent = new Intent();
				intent.putExtra("skillId", skillId);
				intent.putExtra("category", category);				
				// Replies with ADD_SERVER_CATEGORY, a different code from the
				// ADD_SERVER_SKILL_DETAIL request that led here.
				setResult(Constant.ADD_SERVER_CATEGORY, intent);
				finish();
			}
			break;
		case Constant.SORT_CATEGORY://排序
			if (data != null) {
				SkillCategoryModel categorySort = (SkillCategoryModel) data.getSerializableExtra("category");
				Intent i = new Intent();
				i.putExtra("category", categorySort);
				setResult(Constant.SORT_CATEGORY, i);
				finish();
			}
			break;
		case Constant.ADD_CATEGORY_TEXT:
			// No data, an empty string or no selected category means no request is sent.
			categoryTextStr = data == null ? "" : data.getStringExtra("categoryText");
			if (!categoryTextStr.equals("")&&categorySelected!=null) {
				newCategory = new SkillCategoryModel();
				// ID_READY_INSERT holds the place until onSuccess copies in the server id; level 1
				// marks a child, because parseCategoriesList treats level 0 as a parent.
				newCategory.id = ApiConfig.ID_READY_INSERT;
				newCategory.parentId = categorySelected.id;
				newCategory.text = categoryTextStr;
				newCategory.level = 1;
				JSONObject dict = PostParams.addCategoryPosts(gc.userId, newCategory);
				ApiClent.addCategory(dict, this);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onSuccess(String method, JSONArray data) {
		UpdateResModel res;
		int i, j;
		if (method.equals(ApiConfig.METHOD_ADD_CATEGORY)) {
			try {
				String parseStr = data.getString(0);
				// Only element 0 is parsed; a parse failure returns silently and leaves
				// newCategory without an id.
				res = GsonObject.fromJsonStr(parseStr, UpdateResModel.class);
			} catch (Exception e) {
				return;
			}
			// A res of 0 means success; without a pending newCategory the response is ignored.
			if (res.res == 0 && newCategory != null) {
				newCategory.id = res.extras.id;
				for (i = 0; i < gc.categories.size(); i++) {
					Map<String, Object> dict = gc.categories.get(i);
					// Appends the new child to the matching parent in gc.categories and to the
					// grid, where it comes after the "其他" item.
					if (categorySelected.equals(dict.get("parent"))) {
						List<SkillCategoryModel> childList = (List<SkillCategoryModel>) dict.get("childs");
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
				notifyDataChange();
			}
		}else if (method.equals(ApiConfig.METHOD_GET_ALL_SKILL_CATEGORY_SUGGEST)) {
			String parseStr;
			mDatas.clear();
			for (i = 0; i < data.length(); i++) {
				try {
					parseStr = data.getString(i);
					// Only suggestion entries go through replaceArrayJsonStr before Gson parsing.
					parseStr = ApiClent.replaceArrayJsonStr(parseStr);
					SkillCategoryModel cm = GsonObject.fromJsonStr(parseStr, SkillCategoryModel.class);
					mDatas.add(cm);
				} catch (Exception e) {
					e.printStackTrace();			
					return;
				}
			}
			
			//重写子分类数据
			subCategory.clear();
			for (j = 0; j < mDatas.size(); j++) {
				SkillCategoryModel sm = mDatas.get(j);
				HomeItem hItem = new HomeItem();
				hItem.setCategoryId(sm.id);
				hItem.setCategoryText(sm.text);
				UserCategory uc = new UserCategory();
				uc.category = sm;
				hItem.setUserCategory(uc);
				hItem.setType(HomeItem.HOME_ITEM_TYPE_NORMAL);
				hItem.setCategoryImg(sm.icon);
				subCategory.add(hItem);
			}
			notifyDataChange();
		}else if (method.equals(ApiConfig.METHOD_GET_ALL_SKILL_CATEGORY)) {
			String parseStr;
			SkillCategoryModel sc;
			List<SkillCategoryModel> categories = new ArrayList<SkillCategoryModel>();
			
			try {
				for (i = 0; i < data.length(); i++) {
					parseStr = data.getString(i);
					sc = GsonObject.fromJsonStr(parseStr, SkillCategoryModel.class);
					categories.add(sc);
				}
				System.out.println("categories.size()::"+categories.size());
				System.out.println("oldCategoryNum+8::"+(oldCategoryNum+8));
				// The server list counts parents as well as children. Example: with 15 local
				// children, 24 entries (more than 15 + 8) trigger a rebuild, and 23 do not.
				if (categories.size()>oldCategoryNum+8) {
					parseCategoriesList(categories);
				}else {
					return;
				}
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Reloads the current left position from the rebuilt data. getCategoryNum
						// is cleared after that reload, so the reload still fetches the list one
						// more time. The parents are taken again: the rebuilt tree holds new
						// objects, and parents are matched by identity.
						leftCategory.clear();
						loadDummyData(leftPosition);
						categorySelected=leftCategory.get(leftPosition);
						mParentAdapter.notifyDataSetChanged();
						mSubAdapter.notifyDataSetChanged();
						getCategoryNum=false;
					}
				});
				
			} catch (Exception e) {
				System.out.println("EE::"+e);
			}
		}

		
	}

	/**
	 * Failures are ignored and the screen keeps its current data.
	 */
	@Override
	public void onFailure(String method, String message) {
		
	}

	/**
	 * Errors are likewise ignored.
	 */
	@Override
	public void onError(String method, Exception e) {

	}
	
	/**
	 * 分类列表重新组织
	 */
	private void parseCategoriesList(List<SkillCategoryModel> categories){
		int i, j;
		Map<String, Object> item;
		List<Map<String, Object>> to = gc.categories;
		
		SkillCategoryModel sc;
		// Clears the shared list itself, so every holder of gc.categories sees the new tree.
		to.clear();
		for (i = 0; i < categories.size(); i++) {
			// Copies the fields into new objects, so the rebuilt tree shares no instances with the
			// parsed list.
			sc = new SkillCategoryModel();
			sc.id = categories.get(i).id;
			sc.icon = categories.get(i).icon;
			sc.text = categories.get(i).text;
			sc.parentId = categories.get(i).parentId;
			sc.level = categories.get(i).level;
			if (sc.level == 0) {
				item = new HashMap<String, Object>();
				List<SkillCategoryModel> childs = new ArrayList<SkillCategoryModel>();
				item.put("parent", sc);
				item.put("childs", childs);
				to.add(item);
			}
		}

		List<SkillCategoryModel> childList;
		for (i = 0; i < to.size(); i++) {
			item = to.get(i);
			sc = (SkillCategoryModel) item.get("parent");
			childList = (List<SkillCategoryModel>) item.get("childs");
			// Scans all entries for each parent, so the work grows with parents × entries.
			for (j = 0; j < categories.size(); j++) {
				SkillCategoryModel childCategory = new SkillCategoryModel();
				childCategory.id = categories.get(j).id;
				childCategory.icon = categories.get(j).icon;
				childCategory.text = categories.get(j).text;
				childCategory.parentId = categories.get(j).parentId;
				childCategory.level = categories.get(j).level;
				if (childCategory.parentId == sc.id && childCategory.level > 0) {
					childList.add(childCategory);
				}
			}
		}
	}
	
}
