/*
 * Collects a second-hand listing and sends it to the server: title, description, original and
 * asking price, category, condition, photos and trading place. init wires the views. The category,
 * condition and place screens return through onActivityResult into the shared shand model. send
 * validates the form, fills the remaining fields and hands the upload to a background thread.
 * Every ApiClent callback ends in done, which dismisses the progress dialog, shows a toast and, on
 * success, clears the cached photos and closes.
 */
package com.bravirex.helpcommunity.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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
import com.bravirex.helpcommunity.user.model.SHandCategoryModel;
import com.bravirex.helpcommunity.user.model.SHandModel;
import com.bravirex.helpcommunity.user.model.UpdateResModel;
import com.bravirex.helpcommunity.util.Constant;
import com.bravirex.helpcommunity.util.GlobalValue;
import com.bravirex.helpcommunity.view.NavigationBar;
import com.bravirex.helpcommunity.view.NoTitleBarActivity;
import com.bravirex.helpcommunity.view.PicturePicker;
import com.bravirex.helpcommunity.view.PicturePickerDialog;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发布二手物品
 */
public class SHandInputActivity extends NoTitleBarActivity implements ApiClent.ClientCallback {

	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int CAMERA_WITH_DATA = 3023;
	/**
	 * Request codes for the screens started here; the photo codes are passed to
	 * PicturePickerDialog.pick.
	 */
	private static final int PERCENT_OF_NEW = 2001;
	private static final int CATEGORY = 2002;

