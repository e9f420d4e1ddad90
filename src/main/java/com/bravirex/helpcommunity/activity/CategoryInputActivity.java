/*
 * Lets the user type a name for a new skill category and returns it to the calling activity. The
 * navigation bar's left button and the back key both go through back(), which confirms and then
 * returns an empty categoryText. The right button goes through confirm(), which returns the typed
 * text unless it is empty or already taken. Both paths use the result code
 * Constant.ADD_CATEGORY_TEXT, so the caller can tell a cancel from a save only by the text.
 */
package com.bravirex.helpcommunity.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.user.model.SkillCategoryModel;
import com.bravirex.helpcommunity.util.Constant;
import com.bravirex.helpcommunity.util.GlobalValue;
import com.bravirex.helpcommunity.view.CircularDialog;
import com.bravirex.helpcommunity.view.NavigationBar;
import com.bravirex.helpcommunity.view.NoTitleBarActivity;

import java.util.List;
import java.util.Map;

/**
 * @description 自定义分类输入界面
 * @extends NoTitleBarActivity
 */
public class CategoryInputActivity extends NoTitleBarActivity {

	/*** 分类输入框 */
	private EditText category;

	/*** 分类名称 */
	private String strCategory;

	/*** 全局变量 */
	private GlobalValue gc;

	/*** 上下文 */
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_input);
		gc = GlobalValue.getInstance();
		category = (EditText) findViewById(R.id.category);
		NavigationBar nav = (NavigationBar) findViewById(R.id.title);
		// Button index 0 cancels through back() and index 2 saves through confirm(); any other
		// index is ignored.
		nav.setListener(new NavigationBar.NavigationBarListener() {

			@Override
			public void OnNavigationButtonClick(int which) {
				if (which == 0) {
					back();
				} else if (which == 2) {
					confirm();
				}

			}
		});
		// context is only read later, from click handlers and toasts, so setting it after the
		// listener is registered is enough.
		context = this;
	}

	/**
	 * @description 返回上级
	 * @method back
	 */
	public void back() {
		View dialogView = getLayoutInflater().inflate(R.layout.dialog_operate_confirm, null);
		final CircularDialog dialog = new CircularDialog(context, 600, 320, dialogView, R.style.self_dialog);
		dialog.show();
		Button btnOK = (Button) dialog.getWindow().findViewById(R.id.btn_ok);
		Button btnCancel = (Button) dialog.getWindow().findViewById(R.id.btn_cancel);
		TextView tvTitle = (TextView) dialog.getWindow().findViewById(R.id.tv_title);
		tvTitle.setText("确定要放弃编辑并退出吗？");
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Cancelling still sets a result with the same code but an empty categoryText,
				// which the caller reads as nothing to add.
				Intent intent = new Intent();
				intent.putExtra("categoryText", "");
				setResult(Constant.ADD_CATEGORY_TEXT, intent);
				finish();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only the dialog closes; the activity stays open and the typed text is kept.
				dialog.cancel();
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key makes every exit pass through the confirmation dialog instead of
		// finishing at once.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * @description 判断技能分类是否已经存在
	 * @method isExist
	 * @return boolean
	 */
	@SuppressWarnings("unchecked")
	public boolean isExist() {
		// Reads strCategory, so it must run after confirm() has set it. Every child of every
		// parent is scanned, so a name used under any parent counts as taken; String.equals makes
		// the match exact and case-sensitive.
		for (int i = 0; i < gc.categories.size(); i++) {
			Map<String, Object> dict = gc.categories.get(i);
			List<SkillCategoryModel> childList = (List<SkillCategoryModel>) dict.get("childs");
			for (int j = 0; j < childList.size(); j++) {
				SkillCategoryModel sm = childList.get(j);
				if (strCategory.equals(sm.text)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * @description 确认并保存
	 * @method confirm
	 */
	public void confirm() {

		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(category.getWindowToken(), 0);

		strCategory = category.getText().toString();
		// An empty field shows a prompt and keeps the activity open; any non-empty text goes on to
		// the duplicate check.
		if (strCategory.length() > 0) {
			if (isExist()) {
				Toast.makeText(context, "已经存在所输入分类", Toast.LENGTH_LONG).show();
			} else {
				Intent intent = new Intent();
				intent.putExtra("categoryText", strCategory);
				setResult(Constant.ADD_CATEGORY_TEXT, intent);
				finish();
			}
		} else {
			Toast.makeText(context, "请填写分类名", Toast.LENGTH_LONG).show();
		}
	}
}
