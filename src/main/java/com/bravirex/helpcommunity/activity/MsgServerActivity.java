/*
 * Shows a service provider's profile header and the skills they offer, and opens a skill's detail
 * screen when its row is tapped. onCreate reads the user from the intent, fills in the name, sex,
 * avatar and business or personal badge in init, wires the adapter's click listener, then requests
 * the user's skills. onSuccess parses the reply into SkillModel objects in mDatas and turns each
 * one into a MsgServerItem row in mItems, with a half-point rating and price text. A tapped row's
 * position indexes into mDatas to pick the skill passed to ServerDetailActivity.
 */
package com.bravirex.helpcommunity.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.adapter.MsgServerItemAdapter;
import com.bravirex.helpcommunity.api.ApiClent;
import com.bravirex.helpcommunity.api.ApiConfig;
import com.bravirex.helpcommunity.api.PostParams;
import com.bravirex.helpcommunity.model.MsgServerItem;
import com.bravirex.helpcommunity.user.model.GsonObject;
import com.bravirex.helpcommunity.user.model.SkillModel;
import com.bravirex.helpcommunity.user.model.UserModel;
import com.bravirex.helpcommunity.view.Circle;
import com.bravirex.helpcommunity.view.MyListView;
import com.bravirex.helpcommunity.view.NoTitleBarActivity;
import com.loopj.android.image.SmartImageTask;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MsgServerActivity extends NoTitleBarActivity implements ApiClent.ClientCallback {
	private Context context;
	private UserModel user;
	MyListView list;
	private MsgServerItemAdapter mAdapter;
	private List<MsgServerItem> mItems = new ArrayList<MsgServerItem>();
	/**
	 * Parsed skills in response order. The click handler indexes this list with the adapter
	 * position, which works because rows are appended to mItems in the same order.
	 */
	private List<SkillModel> mDatas = new ArrayList<SkillModel>();
	ImageView imgBack, imgSexMale, imgSexFemale, isServer, isPersonal;
	ScrollView mScrollView;
	TextView tvName, tvSkillNum;
	Circle cUserImage;
	String imgsUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_server);
		context = this;
		// Requires a serializable UserModel under "user"; init dereferences it immediately,
		// including user.business.
		user = (UserModel) getIntent().getSerializableExtra("user");

		init();
		tvSkillNum = (TextView) findViewById(R.id.tv_msg_server_cotent_num);
		mScrollView = (ScrollView) findViewById(R.id.sv_msg_server);
		imgBack = (ImageView) findViewById(R.id.msg_server_back);
		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mScrollView.smoothScrollTo(0, 0);
		list = (MyListView) findViewById(R.id.msgServer_listview);
		mAdapter = new MsgServerItemAdapter(this, mItems);
		list.setAdapter(mAdapter);
		// Tapping a row passes the matching SkillModel and a "fromMsgServer" marker to
		// ServerDetailActivity.
		mAdapter.setListener(new MsgServerItemAdapter.MsgServerItemAdapterListener() {

			@Override
			public void onItemClick(List<MsgServerItem> datas, int position) {
				Intent intent = new Intent(context,
						ServerDetailActivity.class);
				intent.putExtra("fromMsgServer", "MsgServer");
				intent.putExtra("skill", mDatas.get(position));
				startActivity(intent);
			}

		});
		mItems.clear();
		mAdapter.notifyDataSetChanged();
		loadDummyDatas(ApiConfig.HTTP_RELOAD);
	}

	private void init() {
		cUserImage = (Circle) findViewById(R.id.iv_msg_server_pic);
		tvName = (TextView) findViewById(R.id.tv_msg_server_name);

		imgSexMale = (ImageView) findViewById(R.id.img_msg_server_male);
		imgSexFemale = (ImageView) findViewById(R.id.img_msg_server_female);
		isServer = (ImageView) findViewById(R.id.img_msg_server_verify_business);
		isPersonal = (ImageView) findViewById(R.id.img_msg_server_verify_personal);

		// A business flag of 1 shows the business badge and 0 shows the personal one; any other
		// value leaves both as the layout sets them.
		if (user.business.isBusiness == 1) {
			isServer.setVisibility(View.VISIBLE);
			isPersonal.setVisibility(View.GONE);
		} else if (user.business.isBusiness == 0) {
			isServer.setVisibility(View.GONE);
			isPersonal.setVisibility(View.VISIBLE);
		}

		tvName.setText(user.name);
		// sex 0 selects the male icon and placeholder, and any other value the female ones; a null
		// or empty headpic shows only the placeholder.
		if (user.sex == 0) {
			imgSexMale.setVisibility(View.VISIBLE);
			imgSexFemale.setVisibility(View.GONE);
			if (user.headpic != null && !user.headpic.equals("")) {
				try {
					imgsUrl = URLDecoder.decode(user.headpic, "utf-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
				cUserImage.setImageUrl(imgsUrl, R.drawable.pic_male,
						new SmartImageTask.OnCompleteListener() {

							@Override
							public void onComplete() {
								// Crop the loaded picture to a square
								try {
									Bitmap bm = drawableToBitmap(
											cUserImage.getDrawable());
									// The same square crop as the other profile screen: a
									// width-sized square a quarter of the way down for a tall
									// image, or a height-sized square a quarter of the way in for
									// a wide one, moved back where it would run past the edge.
									if (bm.getHeight() > bm.getWidth()) {
										bm = Bitmap.createBitmap(bm, 0,
												Math.min(bm.getHeight() / 4, bm.getHeight() - bm.getWidth()),
												bm.getWidth(), bm.getWidth());
									} else if (bm.getHeight() < bm.getWidth()) {
										// For a 300x200 picture the start is min(75, 100) = 75, so
										// columns 75 to 274 are kept.
										bm = Bitmap.createBitmap(bm,
												Math.min(bm.getWidth() / 4, bm.getWidth() - bm.getHeight()), 0,
												bm.getHeight(), bm.getHeight());
									}
									cUserImage.setImageBitmap(bm);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
			} else {
				this.cUserImage.setImageResource(R.drawable.pic_male);
			}

		} else {
			imgSexMale.setVisibility(View.GONE);
			imgSexFemale.setVisibility(View.VISIBLE);
			if (user.headpic != null && !user.headpic.equals("")) {
				try {
					imgsUrl = URLDecoder.decode(user.headpic, "utf-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
				this.cUserImage.setImageUrl(imgsUrl, R.drawable.pic_female,
						new SmartImageTask.OnCompleteListener() {

							@Override
							public void onComplete() {
								// Crop the loaded picture to a square
								try {
									Bitmap bm = drawableToBitmap(
											cUserImage.getDrawable());
									if (bm.getHeight() > bm.getWidth()) {
										bm = Bitmap.createBitmap(bm, 0,
												Math.min(bm.getHeight() / 4, bm.getHeight() - bm.getWidth()),
												bm.getWidth(), bm.getWidth());
									} else if (bm.getHeight() < bm.getWidth()) {
										bm = Bitmap.createBitmap(bm,
												Math.min(bm.getWidth() / 4, bm.getWidth() - bm.getHeight()), 0,
												bm.getHeight(), bm.getHeight());
									}
									cUserImage.setImageBitmap(bm);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						});
			} else {
				this.cUserImage.setImageResource(R.drawable.pic_female);
			}
		}
	}

	/**
	 * Draws the drawable into a fresh bitmap at its intrinsic size, with an alpha channel unless
	 * the drawable reports PixelFormat.OPAQUE. A non-positive intrinsic size makes createBitmap
	 * throw, which the crop callbacks catch.
	 */
	private Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(),
				drawable.getOpacity() != PixelFormat.OPAQUE
						? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Requests the shown user's skills in a single call with no offset or page size; nothing is
	 * sent if PostParams returns null.
	 */
	private void loadDummyDatas(int load) {
		Bundle marks = new Bundle();
		marks.putInt("loadType", load);
		JSONObject params = PostParams.getUserSkillsPosts(user.id);

		if (params != null)
			ApiClent.getUserSkills(params, this);
	}

	/**
	 * Builds one display row from a skill. The first picture URL is decoded and used as the image,
	 * and with no pictures the default drawable is used instead. If decoding throws, neither is
	 * set.
	 */
	private MsgServerItem itemFromModel(SkillModel sM) {

		MsgServerItem ms = new MsgServerItem();

		if (sM.pics != null && sM.pics.size() != 0) {
			try {
				String imgsUrl = URLDecoder.decode(sM.pics.get(0), "utf-8");
				ms.setSkillImg(imgsUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			ms.setSkillImgId(R.drawable.pic_item_default);
		}

		ms.setSkillName(sM.category.text);

		// Round the average to the nearest half point
		double fPoint = sM.commentAvg % 1.0f;
		if (fPoint <= 0.25) {
			ms.setPoint((int) Math.floor(sM.commentAvg) * 2);
		} else if (fPoint <= 0.75) {
			ms.setPoint((int) Math.floor(sM.commentAvg) * 2 + 1);
		} else {
			ms.setPoint((int) Math.ceil(sM.commentAvg) * 2);
		}

		// The service count gets a fixed suffix, so 5 becomes "5次服务".
		ms.setServerCNT(sM.serverCnt + "次服务");
		// priceType must be non-null. The two paid types append a per-hour or per-visit unit to
		// the price, the other two show fixed text, and an unmatched type leaves the price unset.
		if (sM.priceType.equals(ApiConfig.PRICE_TYPE_NORMAL_PERHOUR)) {
			ms.setPrice(sM.price + "元/小时");
		} else if (sM.priceType.equals(ApiConfig.PRICE_TYPE_NORMAL_PERCNT)) {
			ms.setPrice(sM.price + "元/次");
		} else if (sM.priceType.equals(ApiConfig.PRICE_TYPE_MEET)) {
			ms.setPrice("面谈");
		} else if (sM.priceType.equals(ApiConfig.PRICE_TYPE_FREE)) {
			ms.setPrice("免费");
		}

		return ms;
	}

	/**
	 * Posts the adapter refresh with runOnUiThread so it runs on the main thread whichever thread
	 * delivers the reply.
	 */
	public void notifyDataChange() {
		if (context != null) {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes on Back and still hands the event on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			finish();
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Displays the number of skills in this response as "(n)".
	 */
	private void showSkillCNT(final int cnt) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				tvSkillNum.setText("(" + cnt + ")");
			}
		});
	}

	@Override
	public void onSuccess(String method, JSONArray data) {
		// Every reply replaces mDatas, so of is always 0 and response entry i maps to mDatas index
		// i; mItems itself is not cleared here.
		this.mDatas.clear();
		int of = this.mDatas.size();

		this.showSkillCNT(data.length());
		// The first entry that fails to parse ends the method before any row is added or the
		// adapter is notified.
		for (int i = 0; i < data.length(); i++) {
			try {
				String parseStr = data.getString(i);

				parseStr = ApiClent.replaceArrayJsonStr(parseStr);
				SkillModel sm = GsonObject.fromJsonStr(parseStr,
						SkillModel.class);
				this.mDatas.add(sm);

			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}

		// Rows are added only after all entries have parsed, in the same order as mDatas, which
		// keeps click positions aligned.
		for (int i = 0; i < data.length(); i++) {
			this.mItems.add(this.itemFromModel(this.mDatas.get(of + i)));
		}
		this.notifyDataChange();
	}

	/**
	 * Failures and errors are only printed to standard output, and the list is left as it was.
	 */
	@Override
	public void onFailure(String method, String message) {
		System.out.println("Failure");
	}

	@Override
	public void onError(String method, Exception e) {
		System.out.println("Error");
	}
}
