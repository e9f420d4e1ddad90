/*
 * Shows one user's profile header and the comments left for them in a category. onCreate reads the
 * target user and categoryId from the launching intent, fills in the name, sex icon and avatar
 * through init, then asks for the first page of comments through loadDummyDatas. The reply arrives
 * in onSuccess, which parses each JSON entry into a CommentModel kept in mDatas and appends a
 * display CommentItem to mItems, the list the adapter was built on. Changes to views and the
 * adapter on the response path are posted to the UI thread.
 */
package com.bravirex.helpcommunity.activity;

import android.app.Activity;
import android.content.Context;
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
import android.widget.Toast;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.adapter.CommentItemAdapter;
import com.bravirex.helpcommunity.api.ApiClent;
import com.bravirex.helpcommunity.api.ApiConfig;
import com.bravirex.helpcommunity.api.PostParams;
import com.bravirex.helpcommunity.model.CommentItem;
import com.bravirex.helpcommunity.user.model.CommentModel;
import com.bravirex.helpcommunity.user.model.GsonObject;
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

public class MsgActivity extends NoTitleBarActivity implements ApiClent.ClientCallbackWithMark {
	private Context context;
	private MyListView list;
	private CommentItemAdapter mAdapter;
	/**
	 * Backing rows for mAdapter; onSuccess appends one row per parsed comment and then notifies
	 * the adapter.
	 */
	private List<CommentItem> mItems = new ArrayList<CommentItem>();
	/**
	 * Parsed server models, kept in response order alongside mItems; only a reload clears them.
	 */
	private List<CommentModel> mDatas = new ArrayList<CommentModel>();
	private UserModel user = new UserModel();
	/**
	 * Id of the user whose comments are requested, copied from the intent's user in onCreate;
	 * stays 0 until then.
	 */
	int toUserId = 0;
	int categoryId = 0;
	ImageView imgBack, imgSexMale, imgSexFemale;
	Circle cUserImage;
	TextView tvName;
	ScrollView mScrollView;
	String imgsUrl;
	TextView tvCommentNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg);
		context = this;

		// The caller must supply a serializable UserModel under "touser"; without it user is null
		// and user.id below throws. categoryId defaults to 0 when absent.
		user = (UserModel) getIntent().getSerializableExtra("touser");
		categoryId = getIntent().getIntExtra("categoryId", 0);

		toUserId = user.id;

		// init reads views inflated by setContentView and the user just loaded, so it has to come
		// after both.
		init();
		mScrollView = (ScrollView) findViewById(R.id.sv_msg);
		tvCommentNum = (TextView) findViewById(R.id.tv_msg_cotent_num);
		imgBack = (ImageView) findViewById(R.id.msg_back);
		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mScrollView.smoothScrollTo(0, 0);

		list = (MyListView) findViewById(R.id.msg_listview);
		mAdapter = new CommentItemAdapter(this, mItems);
		list.setAdapter(mAdapter);
		// The list starts empty and the adapter is told so before the first page is requested.
		mItems.clear();
		mAdapter.notifyDataSetChanged();
		loadDummyDatas(ApiConfig.HTTP_RELOAD);
	}

	/**
	 * sex 0 picks the male icon and placeholder, and any other value picks the female ones. A
	 * non-empty headpic is URL-decoded and loaded into the round view with the placeholder shown
	 * meanwhile; a null or empty one shows only the placeholder.
	 */
	private void init() {
		cUserImage = (Circle) findViewById(R.id.iv_msg_pic);
		tvName = (TextView) findViewById(R.id.tv_msg_name);

		imgSexMale = (ImageView) findViewById(R.id.img_msg_male);
		imgSexFemale = (ImageView) findViewById(R.id.img_msg_female);

		tvName.setText(user.name);
		if (user.sex == 0) {
			imgSexMale.setVisibility(View.VISIBLE);
			imgSexFemale.setVisibility(View.GONE);
			if (user.headpic != null && !user.headpic.equals("")) {
				try {
					// If decoding throws, imgsUrl keeps its previous value (null on first use) and
					// is still passed to setImageUrl.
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
									// Works on a copy of whatever drawable the view holds now; any
									// failure, including a drawable without an intrinsic size, is
									// printed and the view keeps its current image.
									Bitmap bm = drawableToBitmap(
											cUserImage.getDrawable());
									// Taller than wide: keeps a width-by-width square starting a
									// quarter of the way down, or higher where it would run past
									// the bottom. For 100x200 that is rows 50 to 149; for 100x120,
									// rows 20 to 119.
									if (bm.getHeight() > bm.getWidth()) {
										bm = Bitmap.createBitmap(bm, 0,
												Math.min(bm.getHeight() / 4, bm.getHeight() - bm.getWidth()),
												bm.getWidth(), bm.getWidth());
									} else if (bm.getHeight() < bm.getWidth()) {
										// Wide images get the same crop along x: for 200x100 the
										// square starts at column 50, and for 120x100 it starts at
										// column 20 so that 100 columns still fit.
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
	 * Renders the drawable into a new bitmap of its intrinsic size, with an alpha channel
	 * (ARGB_8888) unless the drawable reports PixelFormat.OPAQUE, in which case RGB_565 is used.
	 * Both dimensions must be positive or createBitmap throws.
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
	 * Builds the request for one page of comments. A reload asks from offset 0 and a load-more
	 * asks from the number of rows already shown, each for CNT_PER_LOAD entries. Any other load
	 * value leaves params null and sends nothing. The load type is stored in marks, and onSuccess
	 * reads it back from its mark argument.
	 */
	private void loadDummyDatas(int load) {
		JSONObject params = null;

		Bundle marks = new Bundle();
		marks.putInt("loadType", load);

		if (load == ApiConfig.HTTP_RELOAD) {
			params = PostParams.getCategoryCommentPosts(toUserId, categoryId, 0,
					ApiConfig.CNT_PER_LOAD);
		} else if (load == ApiConfig.HTTP_LOAD_MORE) {
			params = PostParams.getCategoryCommentPosts(toUserId, categoryId,
					this.mItems.size(), ApiConfig.CNT_PER_LOAD);
		}

		if (params != null)
			ApiClent.getCategoryComment(params, marks, this);
	}

	/**
	 * Converts a parsed comment into a display row; cmM.commenter must be non-null. The point is
	 * doubled and truncated to an int, so 3.5 becomes 7 and 4.2 becomes 8.
	 */
	private CommentItem itemFromModel(CommentModel cmM) {
		CommentItem cm = new CommentItem();
		cm.setNickName(cmM.commenter.name);
		cm.setTime(cmM.uptime);
		cm.setPoint((int) (cmM.point * 2.0f));
		cm.setText(cmM.text);
		return cm;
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

	/**
	 * Shows the count in parentheses, e.g. "(12)"; onSuccess passes the number of entries in the
	 * current response.
	 */
	private void showCommentCNT(final int cnt) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				tvCommentNum.setText("(" + cnt + ")");
			}
		});
	}

	private void showToast(final String text) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes on Back and still hands the event on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			finish();
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSuccess(String method, Bundle mark, JSONArray data) {
		int orderLoadType = mark.getInt("loadType");

		// Only a reload clears mDatas. On a load-more the existing models stay, and of marks where
		// the new ones start, so entry i of this response lands at mDatas index of + i.
		if (orderLoadType == ApiConfig.HTTP_RELOAD) {
			this.mDatas.clear();
		}

		int of = this.mDatas.size();

		this.showCommentCNT(data.length());

		// Parsing stops at the first entry that fails. The method then returns before any display
		// row is added or the adapter is notified, leaving the models parsed so far in mDatas.
		for (int i = 0; i < data.length(); i++) {
			try {
				String parseStr = data.getString(i);

				parseStr = ApiClent.replaceArrayJsonStr(parseStr);
				CommentModel cm = GsonObject
						.fromJsonStr(parseStr, CommentModel.class);
				this.mDatas.add(cm);

			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}

		// Rows are built only after every entry has parsed, reading just the models this call
		// appended.
		for (int i = 0; i < data.length(); i++) {
			this.mItems.add(this.itemFromModel(this.mDatas.get(of + i)));
		}

		this.notifyDataChange();
	}

	/**
	 * Failures and errors are ignored, and the list keeps whatever it already showed.
	 */
	@Override
	public void onFailure(String method, Bundle mark, String message) {
	}

	@Override
	public void onError(String method, Bundle mark, Exception e) {
	}
}
