/*
 * Collects a help request and posts it as a broadcast need: service category, description, photos,
 * price type and amount, time, place, tools and preferred server sex. init wires every view. The
 * category comes from the "OrderContent" extra, from typing with autocomplete, or from
 * CategoryActivity through onActivityResult. On confirm, getDataInfo copies the views into the
 * single ndata instance, isDataReady checks it, and ApiClent.sendNeedBroadcast is called with this
 * activity as callback. A res 0 reply opens OrderDetailActivity with values read back from ndata
 * and finishes; any other outcome dismisses the progress dialog and shows a toast.
 */
package com.bravirex.helpcommunity.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.api.ApiClent;
import com.bravirex.helpcommunity.api.ApiConfig;
import com.bravirex.helpcommunity.api.PostParams;
import com.bravirex.helpcommunity.support.choosepicture.PreviewActivity;
import com.bravirex.helpcommunity.user.model.GsonObject;
import com.bravirex.helpcommunity.user.model.NeedModel;
import com.bravirex.helpcommunity.user.model.PositionModel;
import com.bravirex.helpcommunity.user.model.SkillCategoryModel;
import com.bravirex.helpcommunity.user.model.UpdateResModel;
import com.bravirex.helpcommunity.util.GlobalValue;
import com.bravirex.helpcommunity.view.CommunicateActionBar;
import com.bravirex.helpcommunity.view.MyTimePicker;
import com.bravirex.helpcommunity.view.NavigationBar;
import com.bravirex.helpcommunity.view.NoTitleBarActivity;
import com.bravirex.helpcommunity.view.PicturePicker;
import com.bravirex.helpcommunity.view.PicturePickerDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 发布求助：向所有服务者广播一条需求
 * 可带 "OrderContent"(SkillCategoryModel) 预设服务分类
 */
public class FastOrderActivity extends NoTitleBarActivity implements ApiClent.ClientCallback {

