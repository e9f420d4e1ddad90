/*
 * Lets the signed-in user edit the profile held in the shared gc.me (avatar, nickname and sex),
 * change the displayed location, and log out. Each edit first changes gc.me and the views, then
 * saveUserInfo posts the whole gc.me. A successful save triggers a user-info fetch, and its reply
 * replaces gc.me only when the id still matches. Photo, name and location changes come back
 * through onActivityResult, while sex is chosen in an in-place dialog. Leaving by the nav button
 * or the back key calls setPersonResult before finish, and logout clears the global state before
 * returning to MainActivity.
 */
package com.bravirex.helpcommunity.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravirex.helpcommunity.MainActivity;
import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.api.ApiClent;
import com.bravirex.helpcommunity.api.ApiConfig;
import com.bravirex.helpcommunity.api.PostParams;
import com.bravirex.helpcommunity.api.XmppClient;
import com.bravirex.helpcommunity.im.support.Base64Convert;
import com.bravirex.helpcommunity.user.model.GsonObject;
import com.bravirex.helpcommunity.user.model.PositionModel;
import com.bravirex.helpcommunity.user.model.UpdateResModel;
import com.bravirex.helpcommunity.user.model.UserModel;
import com.bravirex.helpcommunity.util.Constant;
import com.bravirex.helpcommunity.view.NavigationBar;
import com.bravirex.helpcommunity.view.PicturePickerDialog;
import com.bravirex.helpcommunity.view.SetSexDialog;
import com.loopj.android.image.SmartImageTask;
import com.loopj.android.image.SmartImageView;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人资料设置：头像、昵称、性别、位置，退出登录。
 * 返回时总是以结果码0带回 "userPic"(本地图片路径，可为空)、"userName"、"userSex"("男"/"女")。
 */
public class SetPersonMsgActivity extends BaseActivity implements ApiClent.ClientCallback {