	private SHandModel shand = new SHandModel();
	private EditText edtTitle, edtDesc, edtBuyPrice, edtSellPrice;
	private TextView tvCategory, tvPercentOfNew, tvLocation;
	private PicturePicker ppicker;
	/**
	 * These flags record whether a category and a condition were picked, since send never inspects
	 * shand's own fields for an unset value.
	 */
	private boolean isCategorySet = false;
	private boolean isOldSet = false;
	private String FileName;
	private Context context;
	private GlobalValue gc;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		gc = GlobalValue.getInstance();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shand_input);
		context = this;
		init();
	}

	private void init() {
		NavigationBar nav = (NavigationBar) findViewById(R.id.title);
		nav.setListener(new NavigationBar.NavigationBarListener() {
			@Override
			public void OnNavigationButtonClick(int which) {
				if (which == 0) {
					// Back through the navigation bar cleans the picker cache before closing;
					// button 2 submits.
					ppicker.cleanCache();
					finish();
				} else if (which == 2) {
					send();
				}
			}
		});

		edtTitle = (EditText) findViewById(R.id.secondHandTitle);
		edtDesc = (EditText) findViewById(R.id.description);
		edtBuyPrice = (EditText) findViewById(R.id.originalCost);
		edtSellPrice = (EditText) findViewById(R.id.price);
		tvCategory = (TextView) findViewById(R.id.category);
		tvPercentOfNew = (TextView) findViewById(R.id.percentOfNew);
		tvLocation = (TextView) findViewById(R.id.tv_location);

		// The trading place defaults to the current position until PositionChgActivity returns
		// another.
		shand.position = gc.getMyCurrentPosition();
		tvLocation.setText(shand.position.text);

		ppicker = (PicturePicker) findViewById(R.id.SHand_picture_picker);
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
				// A millisecond timestamp gives each capture its own name; onActivityResult
				// rebuilds the file path from it.
				FileName = System.currentTimeMillis() + ".jpg";
				PicturePickerDialog.pick(SHandInputActivity.this, FileName, CAMERA_WITH_DATA, PHOTO_PICKED_WITH_DATA);
			}
		});

		// 类别
		RelativeLayout rlCategory = (RelativeLayout) findViewById(R.id.rl_category);
		rlCategory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(context, SecondHandCategoryActivity.class), CATEGORY);
			}
		});

		// 新旧程度
		RelativeLayout rlPercent = (RelativeLayout) findViewById(R.id.rl_percentOfNewLayout);
		rlPercent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(context, PercentOfNewActivity.class), PERCENT_OF_NEW);
			}
		});

		// 交易地点
		RelativeLayout rlLocation = (RelativeLayout) findViewById(R.id.serverLocationLayout);
		rlLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(context, PositionChgActivity.class), Constant.POSITION_CHANGE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case PHOTO_PICKED_WITH_DATA:
			if (data != null) {
				ppicker.appendImgToGirdView(data.getStringArrayListExtra("listpath"));
			}
			break;
		case CAMERA_WITH_DATA:
			// The camera case checks RESULT_OK, because the photo goes to a known file in the
			// external cache dir; the other cases only need non-null data.
			if (resultCode == RESULT_OK) {
				ppicker.appendImgToGirdView(getExternalCacheDir() + File.separator + FileName);
			}
			break;
		case CATEGORY:
			if (data != null) {
				shand.category = (SHandCategoryModel) data.getSerializableExtra("category");
				tvCategory.setText(shand.category.text);
				isCategorySet = true;
			}
			break;
		case PERCENT_OF_NEW:
			if (data != null) {
				// Falls back to 1.0 when the reply carries no "value".
				shand.old = data.getFloatExtra("value", 1.0f);
				tvPercentOfNew.setText(data.getStringExtra("text"));
				isOldSet = true;
			}
			break;
		case Constant.POSITION_CHANGE:
			if (data != null) {
				shand.position = (PositionModel) data.getSerializableExtra("positionUsed");
				tvLocation.setText(shand.position.text);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns -1 for empty or non-numeric text, so send can tell a missing price from a real 0.
	 * For example, "100" gives 100.0, "" gives -1, and "0" gives 0 and passes.
	 */
	private float parsePrice(EditText edt) {
		try {
			return Float.parseFloat(edt.getText().toString());
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * 检查填写的信息，发布
	 */
	private void send() {
		shand.title = edtTitle.getText().toString().trim();
		shand.desc = edtDesc.getText().toString();
		shand.buyPrice = parsePrice(edtBuyPrice);
		shand.sellPrice = parsePrice(edtSellPrice);
		// Checks run in order and stop at the first failure with a toast: title, both prices,
		// category, condition, then place.
		if (shand.title.equals("")) {
			Toast.makeText(context, "请填写物品名称", Toast.LENGTH_SHORT).show();
			return;
		}
		if (shand.buyPrice < 0 || shand.sellPrice < 0) {
			Toast.makeText(context, "请填写原价和转让价", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!isCategorySet) {
			Toast.makeText(context, "请选择物品类别", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!isOldSet) {
			Toast.makeText(context, "请选择新旧程度", Toast.LENGTH_SHORT).show();
			return;
		}
		if (tvLocation.getText().toString().isEmpty()) {
			Toast.makeText(context, "请选择交易地点", Toast.LENGTH_SHORT).show();
			return;
		}
		// ID_READY_INSERT marks both ids as a new record.
		shand.id = ApiConfig.ID_READY_INSERT;
		shand.orderId = ApiConfig.ID_READY_INSERT;
		shand.status = ApiConfig.SHAND_BC_SEND;
		shand.who = gc.me;

		pd = ProgressDialog.show(context, "请稍后...", "");
		// 图片转base64较慢，放到子线程
		new Thread(new Runnable() {
			@Override
			public void run() {
				shand.pics = ppicker.getImgsList();
				JSONObject jo = PostParams.sendSecondHandPosts(gc.userId, shand);
				ApiClent.sendSecondHand(jo, SHandInputActivity.this);
			}
		}).start();
	}

	/**
	 * When ok is true the listing was accepted: the picker cache is cleaned and the screen closes.
	 * Otherwise the form stays open for another try.
	 */
	private void done(final String text, final boolean ok) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (pd != null) {
					pd.dismiss();
				}
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
				if (ok) {
					ppicker.cleanCache();
					finish();
				}
			}
		});
	}

	@Override
	public void onSuccess(String method, JSONArray data) {
		if (method.equals(ApiConfig.METHOD_SEND_SECONDHAND)) {
			// Starts from a fresh model so a parse failure can be marked with res 1; only res 0
			// counts as success.
			UpdateResModel res = new UpdateResModel();
			try {
				res = GsonObject.fromJsonStr(data.getString(0), UpdateResModel.class);
			} catch (Exception e) {
				e.printStackTrace();
				res.res = 1;
			}
			if (res.res == 0) {
				done("发布成功", true);
			} else {
				done("发布失败", false);
			}
		}
	}

	@Override
	public void onFailure(String method, String message) {
		// Transport failures and errors show the same message.
		done("连接服务器失败!", false);
	}

	@Override
	public void onError(String method, Exception e) {
		done("连接服务器失败!", false);
	}
}
