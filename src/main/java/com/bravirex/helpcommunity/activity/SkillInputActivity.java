/*
 * Form for creating or editing one skill in a given category: description, pictures, price mode,
 * service time, location and whether tools are offered. When a skill id arrives in the intent, the
 * stored skill is fetched and showSkill fills the form on the UI thread. Saving collects the form
 * into the single skill field through getDataInfo, checks it with isDataReady, then posts it with
 * addUserSkill behind a progress dialog. The API callback either returns the skill id and category
 * to the caller or shows an error, and the dialog is dismissed in both cases.
 */
package com.bravirex.helpcommunity.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.api.ApiClent;
import com.bravirex.helpcommunity.api.ApiConfig;
import com.bravirex.helpcommunity.api.PostParams;
import com.bravirex.helpcommunity.support.choosepicture.PreviewActivity;
import com.bravirex.helpcommunity.user.model.GsonObject;
import com.bravirex.helpcommunity.user.model.PositionModel;
import com.bravirex.helpcommunity.user.model.SkillCategoryModel;
import com.bravirex.helpcommunity.user.model.SkillModel;
import com.bravirex.helpcommunity.user.model.UpdateResModel;
import com.bravirex.helpcommunity.util.Constant;
import com.bravirex.helpcommunity.util.GlobalValue;
import com.bravirex.helpcommunity.view.CommunicateActionBar;
import com.bravirex.helpcommunity.view.NavigationBar;
import com.bravirex.helpcommunity.view.NoTitleBarActivity;
import com.bravirex.helpcommunity.view.PicturePicker;
import com.bravirex.helpcommunity.view.PicturePickerDialog;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 添加/编辑技能
 * "category"(SkillCategoryModel) 必带；"skillId" 不为0时编辑已有技能
 * 保存成功返回 1010，带 "skillId"、"category"；取消不返回数据
 */
public class SkillInputActivity extends NoTitleBarActivity implements ApiClent.ClientCallback {

	/**
	 * The one model edited throughout. getDataInfo writes into it and a fetched skill replaces it,
	 * so an edited skill keeps its existing pictures when none are added.
	 */
	private SkillModel skill = new SkillModel();
	private SkillCategoryModel category;
	/**
	 * Holds ApiConfig.ID_NOT_EXIST when no "skillId" extra was given, which selects create instead
	 * of edit.
	 */
	private int skillId;
	private EditText edtDescription, edtPrice;
	private TextView tvPriceUnit, serverTime, serverLocation;
	private RadioButton rbFree, rbMeet, rbNormal;
	private View rlInputPrice;
	private CheckBox cbTools;
	private PicturePicker ppicker;
	/**
	 * Records which normal-price unit is chosen; it is only read when the normal-price radio is
	 * checked.
	 */
	private String normalPriceType = ApiConfig.PRICE_TYPE_NORMAL_PERCNT;
	private Context context;
	private GlobalValue gc;
	private ProgressDialog pd;
	/**
	 * Camera file name, set in onPictureAdd and reused in onActivityResult to locate the shot.
	 */
	private String FileName;