	/**
	 * Used as the result code in setPersonResult, not as a request code.
	 */
	private static final int PERSON_PHOTO = 0;
	/**
	 * Request code for SetNameActivity; its reply carries the new name under "personName".
	 */
	private static final int PERSON_NAME = 1;
	/**
	 * Request codes handed to PicturePickerDialog, one for gallery picks and one for camera shots,
	 * and matched again in onActivityResult.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int CAMERA_WITH_DATA = 3023;

	private SmartImageView ivPhoto;
	private TextView tvName, tvSex, tvTelephone, tvLocation;

	// 本次选择的头像的本地路径
	private String userPic = "";
	/**
	 * Camera file name, chosen when the avatar row is tapped and read back in onActivityResult to
	 * build the path under getExternalCacheDir(); it must keep its value between those two calls.
	 */
	private String FileName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_person_detail);
		init();
	}

	private void init() {
		NavigationBar nav = (NavigationBar) findViewById(R.id.title);
		nav.setListener(new NavigationBar.NavigationBarListener() {
			@Override
			public void OnNavigationButtonClick(int which) {
				if (which == 0) {
					back();
				}
			}
		});

		ivPhoto = (SmartImageView) findViewById(R.id.iv_set_photo);
		tvName = (TextView) findViewById(R.id.tv_set_name);
		tvSex = (TextView) findViewById(R.id.tv_set_sex);
		tvTelephone = (TextView) findViewById(R.id.tv_set_telephone);
		tvLocation = (TextView) findViewById(R.id.tv_set_location);

		showPerson();
		// A stored head picture is URL-decoded and loaded with the sex-based placeholder. Decoding
		// errors are only logged, so the view keeps whatever it already showed.
		if (gc.me.headpic != null && !gc.me.headpic.equals("")) {
			try {
				ivPhoto.setImageUrl(URLDecoder.decode(gc.me.headpic, "utf-8"),
						gc.me.sex == 1 ? R.drawable.pic_female : R.drawable.pic_male,
						new SmartImageTask.OnCompleteListener() {
							@Override
							public void onComplete() {
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			ivPhoto.setImageResource(gc.me.sex == 1 ? R.drawable.pic_female : R.drawable.pic_male);
		}
		// Shows the current position from gc rather than anything stored on gc.me.
		tvLocation.setText(gc.getMyCurrentPosition().text);

		// 头像
		RelativeLayout rlPhoto = (RelativeLayout) findViewById(R.id.set_photo);
		rlPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A timestamp name such as 1700000000000.jpg puts each camera shot in a new file.
				FileName = System.currentTimeMillis() + ".jpg";
				PicturePickerDialog.pick(SetPersonMsgActivity.this, FileName, CAMERA_WITH_DATA, PHOTO_PICKED_WITH_DATA);
			}
		});

		// 昵称
		RelativeLayout rlName = (RelativeLayout) findViewById(R.id.set_name);
		rlName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(SetPersonMsgActivity.this, SetNameActivity.class);
				i.putExtra("name", gc.me.name);
				startActivityForResult(i, PERSON_NAME);
			}
		});

		// 性别
		RelativeLayout rlSex = (RelativeLayout) findViewById(R.id.set_sex);
		rlSex.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final SetSexDialog dialog = new SetSexDialog(SetPersonMsgActivity.this);
				dialog.show();
				dialog.findViewById(R.id.set_sex_dialog_detail1).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Detail item 1 maps to sex 0 and item 2 to sex 1. setSex saves at once,
						// so there is no confirm step.
						setSex(0);
					}
				});
				dialog.findViewById(R.id.set_sex_dialog_detail2).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						setSex(1);
					}
				});
			}
		});

		// 位置
		RelativeLayout rlLocation = (RelativeLayout) findViewById(R.id.set_location);
		rlLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(SetPersonMsgActivity.this, PositionChgActivity.class);
				// The chosen position only updates tvLocation here; it is not written to gc.me or
				// saved.
				startActivityForResult(i, Constant.POSITION_CHANGE);
			}
		});

		// 退出登录
		Button btnExit = (Button) findViewById(R.id.btn_exit);
		btnExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logout();
			}
		});
	}

	private void showPerson() {
		tvName.setText(gc.me.name);
		// Sex 1 shows 女 and every other value shows 男; setPersonResult and the placeholder choice
		// use the same mapping.
		tvSex.setText(gc.me.sex == 1 ? "女" : "男");
		tvTelephone.setText(gc.me.tel);
	}

	private void setSex(int sex) {
		gc.me.sex = sex;
		showPerson();
		// The placeholder is swapped only when there is neither a newly picked local photo nor a
		// stored head picture, so a real avatar is not replaced by the sex default.
		if (userPic.equals("") && (gc.me.headpic == null || gc.me.headpic.equals(""))) {
			ivPhoto.setImageResource(sex == 1 ? R.drawable.pic_female : R.drawable.pic_male);
		}
		saveUserInfo();
	}

	private void saveUserInfo() {
		// Sends the full gc.me, so every single-field edit also resends all other fields.
		JSONObject jo = PostParams.saveUserInfoPosts(gc.userId, gc.me);
		ApiClent.saveUserInfo(jo, this);
	}

	/**
	 * 设置新头像：显示本地图片，以base64上传
	 */
	private void setPhoto(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes at a quarter of width and height for display; for example, a 4000x3000 photo
		// becomes 1000x750. The base64 upload still reads the full file.
		options.inSampleSize = 4;
		ivPhoto.setImageBitmap(BitmapFactory.decodeFile(path, options));
		String b64 = Base64Convert.encodeBase64File(path);
		// On an encoding failure the preview already shows the new image, but userPic and
		// gc.me.headpic stay unchanged and nothing is saved.
		if (b64 == null || b64.equals("")) {
			Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
			return;
		}
		userPic = path;
		// headpic now holds base64 data instead of the value loaded in init, and saveUserInfo
		// sends it as is.
		gc.me.headpic = b64;
		saveUserInfo();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case PHOTO_PICKED_WITH_DATA:
			if (data != null) {
				ArrayList<String> paths = data.getStringArrayListExtra("listpath");
				// Only the first picked path is used as the avatar.
				if (paths != null && paths.size() > 0) {
					setPhoto(paths.get(0));
				}
			}
			break;
		case CAMERA_WITH_DATA:
			// The camera result carries no data, so the path is rebuilt from FileName.
			if (resultCode == RESULT_OK) {
				setPhoto(getExternalCacheDir() + File.separator + FileName);
			}
			break;
		case PERSON_NAME:
			if (data != null) {
				gc.me.name = data.getStringExtra("personName");
				showPerson();
				saveUserInfo();
			}
			break;
		case Constant.POSITION_CHANGE:
			if (data != null) {
				PositionModel position = (PositionModel) data.getSerializableExtra("positionUsed");
				tvLocation.setText(position.text);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 退出登录：停止服务，断开聊天，清除本地用户信息，回到首页
	 */
	private void logout() {
		// The XMPP disconnect runs on a separate thread, so the rest of logout continues without
		// waiting for it.
		stopService();
		new Thread() {
			@Override
			public void run() {
				XmppClient.getInstance().disConnect();
			}
		}.start();
		// userId is zeroed here, and onSuccess checks it so that a user-info reply arriving after
		// logout cannot restore the old user.
		gc.userId = 0;
		gc.positionId = 0;
		gc.me = new UserModel();
		gc.userPositions.clear();
		gc.userConsumerCategories.clear();
		gc.userServerCategories.clear();
		gc.shNotify.clear();
		gc.chatUser.clear();
		// Persists the cleared state, so the logged-out state is also stored locally.
		gc.saveToLocal(this);

		// The result is built from the fresh UserModel, so the caller receives its default profile
		// values. FLAG_ACTIVITY_CLEAR_TOP then removes the activities above an existing
		// MainActivity in the task.
		setPersonResult();
		Intent i = new Intent(this, MainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}

	private void setPersonResult() {
		Intent intent = new Intent();
		intent.putExtra("userPic", userPic);
		intent.putExtra("userName", gc.me.name);
		intent.putExtra("userSex", gc.me.sex == 1 ? "女" : "男");
		// Result code 0 with userPic (empty unless a photo was set on this screen), the name and
		// the sex text.
		setResult(PERSON_PHOTO, intent);
	}

	private void back() {
		setPersonResult();
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			// Returning true consumes the back key, so the default handling that finishes without
			// setting a result does not run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSuccess(String method, JSONArray data) {
		if (method.equals(ApiConfig.METHOD_SAVE_USER_INFO)) {
			UpdateResModel res = new UpdateResModel();
			try {
				// If parsing throws, the freshly constructed model is kept and its res decides the
				// branch.
				res = GsonObject.fromJsonStr(data.getString(0), UpdateResModel.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (res.res == 0) {
				// After a successful save the profile is fetched again, so gc.me reflects what the
				// server stored.
				JSONObject jo = PostParams.getUserInfoPosts(gc.userId);
				ApiClent.getUserInfo(jo, this);
			} else {
				showToast("保存失败");
			}
		} else if (method.equals(ApiConfig.METHOD_GET_USER_INFO)) {
			try {
				UserModel u = GsonObject.fromJsonStr(data.getString(0), UserModel.class);
				// 已退出登录时不再写回
				if (gc.userId != 0 && u.id == gc.userId) {
					gc.me = u;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * API callbacks may arrive off the UI thread, so toasts are posted through runOnUiThread.
	 */
	private void showToast(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(SetPersonMsgActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onFailure(String method, String message) {
		// onFailure and onError show the same message, whichever request failed.
		showToast("连接服务器失败!");
	}

	@Override
	public void onError(String method, Exception e) {
		showToast("连接服务器失败!");
	}
}
