/*
 * Lets the user search skill subcategories by text. A delayed task collects the child category
 * names from gc.categories, clears DatabaseAdapter and refills it with them, and records each
 * name's SkillCategoryModel in itemCategory. Typing queries DatabaseAdapter with the PinYin form
 * of the text and shows the matches in the list. The search button or a tapped suggestion looks
 * the exact text up in itemCategory and opens ServerListActivity for that category, closing this
 * screen.
 */
package com.bravirex.helpcommunity.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.bravirex.helpcommunity.MainActivity;
import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.support.search.DatabaseAdapter;
import com.bravirex.helpcommunity.support.search.MyAdapter;
import com.bravirex.helpcommunity.support.search.PinYin;
import com.bravirex.helpcommunity.user.model.SkillCategoryModel;
import com.bravirex.helpcommunity.util.GlobalValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchListActivity extends Activity {
	private ListView mListView;
	private ImageView imgDeleteText;
	private String[] items;
	private EditText editText;
	private MyAdapter adapter;
	private GlobalValue gc;
	private Context context;
	private ImageView imgBack;
	private Handler handlerGetCategory = new Handler();
	/**
	 * Attempts left for runCategory; it is set to 0 once the names are stored, which stops further
	 * reposts.
	 */
	int sendTime = 3;
	/**
	 * Number of child categories, used to size the items array; runCategory counts it while it is
	 * still zero.
	 */
	private int cSum = 0;

	private Button btnSearch;
	private Map<String, Object> itemCategory = new HashMap<String, Object>();

	private List<String> testArray = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search_list);
		gc = GlobalValue.getInstance();

		context = this;
		mActivity = new MainActivity();
		// Category names are gathered one second after creation rather than right away.
		handlerGetCategory.postDelayed(runCategory, 1000);
		initView();

	}

	private MainActivity mActivity;
	private Runnable runCategory = new Runnable() {
		@Override
		public void run() {
			if (sendTime != 0) {
				// Builds once the count is known or the flag reports categories ready. Otherwise
				// it counts the children, decrements sendTime and retries a second later, so
				// non-empty categories are built on the second run; if no children are ever
				// counted and the flag stays false, it stops after three counting passes.
				if (cSum != 0 || mActivity.canCategoty) {
					sendTime = 0;
					if (cSum == 0)
						cSum = mActivity.categorySum;
					// items holds cSum names, filled by num in category-then-child order.
					items = new String[cSum];
					// 遍历所有SkillCategory
					int num = 0;
					for (int i = 0; i < gc.categories.size(); i++) {
						List<SkillCategoryModel> childList = (List<SkillCategoryModel>) gc.categories
								.get(i).get("childs");

						// 遍历子项
						for (int j = 0; j < childList.size(); j++) {
							SkillCategoryModel sm = childList.get(j);
							items[num] = sm.text;
							itemCategory.put(sm.text, sm);
							num++;
						}
					}
					try {
						// 如果之前存的数据，都删除掉；用于切换数据库后的更新；
						DatabaseAdapter.getIntance(context).deleteAll();
						DatabaseAdapter.getIntance(context).inserInfo(
								getListArray(items));
					} catch (Exception e) {
						System.out.println("切换界面太快：" + e.toString());
					}
				} else {
					for (int i = 0; i < gc.categories.size(); i++) {
						List<SkillCategoryModel> childList = (List<SkillCategoryModel>) gc.categories
								.get(i).get("childs");
						for (int j = 0; j < childList.size(); j++) {
							SkillCategoryModel model = childList.get(j);
							cSum++;
						}
					}
					sendTime--;
					handlerGetCategory.postDelayed(this, 1000);
				}
			}
		}

	};

	private void initView() {
		editText = (EditText) findViewById(R.id.edit_search);
		mListView = (ListView) findViewById(R.id.list_search);
		imgDeleteText = (ImageView) findViewById(R.id.img_delete);
		btnSearch = (Button) findViewById(R.id.btn_search);
		imgBack = (ImageView) findViewById(R.id.img_back);
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		imgDeleteText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editText.setText("");
			}
		});
		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

				// Only an exact match of the whole text with a stored category name opens results.
				SkillCategoryModel sm = (SkillCategoryModel) itemCategory
						.get(editText.getText().toString());
				if (sm != null) {
					finish();
					Intent intent = new Intent(context,
							ServerListActivity.class);
					intent.putExtra("category", sm);
					startActivity(intent);
				} else {
					Toast.makeText(context, "没有您搜索的分类", Toast.LENGTH_LONG)
							.show();
				}

			}

		});
		adapter = new MyAdapter(this, testArray);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> text, View view,
					int position, long id) {
				editText.setText(adapter.getItem(position));
				// sm is null when the suggestion isn't in itemCategory yet; then the screen stays, as
				// the search button does.
				SkillCategoryModel sm = (SkillCategoryModel) itemCategory
						.get(editText.getText().toString());
				if (sm == null) {
					Toast.makeText(context, "没有您搜索的分类", Toast.LENGTH_LONG)
							.show();
					return;
				}
				finish();
				Intent intent = new Intent(context, ServerListActivity.class);
				intent.putExtra("category", sm);
				startActivity(intent);
			}
		});
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear icon is visible only while the field has text.
				if (s.length() == 0) {
					imgDeleteText.setVisibility(View.GONE);

				} else {
					imgDeleteText.setVisibility(View.VISIBLE);
				}
				// An empty field gives an empty suggestion list without querying the database.
				testArray = new ArrayList<String>();
				if (!TextUtils.isEmpty(editText.getText().toString())) {
					testArray = DatabaseAdapter
							.getIntance(context)
							.queryInfo(
									PinYin.getPinYin(editText.getText()
											.toString()));
				}
				adapter.refreshData(testArray);
				mListView.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Copies the array into a new list, keeping its order, for inserInfo.
	 */
	private List<String> getListArray(String[] array) {
		List<String> titleArray = new ArrayList<String>();
		for (String title : array) {
			titleArray.add(title);
		}
		return titleArray;
	}
}
