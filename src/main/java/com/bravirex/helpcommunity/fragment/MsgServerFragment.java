/*
 * Shows and edits the logged-in user's service-provider profile: photo, name, sex, verification
 * badges, business state and identity, the accept-orders toggle, service distance and account
 * money. onCreateView takes the shared UserModel from the GlobalValue singleton, and init binds
 * the views and calls getPerson to fill them from it before attaching the listeners. The listeners
 * write straight into the business fields and serverDistance of that shared model. onPause posts
 * the model to the save call, and onResume requests fresh user info; onSuccess then replaces both
 * the local and global model and redraws the money amount.
 */
package com.bravirex.helpcommunity.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bravirex.helpcommunity.MainActivity;
import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.activity.AccountMoneyActivity;
import com.bravirex.helpcommunity.activity.SetPersonMsgActivity;
import com.bravirex.helpcommunity.activity.SetRealNameActivity;
import com.bravirex.helpcommunity.api.ApiClent;
import com.bravirex.helpcommunity.api.ApiConfig;
import com.bravirex.helpcommunity.api.PostParams;
import com.bravirex.helpcommunity.loginregister.LoginActivity;
import com.bravirex.helpcommunity.user.model.GsonObject;
import com.bravirex.helpcommunity.user.model.UserModel;
import com.bravirex.helpcommunity.util.GlobalValue;
import com.bravirex.helpcommunity.view.Circle;
import com.baidu.mobstat.StatService;
import com.loopj.android.image.SmartImageTask;

import java.io.FileInputStream;
import java.math.BigDecimal;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own API callback, so getUserInfo and saveUserInfo responses both arrive in
 * onSuccess, onFailure and onError below.
 */
public class MsgServerFragment extends Fragment implements ApiClent.ClientCallback {
	/**
	 * Passed as the request code to SetPersonMsgActivity, but onActivityResult switches on the
	 * result code, so its branch runs when the returned result code is 0.
	 */
	protected static final int PERSON_PHOTO = 0;
	private ImageView imgSexMale;
	private ImageView imgSexFemale;
	private ImageView imgRealName;
	private ImageView imgServerBusiness;
	private ImageView imgServerPersonal;
	private TextView tvName;
	private RelativeLayout rlBusinessState;
	private RelativeLayout rlBusinessId;
	private ToggleButton mTogBtn;
	private RelativeLayout rlRealName;
	private TextView tvBusinessState;
	private TextView tvBusinessId;
	Button btnChange;
	Circle circlePhoto;

	// 设置弹出框
	public Dialog dialog;
	/**
	 * Looked up again from each new dialog window every time a dialog opens, because showDialog
	 * builds a fresh Dialog on every call.
	 */
	private Button bDialog1;
	private Button bDialog2;
	private Button bDialogCancel;

	/**
	 * Holds the UTF-8 decoded head picture URL passed to the image loader.
	 */
	private String imgsUrl;

	// 获取用户信息
	private GlobalValue gc;

	// 设置距离
	private TextView tvDistance;
	private SeekBar seekBar;
	/**
	 * Last distance picked on the seek bar, in km, from 1.0 upward in steps of 0.1.
	 */
	private float mDistance;
	// 我的金额
	private TextView tvMoney;
	/**
	 * Replaced in onCreateView by gc.me and again in onSuccess; listeners read this field at click
	 * time, so they always write into the current model.
	 */
	private UserModel me = new UserModel();
	// 是否实名认证
	private boolean isRealName;

	/**
	 * Built once per onCreateView and swapped into fragmentRoot when the user switches to the
	 * consumer view.
	 */
	private Fragment msgNeedFragment;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 gc = GlobalValue.getInstance();
		 // Aliases the global model, so edits made here are also seen through gc.me.
		 me = gc.me;
		View rootView = inflater.inflate(R.layout.fragment_msg_server,
				container, false);
		msgNeedFragment = new MsgFragment();
		init(rootView);
		// A userId of 0 means nobody is logged in; this runs after init, so it overrides the name
		// and badges getPerson has just shown.
		if(gc.userId ==0){
			tvName.setText("未登录");
			imgSexMale.setVisibility(View.GONE);
			imgRealName.setVisibility(View.GONE);
			imgServerBusiness.setVisibility(View.GONE);
			imgServerPersonal.setVisibility(View.GONE);
			tvMoney.setText( "0"+" 元");

		}