	/**
	 * Reused for every submission: getDataInfo overwrites its fields and returns this same object.
	 * Position is set only in init and by the CHOOSE_POSITION result, so a chosen address survives
	 * repeated confirm attempts.
	 */
	private NeedModel ndata = new NeedModel();
	private SkillCategoryModel category;
	/**
	 * Maps each child category's display text to its model. It is built once in init and turns
	 * picked or typed text back into a category; when two children share a text, the later one in
	 * gc.categories wins.
	 */
	private Map<String, SkillCategoryModel> itemCategory = new HashMap<String, SkillCategoryModel>();
	private AutoCompleteTextView acCategory;
	private EditText edtDescription, edtPrice;
	private TextView tvPriceUnit, serverTime, serverLocation;
	private CheckBox cbTools;
	private RadioGroup rgSex;
	private PicturePicker ppicker;
	/**
	 * Starts as PRICE_TYPE_NORMAL_PERCNT, index 0 of the types table below, matching the unit
	 * label that init sets from index 0 of R.array.PriceUnit.
	 */
	private String priceType = ApiConfig.PRICE_TYPE_NORMAL_PERCNT;
	private Context context;
	private GlobalValue gc;
	private ProgressDialog pd;
	/**
	 * Name of the camera photo file, set in onPictureAdd and read back in onActivityResult to
	 * build the cache path, so it must outlive the camera round trip.
	 */
	private String FileName;

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; the two
	 * picture codes are handed to PicturePickerDialog.pick.
	 */
	private static final int CHOOSE_CATEGORY = 1008;
	private static final int CHOOSE_POSITION = 1011;
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int CAMERA_WITH_DATA = 3023;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		gc = GlobalValue.getInstance();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fast_order);
		context = this;
		// May be null when the activity is started without the extra; both the autocomplete
		// prefill below and getDataInfo allow for that.
		category = (SkillCategoryModel) getIntent().getSerializableExtra("OrderContent");
		init();
	}

	private void init() {
		RelativeLayout rlFast = (RelativeLayout) findViewById(R.id.rl_fast);
		rlFast.setOnClickListener(new View.OnClickListener() {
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

		// 服务内容：输入时按子分类名自动补全
		acCategory = (AutoCompleteTextView) findViewById(R.id.ac_category);
		// Only second-level entries, the "childs" list of each top-level map, are offered; a
		// top-level entry without that list is skipped.
		List<String> autoStrs = new ArrayList<String>();
		for (int i = 0; i < gc.categories.size(); i++) {
			List<SkillCategoryModel> childList = (List<SkillCategoryModel>) gc.categories.get(i).get("childs");
			if (childList == null) {
				continue;
			}
			for (int j = 0; j < childList.size(); j++) {
				SkillCategoryModel sm = childList.get(j);
				autoStrs.add(sm.text);
				itemCategory.put(sm.text, sm);
			}
		}
		acCategory.setAdapter(new ArrayAdapter<String>(context, R.layout.list_autocomplete_item, autoStrs));
		acCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking a suggestion sets category at once; plain typing is resolved later in
				// getDataInfo.
				category = itemCategory.get(parent.getItemAtPosition(position).toString());
			}
		});
		if (category != null && !TextUtils.isEmpty(category.text)) {
			// Passing false as the filter argument fills the text without popping up the
			// suggestion list.
			acCategory.setText(category.text, false);
		}

		View rlGo = findViewById(R.id.rl_go);
		rlGo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, CategoryActivity.class);
				// Flags read by CategoryActivity; its reply arrives in the CHOOSE_CATEGORY case of
				// onActivityResult.
				i.putExtra("isServer", false);
				i.putExtra("isfromHome", false);
				startActivityForResult(i, CHOOSE_CATEGORY);
			}
		});

		edtDescription = (EditText) findViewById(R.id.description);

		ppicker = (PicturePicker) findViewById(R.id.picture_picker);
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
				// A millisecond timestamp gives each capture its own file name.
				FileName = System.currentTimeMillis() + ".jpg";
				PicturePickerDialog.pick(FastOrderActivity.this, FileName, CAMERA_WITH_DATA, PHOTO_PICKED_WITH_DATA);
			}
		});

		// 价格单位：元/次、元/小时、面谈、免费
		edtPrice = (EditText) findViewById(R.id.price);
		tvPriceUnit = (TextView) findViewById(R.id.price_unit);
		View rlPriceUnit = findViewById(R.id.rl_price_unit);
		rlPriceUnit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String[] units = getResources().getStringArray(R.array.PriceUnit);
				new AlertDialog.Builder(context).setItems(units, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Order must match R.array.PriceUnit. Indexes 0 and 1 are the two normal
						// types, so which < 2 means a price is typed; picking index 2 sets
						// PRICE_TYPE_MEET and disables and empties the price field.
						String[] types = { ApiConfig.PRICE_TYPE_NORMAL_PERCNT, ApiConfig.PRICE_TYPE_NORMAL_PERHOUR,
								ApiConfig.PRICE_TYPE_MEET, ApiConfig.PRICE_TYPE_FREE };
						priceType = types[which];
						tvPriceUnit.setText(units[which]);
						// 面谈、免费不填价格
						boolean isNormal = which < 2;
						edtPrice.setEnabled(isNormal);
						if (!isNormal) {
							edtPrice.setText("");
						}
					}
				}).show();
			}
		});
		tvPriceUnit.setText(getResources().getStringArray(R.array.PriceUnit)[0]);

		serverTime = (TextView) findViewById(R.id.time_choose);
		View serverTimeLayout = findViewById(R.id.rl_server_time);
		serverTimeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker reports through saveTime, and the chosen text lands in serverTime,
				// where isDataReady later looks for a colon; cancel keeps the old text.
				MyTimePicker time = new MyTimePicker(context);
				time.setListener(new MyTimePicker.TimePickerLister() {
					@Override
					public void saveTime(String time) {
						serverTime.setText(time);
					}

					@Override
					public void cancel() {
					}
				});
			}
		});

		serverLocation = (TextView) findViewById(R.id.server_location);
		serverLocation.setText(gc.getMyCurrentPosition().text);
		// The current position is the default address; a CHOOSE_POSITION result replaces both this
		// and the label.
		ndata.position = gc.getMyCurrentPosition();
		View serverLocationLayout = findViewById(R.id.rl_server_location);
		serverLocationLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent to = new Intent(context, PositionChgActivity.class);
				startActivityForResult(to, CHOOSE_POSITION);
			}
		});

		cbTools = (CheckBox) findViewById(R.id.isOfferTools);
		rgSex = (RadioGroup) findViewById(R.id.rg_server_sex);

		CommunicateActionBar communicateActionBar = (CommunicateActionBar) findViewById(R.id.communicate_actionbar);
		// Only the confirm action is used; the telephone, message and cancel handlers do nothing
		// here.
		communicateActionBar.setWidgetTexts(new String[] { "发布" });
		communicateActionBar.setListener(new CommunicateActionBar.CommunicateActionBarListener() {
			@Override
			public void onTelClick() {
			}

			@Override
			public void onMsgClick() {
			}

			@Override
			public void onConfirmClick() {
				NeedModel data = getDataInfo();
				if (isDataReady(data)) {
					// The dialog stays up until onSuccess, showToast or the failure callbacks
					// dismiss it.
					pd = ProgressDialog.show(context, "请稍后...", "");
					ApiClent.sendNeedBroadcast(PostParams.sendNeedBroadcastPosts(gc.userId, data), FastOrderActivity.this);
				}
			}

			@Override
			public void onCancelClick() {
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Category, position and gallery results are taken whenever data is non-null. The camera
		// case checks RESULT_OK instead, because the photo is written to a known file rather than
		// returned in data.
		switch (requestCode) {
		case CHOOSE_CATEGORY:
			if (data != null) {
				category = (SkillCategoryModel) data.getSerializableExtra("category");
				acCategory.setText(category.text, false);
			}
			break;
		case CHOOSE_POSITION:
			if (data != null) {
				PositionModel position = (PositionModel) data.getSerializableExtra("positionUsed");
				ndata.position = position;
				serverLocation.setText(position.text);
			}
			break;
		case PHOTO_PICKED_WITH_DATA:
			if (data != null) {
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

	private NeedModel getDataInfo() {
		// 输入的文字须是一个分类名
		String text = acCategory.getText().toString().trim();
		// Re-resolves only when the text no longer matches the current category. A preset category
		// replaced by another listed name switches to that model; a name missing from itemCategory
		// leaves category null, which isDataReady rejects.
		if (category == null || !text.equals(category.text)) {
			category = itemCategory.get(text);
		}
		// ID_READY_INSERT marks both ids as a new record for the server.
		ndata.id = ApiConfig.ID_READY_INSERT;
		ndata.orderId = ApiConfig.ID_READY_INSERT;
		ndata.whoid = gc.userId;
		ndata.who = gc.me;
		ndata.category = category;
		ndata.desc = edtDescription.getText().toString();
		ndata.pics = ppicker.getImgsList();
		ndata.priceType = priceType;
		try {
			// Empty or non-numeric input becomes 0. isDataReady rejects that only for the two
			// normal price types, so meet and free send 0.
			ndata.price = Float.parseFloat(edtPrice.getText().toString());
		} catch (NumberFormatException e) {
			ndata.price = 0;
		}
		ndata.serverTime = serverTime.getText().toString();
		ndata.isUseTools = cbTools.isChecked() ? 1 : 0;
		int sexId = rgSex.getCheckedRadioButtonId();
		// Male maps to 0, female to 1, and anything else, including no checked button (-1), to 2.
		ndata.serverSex = sexId == R.id.server_male ? 0 : (sexId == R.id.server_female ? 1 : 2);
		ndata.isBroadcast = 1;
		ndata.isBroadcastCatch = 0;
		ndata.status = ApiConfig.NEED_BC_SEND;
		return ndata;
	}

	/**
	 * Checks run in order and stop at the first failure with a toast: category, price for the
	 * normal types, time, then address.
	 */
	private boolean isDataReady(NeedModel data) {
		if (data.category == null) {
			Toast.makeText(context, "请选择服务内容", Toast.LENGTH_SHORT).show();
			return false;
		}
		boolean isNormal = data.priceType.equals(ApiConfig.PRICE_TYPE_NORMAL_PERCNT)
				|| data.priceType.equals(ApiConfig.PRICE_TYPE_NORMAL_PERHOUR);
		if (isNormal && data.price <= 0) {
			Toast.makeText(context, "请输入价格", Toast.LENGTH_SHORT).show();
			return false;
		}
		// A time text without a colon counts as no time chosen.
		if (!data.serverTime.contains(":")) {
			Toast.makeText(context, "选择服务时间，保证订单有效", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (serverLocation.getText().toString().isEmpty()) {
			Toast.makeText(context, "选择服务地址，保证订单有效", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * Both the navigation back button and the system back key come through here, so the picker's
	 * cached images are cleaned before closing.
	 */
	private void back() {
		ppicker.cleanCache();
		finish();
	}

	@Override
	public void onBackPressed() {
		back();
	}

	/**
	 * Network callbacks may arrive off the UI thread, so dismissing the dialog and showing the
	 * toast are posted with runOnUiThread.
	 */
	private void showToast(final String text) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (pd != null) {
					pd.dismiss();
				}
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onSuccess(String method, JSONArray data) {
		// Replies for other method names are ignored.
		if (method.equals(ApiConfig.METHOD_SEND_NEED_BROADCAST)) {
			try {
				// The first array element holds the result. An empty array or bad JSON throws into
				// the catch and ends in the failure toast.
				final UpdateResModel bak = GsonObject.fromJsonStr(data.getString(0), UpdateResModel.class);
				if (bak.res == 0) {
					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							Intent i = new Intent(context, OrderDetailActivity.class);
							i.putExtra("isFrom", "InputActivity");
							i.putExtra("status", "Broadcast");
							i.putExtra("Squeue", bak.extras.orderSqueue);
							// The order screen gets these values from ndata and the address label
							// rather than from the reply; only the order sequence comes from
							// bak.extras.
							i.putExtra("Contnet", ndata.category.text);
							i.putExtra("PriceType", ndata.priceType);
							i.putExtra("Price", ndata.price + "");
							i.putExtra("time", ndata.serverTime);
							i.putExtra("Position", serverLocation.getText().toString());
							startActivity(i);
							finish();
						}
					});
					// Returning here skips the failure toast below; any res other than 0 falls
					// through to it.
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			showToast("发布失败，请重试");
		}
	}

	@Override
	public void onFailure(String method, String message) {
		// Transport failures and errors show the same message for any method.
		showToast("网络错误，发布失败");
	}

	@Override
	public void onError(String method, Exception e) {
		showToast("网络错误，发布失败");
	}
}