	/**
	 * Request codes for the time picker, the position picker, and the two picture sources passed
	 * to PicturePickerDialog.
	 */
	private static final int CHOOSE_TIME = 1006;
	private static final int CHOOSE_POSITION = 1011;
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int CAMERA_WITH_DATA = 3023;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		gc = GlobalValue.getInstance();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_skill_input);
		context = this;
		category = (SkillCategoryModel) getIntent().getSerializableExtra("category");
		skillId = getIntent().getIntExtra("skillId", ApiConfig.ID_NOT_EXIST);
		init();
		// The fetch is asynchronous, so until it returns the form shows defaults and the current
		// position.
		if (skillId != ApiConfig.ID_NOT_EXIST) {
			// 编辑：先取回原技能
			ApiClent.getUserSkillById(PostParams.getUserSkillByIdPosts(gc.userId, skillId), this);
		}
	}

	private void init() {
		RelativeLayout rlOrder = (RelativeLayout) findViewById(R.id.rl_order);
		// Tapping the background layout hides the soft keyboard whenever some view has focus.
		rlOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 隐藏键盘
				if (getCurrentFocus() != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});

		NavigationBar nBar = (NavigationBar) findViewById(R.id.title);
		nBar.setListener(new NavigationBar.NavigationBarListener() {
			@Override
			public void OnNavigationButtonClick(int which) {
				if (which == 0) {
					back();
				}
			}
		});

		TextView serverContent = (TextView) findViewById(R.id.server_content);
		// category is used directly from the intent, so the "category" extra is required.
		serverContent.setText(category.text);

		edtDescription = (EditText) findViewById(R.id.description);

		ppicker = (PicturePicker) findViewById(R.id.picture_picker);
		// Tapping a picture opens PreviewActivity on the current list; adding one opens the camera
		// or gallery chooser.
		ppicker.setListener(new PicturePicker.PicturePickerListener() {
			@Override
			public void onPictureClick(ArrayList<String> previewList, int position) {
				Intent i = new Intent(context, PreviewActivity.class);
				i.putStringArrayListExtra("listpath", previewList);
				i.putExtra("position", position);
				startActivity(i);
			}

			@Override
			public void onPictureAdd() {
				FileName = System.currentTimeMillis() + ".jpg";
				PicturePickerDialog.pick(SkillInputActivity.this, FileName, CAMERA_WITH_DATA, PHOTO_PICKED_WITH_DATA);
			}
		});

		// 收费方式：免费、面谈、标价（元/次 或 元/小时）
		rbFree = (RadioButton) findViewById(R.id.price_free);
		rbMeet = (RadioButton) findViewById(R.id.price_meet);
		rbNormal = (RadioButton) findViewById(R.id.price_normal);
		rlInputPrice = findViewById(R.id.rl_input_price);
		// The price input row is visible only while the normal-price radio is checked.
		rbNormal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				rlInputPrice.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			}
		});
		edtPrice = (EditText) findViewById(R.id.edt_price);
		tvPriceUnit = (TextView) findViewById(R.id.price_unit);
		final String[] units = getResources().getStringArray(R.array.PriceUnit);
		// The unit label starts at the first entry, which matches the default per-time
		// normalPriceType.
		tvPriceUnit.setText(units[0]);
		View rlPriceUnit = findViewById(R.id.rl_price_unit);
		rlPriceUnit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(context).setItems(new String[] { units[0], units[1] }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Index 0 maps to per-time and index 1 to per-hour. The label and
						// normalPriceType are set together so they always agree.
						normalPriceType = which == 0 ? ApiConfig.PRICE_TYPE_NORMAL_PERCNT : ApiConfig.PRICE_TYPE_NORMAL_PERHOUR;
						tvPriceUnit.setText(units[which]);
					}
				}).show();
			}
		});

		serverTime = (TextView) findViewById(R.id.time_choose);
		View serverTimeLayout = findViewById(R.id.rl_server_time);
		serverTimeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(context, TimeRangeActivity.class), CHOOSE_TIME);
			}
		});

		serverLocation = (TextView) findViewById(R.id.server_location);
		serverLocation.setText(gc.getMyCurrentPosition().text);
		// A new skill defaults to the current position; a fetched skill or the position picker
		// overwrites it.
		skill.position = gc.getMyCurrentPosition();
		View serverLocationLayout = findViewById(R.id.rl_server_location);
		serverLocationLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(context, PositionChgActivity.class), CHOOSE_POSITION);
			}
		});

		cbTools = (CheckBox) findViewById(R.id.isOfferTools);

		CommunicateActionBar communicateActionBar = (CommunicateActionBar) findViewById(R.id.communicate_actionbar);
		// Only a save button is shown, and the tel, msg and cancel callbacks do nothing.
		communicateActionBar.setWidgetTexts(new String[] { "保存" });
		communicateActionBar.setListener(new CommunicateActionBar.CommunicateActionBarListener() {
			@Override
			public void onTelClick() {
			}

			@Override
			public void onMsgClick() {
			}

			@Override
			public void onConfirmClick() {
				SkillModel data = getDataInfo();
				// The progress dialog appears only after validation passes. The success runnable
				// or showToast dismisses it.
				if (isDataReady(data)) {
					pd = ProgressDialog.show(context, "请稍后...", "");
					ApiClent.addUserSkill(PostParams.addUserSkillPosts(gc.userId, data), SkillInputActivity.this);
				}
			}

			@Override
			public void onCancelClick() {
			}
		});
	}

	/** 编辑时把原技能填入表单 */
	private void showSkill() {
		edtDescription.setText(skill.desc);
		// Any price type other than free or meet, including an unknown one, is shown as a normal
		// price with its amount.
		if (ApiConfig.PRICE_TYPE_FREE.equals(skill.priceType)) {
			rbFree.setChecked(true);
		} else if (ApiConfig.PRICE_TYPE_MEET.equals(skill.priceType)) {
			rbMeet.setChecked(true);
		} else {
			rbNormal.setChecked(true);
			edtPrice.setText(skill.price + "");
			// Only per-hour changes the unit; otherwise normalPriceType keeps its current value,
			// which is per-time by default.
			if (ApiConfig.PRICE_TYPE_NORMAL_PERHOUR.equals(skill.priceType)) {
				normalPriceType = ApiConfig.PRICE_TYPE_NORMAL_PERHOUR;
				tvPriceUnit.setText(getResources().getStringArray(R.array.PriceUnit)[1]);
			}
		}
		serverTime.setText(skill.serverTime);
		serverLocation.setText(skill.position.text);
		cbTools.setChecked(skill.isUseTools == 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Most branches ignore a null data intent. The camera branch checks RESULT_OK instead,
		// because its file path is known in advance.
		switch (requestCode) {
		case CHOOSE_TIME:
			if (data != null) {
				serverTime.setText(data.getStringExtra("time"));
			}
			break;
		case CHOOSE_POSITION:
			if (data != null) {
				PositionModel position = (PositionModel) data.getSerializableExtra("positionUsed");
				// The picked position is stored in skill and sent on save, whereas the time is
				// read back from its label.
				skill.position = position;
				serverLocation.setText(position.text);
			}
			break;
		case PHOTO_PICKED_WITH_DATA:
			if (data != null) {
				// Gallery results add every selected path; camera results add the single shot.
				ppicker.appendImgToGirdView(data.getStringArrayListExtra("listpath"));
			}
			break;
		case CAMERA_WITH_DATA:
			if (resultCode == RESULT_OK) {
				ppicker.appendImgToGirdView(getExternalCacheDir() + File.separator + FileName);
			}
			break;
		default:
			break;
		}
	}

	private SkillModel getDataInfo() {
		// 编辑时 id 为原技能 id，否则新建
		skill.id = skillId != ApiConfig.ID_NOT_EXIST ? skillId : ApiConfig.ID_READY_INSERT;
		skill.category = category;
		skill.user = gc.me;
		skill.desc = edtDescription.getText().toString();
		// 编辑时未添加新图片则保留原图片
		if (ppicker.getSize() > 0) {
			// With no pictures in the picker, skill.pics keeps its previous value.
			skill.pics = ppicker.getImgsList();
		}
		if (rbFree.isChecked()) {
			skill.priceType = ApiConfig.PRICE_TYPE_FREE;
			skill.price = 0;
		} else if (rbMeet.isChecked()) {
			skill.priceType = ApiConfig.PRICE_TYPE_MEET;
			skill.price = 0;
		} else {
			// For example, the price text "12.5" gives 12.5, while "abc" or an empty field fails
			// to parse and becomes 0, which isDataReady then rejects.
			skill.priceType = normalPriceType;
			try {
				skill.price = Float.parseFloat(edtPrice.getText().toString());
			} catch (NumberFormatException e) {
				skill.price = 0;
			}
		}
		// The time is read back from the label, so whatever text it shows is sent.
		skill.serverTime = serverTime.getText().toString();
		skill.isUseTools = cbTools.isChecked() ? 1 : 0;
		return skill;
	}

	private boolean isDataReady(SkillModel data) {
		// Checks run in order and stop at the first failure, so only one toast is shown.
		if (rbNormal.isChecked() && data.price <= 0) {
			Toast.makeText(context, "请输入价格", Toast.LENGTH_SHORT).show();
			return false;
		}
		// A time label without a colon counts as no time chosen.
		if (!data.serverTime.contains(":")) {
			Toast.makeText(context, "请选择服务时间", Toast.LENGTH_SHORT).show();
			return false;
		}
		// This checks the label text, not skill.position.
		if (serverLocation.getText().toString().isEmpty()) {
			Toast.makeText(context, "请选择服务地址", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	private void back() {
		// Clears the picker cache before leaving. No result is set, so the caller gets
		// RESULT_CANCELED with no data.
		ppicker.cleanCache();
		finish();
	}

	@Override
	public void onBackPressed() {
		back();
	}

	private void showToast(final String text) {
		runOnUiThread(new Runnable() {
			public void run() {
				// Also closes the progress dialog if one was shown, so a failed fetch or save does
				// not leave it open.
				if (pd != null) {
					pd.dismiss();
				}
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onSuccess(String method, JSONArray data) {
		if (method.equals(ApiConfig.METHOD_GET_USER_SKILL_BYID)) {
			try {
				// replaceArrayJsonStr is applied to the raw reply before Gson parses it. Both the
				// assignment and showSkill run on the UI thread, where the views live.
				final SkillModel sm = GsonObject.fromJsonStr(ApiClent.replaceArrayJsonStr(data.getString(0)), SkillModel.class);
				runOnUiThread(new Runnable() {
					public void run() {
						skill = sm;
						showSkill();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (method.equals(ApiConfig.METHOD_ADD_USER_SKILL)) {
			try {
				final UpdateResModel bak = GsonObject.fromJsonStr(data.getString(0), UpdateResModel.class);
				// Only res 0 counts as success; a parse error or any other res falls through to
				// the failure toast below.
				if (bak.res == 0) {
					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							ppicker.cleanCache();
							Intent intent = new Intent();
							// When creating, the new id comes from the extras in the server reply.
							intent.putExtra("skillId", skillId != ApiConfig.ID_NOT_EXIST ? skillId : bak.extras.id);
							intent.putExtra("category", category);
							setResult(Constant.ADD_SERVER_SKILL_DETAIL, intent);
							finish();
						}
					});
					// Returning here skips the failure toast that follows.
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			showToast("保存失败，请重试");
		}
	}

	@Override
	public void onFailure(String method, String message) {
		// Both failure callbacks show the same save-failed message, even when the failed request
		// was the edit fetch.
		showToast("网络错误，保存失败");
	}

	@Override
	public void onError(String method, Exception e) {
		showToast("网络错误，保存失败");
	}
}