		return rootView;
	}

	/**
	 * getPerson runs before any listener is attached, so setChecked on the toggle does not fire
	 * its listener.
	 */
	public void init(View v) {
		imgServerBusiness = (ImageView)v.findViewById(R.id.img_person_server_verify_business);
		imgServerPersonal = (ImageView)v.findViewById(R.id.img_person_server_verify_personal);
		btnChange = (Button)v.findViewById(R.id.btn_person_need);
		rlBusinessState = (RelativeLayout)v.findViewById(R.id.person_server_business_state);
		rlBusinessId = (RelativeLayout)v.findViewById(R.id.person_server_businessID);
		rlRealName = (RelativeLayout)v.findViewById(R.id.person_server_realname);
		imgSexMale = (ImageView)v.findViewById(R.id.img_person_server_male);
		imgSexFemale = (ImageView)v.findViewById(R.id.img_person_server_female);
		imgRealName = (ImageView)v.findViewById(R.id.img_person_server_verify_realname);
		tvName = (TextView)v.findViewById(R.id.tv_person_server_name);
		circlePhoto = (Circle)v.findViewById(R.id.iv_person_server_pic);
		mTogBtn = (ToggleButton)v.findViewById(R.id.tb_server_order);
		tvBusinessState = (TextView)v.findViewById(R.id.tv_person_server_business_state_value);
		tvBusinessId = (TextView)v.findViewById(R.id.tv_person_server_businessID_value);
		// Must follow all the findViewById calls above, since it writes into those views.
		getPerson();
		

		circlePhoto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Logged-out users get this activity closed and the login screen opened, with
				// MainActivity passed as the "activity" extra.
				if(gc.userId==0){
					getActivity().finish();
					Intent i = new Intent(getActivity(),LoginActivity.class);
					i.putExtra("activity", MainActivity.class);
					startActivity(i);
				}else{
					Intent i = new Intent(getActivity(), SetPersonMsgActivity.class);
					// The edited picture, name and sex come back in onActivityResult.
					startActivityForResult(i, PERSON_PHOTO);
				}
			}
		});
		mTogBtn.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked) {
					// Only changes the model; the server sees it when onPause saves.
					me.business.isAcceptCustom = 1 ;
				}  else {
					me.business.isAcceptCustom = 0 ;
				}
			}
		});
		
		btnChange.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Relies on the host being MainActivity; identity is set before the swap so the
				// tab image and checked tab match the consumer view.
				MainActivity parentActivity = (MainActivity)getActivity();
				parentActivity.identity = "consumer";
				FragmentManager fm = getFragmentManager();
				FragmentTransaction tx = fm.beginTransaction();
				tx.setCustomAnimations(R.anim.fragment_push_right_in, R.anim.fragment_push_left_out);
				tx.replace(R.id.fragmentRoot, msgNeedFragment);
				tx.commit();
				parentActivity.changeRadioButtonImage(R.id.ra_my_bt,"consumer");
				parentActivity.checkRadioButton(R.id.ra_my_bt);
			}
		});

		rlBusinessState.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 弹出：营业/歇一歇
				showDialog();
				bDialog1 = (Button) dialog.getWindow().findViewById(R.id.dialogTakePicture);
				bDialog2 = (Button) dialog.getWindow().findViewById(R.id.dialogPickPhoto);
				bDialogCancel = (Button) dialog.getWindow().findViewById(R.id.dialogCancel);
				// 按钮重命名
				bDialog1.setText("开工干活");
				bDialog2.setText("歇一歇");
				bDialog1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						tvBusinessState.setText("开工干活");
						// isOpen 1 means open for work and 0 resting, the same mapping getPerson
						// reads back.
						me.business.isOpen = 1 ;
						dialog.dismiss();
					}
				});
				bDialog2.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						tvBusinessState.setText("歇一歇");
						me.business.isOpen = 0 ;
						dialog.dismiss();
					}
				});
				bDialogCancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
		});
		rlBusinessId.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 弹出：个人/商铺
				showDialog();
				bDialog1 = (Button) dialog.getWindow().findViewById(
						R.id.dialogTakePicture);
				bDialog2 = (Button) dialog.getWindow().findViewById(
						R.id.dialogPickPhoto);
				bDialogCancel = (Button) dialog.getWindow().findViewById(
						R.id.dialogCancel);
				// 按钮重命名
				bDialog1.setText("个人");
				bDialog2.setText("商铺");
				bDialog1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						tvBusinessId.setText("个人");
						// Badges are only shown when logged in, since onCreateView hid them for
						// logged-out users.
						if(gc.userId !=0){
							imgServerBusiness.setVisibility(View.GONE);
							imgServerPersonal.setVisibility(View.VISIBLE);
						}
						// isBusiness 0 means personal and 1 shop, as getPerson reads it.
						me.business.isBusiness = 0 ;
						dialog.dismiss();
					}
				});
				bDialog2.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						tvBusinessId.setText("商铺");
						if(gc.userId !=0){
							imgServerBusiness.setVisibility(View.VISIBLE);
							imgServerPersonal.setVisibility(View.GONE);
						}
						me.business.isBusiness = 1 ;
						dialog.dismiss();
					}
				});
				bDialogCancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
		});
		// 实名认证
		rlRealName.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getActivity(),SetRealNameActivity.class);
				startActivity(i);
			}
		});

		// 设置距离
		tvDistance = (TextView) v.findViewById(R.id.tv_set_distance);
		seekBar = (SeekBar) v.findViewById(R.id.seekbar_set_distance1);
		// serverDistance is in metres and maps to progress as metres/100 - 10; e.g. 5000 gives
		// progress 40, which the listener turns back into 40/10 + 1 = 5.0 km. A value below 1
		// counts as unset and defaults to 10000 m.
		if (me.serverDistance >= 1) {
			seekBar.setProgress((int)(me.serverDistance/100) - 10);
			tvDistance.setText(me.serverDistance / 1000 + " km");
		} else {
			// The model is written directly here because the listener is attached only afterwards
			// and will not see this setProgress; max 90 gives a range of 1.0 to 10.0 km.
			seekBar.setMax(90);
			seekBar.setProgress(90);
			tvDistance.setText("10.0 km");
			 me.serverDistance = 10000;
		}
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Progress 0 gives 1.0 km, 25 gives 3.5 km, so serverDistance becomes 3500 m.
				mDistance = progress / 10.0F + 1.0F;
				tvDistance.setText(mDistance + " km");
				 me.serverDistance = mDistance * 1000;
				
			}
		});
		// 我的金额 ----
		RelativeLayout rlMoney = (RelativeLayout) v.findViewById(R.id.rl_money);
		tvMoney = (TextView) v.findViewById(R.id.tv_money_value);
		rlMoney.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same login redirect as the photo click for logged-out users.
				if(gc.userId == 0){
					getActivity().finish();
					Intent i = new Intent(getActivity(),LoginActivity.class);
					i.putExtra("activity", MainActivity.class);
					startActivity(i);
				}else{
				Intent i = new Intent(getActivity(),AccountMoneyActivity.class);
				startActivity(i);
				}
			}
		});

	}

	public void onStart() {
		super.onStart();
	}

	/**
	 * Expects the extras userPic (a local file path), userName and userSex; a sex other than "男"
	 * or "女" leaves the badges and photo as they were.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case PERSON_PHOTO:
			if (data != null) {
				// 解析intent对象
				String userPic = data.getStringExtra("userPic");
				String name = data.getStringExtra("userName");
				String sex = data.getStringExtra("userSex");
				if (sex.equals("男")) {
					imgSexMale.setVisibility(View.VISIBLE);
					imgSexFemale.setVisibility(View.GONE);
					if (userPic != null && !userPic.equals("")) {
						// The returned picture is a file path, so it is decoded from disk rather
						// than loaded by URL.
						Bitmap bitmap = getLoacalBitmap(userPic);
						circlePhoto.setImageBitmap(bitmap);
					} else {
						circlePhoto.setImageResource(R.drawable.pic_male);
					}
				} else if (sex.equals("女")) {
					imgSexMale.setVisibility(View.GONE);
					imgSexFemale.setVisibility(View.VISIBLE);
					if (userPic != null && !userPic.equals("")) {
						Bitmap bitmap = getLoacalBitmap(userPic);
						circlePhoto.setImageBitmap(bitmap);
					} else {
						circlePhoto.setImageResource(R.drawable.pic_female);
					}
				}
				if (name != null && !name.equals("")) {
					tvName.setText(name);
				} else {
					tvName.setText("匿名");
				}
			}
			break;
		default:
			break;

		}
	}

	private void getPerson() {
		// Sex 0 is male and 1 female; any other value leaves the sex badges and photo as laid out.
		if (me.sex == 0) {
			imgSexMale.setVisibility(View.VISIBLE);
			imgSexFemale.setVisibility(View.GONE);
			if (me.headpic != null && !me.headpic.equals("")) {
				try {
					// headpic is stored URL-encoded and is decoded before it is handed to the
					// image loader.
					imgsUrl = URLDecoder.decode(me.headpic, "utf-8");
				} catch (Exception e) {
					e
							.printStackTrace();
				}
				// The male default image shows until the load completes; onComplete then squares
				// the loaded image.
				circlePhoto.setImageUrl(imgsUrl,
						R.drawable.pic_male,
						new SmartImageTask.OnCompleteListener() {

							@Override
							public void onComplete() {
								try {
									Bitmap bm = drawableToBitmap(circlePhoto
											.getDrawable());
									// Crops a portrait image to a square of side width, starting a
									// quarter of the way down, or higher where it would run past
									// the bottom; e.g. 400x800 keeps rows 200..600 and 400x480 rows
									// 80..480. A landscape image is cropped to side height the same
									// way across.
									if (bm.getHeight() > bm.getWidth()) {
										bm = Bitmap.createBitmap(bm, 0, Math.min(bm
												.getHeight() / 4, bm.getHeight() - bm.getWidth()), bm.getWidth(),
												bm.getWidth());
									} else if (bm.getHeight() < bm.getWidth()) {
										bm = Bitmap.createBitmap(bm, Math.min(bm
												.getWidth() / 4, bm.getWidth() - bm.getHeight()), 0, bm
												.getHeight(), bm.getHeight());
									}
									circlePhoto.setImageBitmap(bm);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						});
			}

			else {
				circlePhoto.setImageResource(R.drawable.pic_male);
			}

		} else if (me.sex == 1) {
			imgSexMale.setVisibility(View.GONE);
			imgSexFemale.setVisibility(View.VISIBLE);
			if (me.headpic != null && !me.headpic.equals("")) {
				try {
					imgsUrl = URLDecoder.decode(me.headpic, "utf-8");
				} catch (Exception e) {
					e
							.printStackTrace();
				}
				circlePhoto.setImageUrl(imgsUrl,
						R.drawable.pic_female,
						new SmartImageTask.OnCompleteListener() {

							@Override
							public void onComplete() {
								try {
									Bitmap bm = drawableToBitmap(circlePhoto
											.getDrawable());
									// Same square crop as the male branch, for the female photo.
									if (bm.getHeight() > bm.getWidth()) {
										bm = Bitmap.createBitmap(bm, 0, Math.min(bm
												.getHeight() / 4, bm.getHeight() - bm.getWidth()), bm.getWidth(),
												bm.getWidth());
									} else if (bm.getHeight() < bm.getWidth()) {
										bm = Bitmap.createBitmap(bm, Math.min(bm
												.getWidth() / 4, bm.getWidth() - bm.getHeight()), 0, bm
												.getHeight(), bm.getHeight());
									}
									circlePhoto.setImageBitmap(bm);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						});
			} else {
				circlePhoto.setImageResource(R.drawable.pic_female);
			}

		}
		if (me.name != null && !me.name.equals("")) {
			tvName.setText(me.name);
		} else {
			tvName.setText("匿名");
		}
		// Any value other than 1 counts as off for isOpen, isBusiness and isAcceptCustom.
		if(me.business.isOpen == 1){
			tvBusinessState.setText("开工干活");
		}else {
			tvBusinessState.setText("歇一歇");
		}
		if(me.business.isBusiness == 1){
			tvBusinessId.setText("商铺");
			imgServerBusiness.setVisibility(View.VISIBLE);
			imgServerPersonal.setVisibility(View.GONE);
		}else {
			tvBusinessId.setText("个人");
			imgServerBusiness.setVisibility(View.GONE);
			imgServerPersonal.setVisibility(View.VISIBLE);
		}
		if(me.business.isAcceptCustom ==1){
			mTogBtn.setChecked(true);
		}else{
			mTogBtn.setChecked(false);
		}
	}

	// 传过来的绝对路径解析图片
	public static Bitmap getLoacalBitmap(String url) {
		Bitmap bitmap = null;
		try {
			FileInputStream fis = new FileInputStream(url);

			bitmap = BitmapFactory.decodeStream(fis);
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Renders the drawable at its intrinsic size, using ARGB_8888 to keep alpha unless the
	 * drawable is opaque, when RGB_565 halves the memory. A drawable without an intrinsic size
	 * reports -1, which createBitmap rejects; the catch in onComplete absorbs that.
	 */
	private Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = Bitmap
				.createBitmap(
						drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight(),
						drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
								: Bitmap.Config.RGB_565);

		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable
				.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * 弹出框
	 */
	private void showDialog() {
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.photo_choose_dialog, null);
		// Each call overwrites the dialog field, and click handlers dismiss whichever dialog is
		// stored there.
		dialog = new Dialog(getActivity(), R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// Offsets the window by the full display height and makes it full width, so it appears as
		// a sheet at the bottom.
		wl.y = getActivity().getWindowManager().getDefaultDisplay().getHeight();
		// 设置显示位置
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Applies the edited position and size to the dialog window.
		dialog.onWindowAttributesChanged(wl);
		// 设置点击外围解散
		dialog.setCanceledOnTouchOutside(true);

		dialog.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the singleton and asks the server for this user's info; the reply is handled in
		// onSuccess.
		StatService.onResume(this);
		gc = GlobalValue.getInstance();
		JSONObject jo = PostParams.getUserInfoPosts(gc.userId);
		ApiClent.getUserInfo(jo, this);
	}
	@Override
	public void onPause() {
		super.onPause();
		// Sends the model with every edit made on this screen, including toggle, dialog and
		// distance changes.
		JSONObject jo = PostParams.saveUserInfoPosts(gc.userId, me);
		ApiClent.saveUserInfo(jo, this);
		StatService.onPause(this);
	}
	@Override
	public void onSuccess(String method, JSONArray data) {
		// Save replies reach this method too but are ignored, as only the user-info method is
		// handled.
		if (method.equals(ApiConfig.METHOD_GET_USER_INFO)) {
			UserModel u = new UserModel();
			try {
				// The user is the first element of the data array; a parse failure returns here
				// and keeps the old model.
				u = GsonObject.fromJsonStr(data.getString(0),UserModel.class);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			// Only the money text is redrawn below; the other views keep what getPerson showed.
			this.me = u;
			gc.me = u;
			// onSuccess can be called off the UI thread, so the money text is set through
			// runOnUiThread. getActivity() is null if the fragment has already been detached, and
			// then there is no text to set.
			if (getActivity() == null)
				return;
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Rounds cash to whole cents, half up; e.g. cash 3.125 gives 312.5, rounded to
					// 313, shown as 3.13 元.
					String sCash =  new BigDecimal(me.cash*100).setScale(0, BigDecimal.ROUND_HALF_UP)+"";
					tvMoney.setText((float)Integer.parseInt(sCash)/100.0 + " 元");
				}
			});
			
		}
	}
	@Override
	public void onFailure(String method, String message) {
		// Failures of both the get and the save call only print this line.
		System.out.println("save  Failure!");
	}

	@Override
	public void onError(String method, Exception e) {
		System.out.println("save  Error!");
	}

}
