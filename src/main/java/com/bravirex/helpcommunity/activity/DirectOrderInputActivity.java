/*
 * Collects a direct order for the one skill passed in as the "skillModel" extra, lets the user
 * choose time, location and pictures, and sends it to the server. onCreate copies price, price
 * type, tool flag and category from that skill, and init wires the views. The confirm button runs
 * getDataInfo, then isDataReady, then a worker thread that posts the order through
 * ApiClent.sendNeedP2p. The reply arrives in onSuccess, onFailure or onError, and each of these
 * posts to the handler to close the progress dialog. The field ndata is shared: init and
 * onActivityResult set its position, and getDataInfo fills the rest just before each send.
 */
package com.bravirex.helpcommunity.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.api.ApiClent;
import com.bravirex.helpcommunity.api.ApiConfig;
import com.bravirex.helpcommunity.api.PostParams;
import com.bravirex.helpcommunity.support.choosepicture.ChooseActivity;
import com.bravirex.helpcommunity.support.choosepicture.PreviewActivity;
import com.bravirex.helpcommunity.user.model.GsonObject;
import com.bravirex.helpcommunity.user.model.NeedModel;
import com.bravirex.helpcommunity.user.model.PositionModel;
import com.bravirex.helpcommunity.user.model.SkillCategoryModel;
import com.bravirex.helpcommunity.user.model.SkillModel;
import com.bravirex.helpcommunity.user.model.UpdateResModel;
import com.bravirex.helpcommunity.util.Constant;
import com.bravirex.helpcommunity.util.GlobalValue;
import com.bravirex.helpcommunity.view.CircularDialog;
import com.bravirex.helpcommunity.view.CommunicateActionBar;
import com.bravirex.helpcommunity.view.MyTimePicker;
import com.bravirex.helpcommunity.view.NavigationBar;
import com.bravirex.helpcommunity.view.NoTitleBarActivity;
import com.bravirex.helpcommunity.view.PicturePicker;
import com.bravirex.helpcommunity.view.PicturePickerDialog;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DirectOrderInputActivity extends NoTitleBarActivity implements ApiClent.ClientCallback {

	/**
	 * One NeedModel is reused for every send; getDataInfo overwrites most fields each time, but
	 * position and isUseTools are only set by init and onActivityResult, so they carry over
	 * between attempts.
	 */
	private NeedModel ndata=new NeedModel();
	private EditText tvDescription;
	private PicturePicker ppicker;
	private TextView serverContent,serverTime,serverLocation;
	private CommunicateActionBar communicateActionBar;
	private int skillId;
	private String sContent;
	private String sPriceUnit;
	private float sPrice;
	private boolean IsUseTool;
	private SkillModel skillmodel;
	private SkillCategoryModel category;
	private Context context;
	private ArrayList<String> picturePaths;
	/**
	 * Request codes that tell the gallery chooser's and the camera's results apart in
	 * onActivityResult; Constant.POSITION_CHANGE is the third code handled there.
	 */
	private static final int PHOTO_PICKED_WITH_DATA=3021;
	private static final int  CAMERA_WITH_DATA=3023;

	/**
	 * Name of the pending camera photo, kept so onActivityResult can rebuild its path under the
	 * external cache dir; each doTakePhoto overwrites it.
	 */
	private String FileName;
	private GlobalValue gc = null;
	private int screenWidth, screenHeight;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Dismisses the progress dialog on the main thread; the callbacks post here because
			// they may be called from the worker thread started for sending. Message 1 is a
			// failed send, which the user is told of.
			pd.dismiss();
			if (msg.what == 1)
				Toast.makeText(context, "发布失败，请重试", Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * Assigned only when a send starts, and dismissed by handleMessage, so messages to the handler
	 * are only meaningful after a send has begun.
	 */
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		gc = GlobalValue.getInstance();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_input);
		context  = this;
		// The skillModel extra and its category are dereferenced with no null check, so this
		// screen must be started with that extra set.
		skillmodel=(SkillModel) getIntent().getSerializableExtra("skillModel");
		sPrice=skillmodel.price;
		skillId=skillmodel.id;
		category=skillmodel.category;
		sPriceUnit=skillmodel.priceType;
		// A stored 0 means no tools; any other value counts as tools provided.
		IsUseTool=skillmodel.isUseTools == 0?false:true;
		sContent=category.text;
		init();
	}

	private void init() {
		RelativeLayout rlFast = (RelativeLayout) findViewById(R.id.rl_direct);
		rlFast.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 隐藏键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(
						INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						view.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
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

		serverContent = (TextView) findViewById(R.id.tv_content);
		serverContent.setText(sContent);

		TextView directPrice = (TextView) findViewById(R.id.tv_price);
		// sPrice is a float, so a price of 30 shows as "30.0元/小时"; an unknown price type leaves
		// the label as laid out.
		if (sPriceUnit.equals(ApiConfig.PRICE_TYPE_NORMAL_PERHOUR)) {
			directPrice.setText(sPrice + "元/小时");
		} else if (sPriceUnit.equals(ApiConfig.PRICE_TYPE_NORMAL_PERCNT)) {
			directPrice.setText(sPrice + "元/次");
		} else if (sPriceUnit.equals(ApiConfig.PRICE_TYPE_MEET)) {
			directPrice.setText("面谈");
		}  else if (sPriceUnit.equals(ApiConfig.PRICE_TYPE_FREE)) {
			directPrice.setText("免费");
		}

		TextView directTool = (TextView) findViewById(R.id.tsl);
		directTool.setText(IsUseTool ? "提供服务工具" : "不提供服务工具");
		ndata.isUseTools=(IsUseTool?1:0);

		serverLocation = (TextView) findViewById(R.id.tv_position);
		// The location starts at the current position from GlobalValue, and ndata.position is set
		// to match, so sending without changing the location uses it.
		serverLocation.setText(gc.getMyCurrentPosition().text);
		ndata.position=gc.getMyCurrentPosition();

		View serverLocationLayout=findViewById(R.id.rl_position);
		serverLocationLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent to = new Intent(context,PositionChgActivity.class);
				startActivityForResult(to,Constant.POSITION_CHANGE);
			}
		});

		serverTime =(TextView) findViewById(R.id.tv_time);
		View serverTimeLayout=findViewById(R.id.rl_time);
		serverTimeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyTimePicker time = new MyTimePicker(context);
				time.setListener(new MyTimePicker.TimePickerLister() {

					@Override
					public void saveTime(String time) {
						// This text is what getDataInfo copies into serverTime and what
						// isDataReady later checks for a colon.
						serverTime.setText(time);
						serverTime.setTextColor(getResources().getColor(
								R.color.HC_text_value));

					}

					@Override
					public void cancel() {

					}
				});

			}
		});

		tvDescription=(EditText) findViewById(R.id.tv_des);
		// The cursor stays hidden until the description field is tapped.
		tvDescription.setCursorVisible(false);
		tvDescription.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				tvDescription.setCursorVisible(true);
			}
		});

		ppicker= (PicturePicker) findViewById(R.id.picture_picker);
		ppicker.setListener(new PicturePicker.PicturePickerListener() {
			@Override
			public void onPictureClick(ArrayList<String> previewList, int position) {
				Intent i = new Intent(context,PreviewActivity.class);
				i.putStringArrayListExtra("listpath", previewList);
				i.putExtra("position", position);
				startActivity(i);
			}

			@Override
			public void onPictureAdd() {
				doPickPhotoAction();
			}
		});

		communicateActionBar =(CommunicateActionBar) findViewById(R.id.communicate_actionbar);
		communicateActionBar.setWidgetTexts(new String[]{"发布"});
		communicateActionBar.setListener(new CommunicateActionBar.CommunicateActionBarListener() {
			@Override
			public void onTelClick() {
				// TEL
			}
			@Override
			public void onMsgClick() {
				// MSG
			}
			@Override
			public void onConfirmClick() {
				// CONFIRM

				final NeedModel data = getDataInfo();

				if (isDataReady(data)) {
					data.status=ApiConfig.NEED_P2P_SEND;
					data.isBroadcast=0;

					// The progress dialog is shown on the main thread before the worker starts;
					// whichever callback answers posts to the handler, which closes it.
					pd = ProgressDialog.show(DirectOrderInputActivity.this, "请稍后...", "");

					// The network call runs off the main thread, which is why the callbacks reach
					// the UI through the handler instead of touching it directly.
					new Thread(new Runnable() {
						@Override
						public void run() {
							JSONObject dict;
							// The request carries the sender gc.userId, the skill owner
							// skillmodel.user.id and the filled order.
							dict = PostParams.sendNeedP2pPosts(gc.userId,skillmodel.user.id, data);
							ApiClent.sendNeedP2p(dict,DirectOrderInputActivity.this);
						}
					}).start();
				}
			}

			@Override
			public void onCancelClick() {
				// CANCEL
			}
		});
	}

	private void doPickPhotoAction() {
		final PicturePickerDialog dialog  = new PicturePickerDialog(this,R.style.transparentFrameWindowStyle);
		dialog.setListener();
		// Both the camera and the album choices dismiss the dialog before starting the next
		// activity.
		dialog.setListener(new PicturePickerDialog.PicturePickerDialogListener() {

			@Override
			public void onCameraClick() {
				dialog.dismiss();
				doTakePhoto();
			}

			@Override
			public void onAlbumClick() {
				dialog.dismiss();
				doPickPhotoFromGallery();
			}

			@Override
			public void onCancleClick() {
				dialog.dismiss();
			}

		});
		dialog.show();

	}

	protected void doPickPhotoFromGallery() {
		try {
			Intent intent = new Intent(context, ChooseActivity.class);
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch(final ActivityNotFoundException e) {
			Toast.makeText(context, "cannot found picture!", Toast.LENGTH_SHORT).show();
		}
	}


	public void doTakePhoto() {
		try {

			// The file name is the current millisecond count followed by ".jpg", so each photo
			// gets its own file in the external cache dir.
			FileName = System.currentTimeMillis() + ".jpg";
			File mCurrentPhotoFile = new File(getExternalCacheDir(),FileName);
			final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE,null);
			// The camera writes the full image to this file rather than returning it in the result
			// intent, so onActivityResult rebuilds the path from FileName.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));

			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (final ActivityNotFoundException e) {
			Toast.makeText(context, "photoPickerNotFoundText", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case PHOTO_PICKED_WITH_DATA:

				// The gallery result is used whenever an intent comes back, whatever the result
				// code; the chosen paths arrive under "listpath".
				if (data != null) {

					picturePaths = data.getStringArrayListExtra("listpath");
					ppicker.appendImgToGirdView(picturePaths);

				}
				break;

			case CAMERA_WITH_DATA:

				// Only the result code is checked here, because the image is read from the file
				// named in doTakePhoto, not from the intent.
				if (resultCode == RESULT_OK) {

					ppicker.appendImgToGirdView(getExternalCacheDir() + File.separator + FileName);
				}
				break;

			case Constant.POSITION_CHANGE:
				if (data != null) {
					// The chosen PositionModel under "positionUsed" replaces both ndata.position
					// and the shown address.
					PositionModel position = (PositionModel) data.getSerializableExtra("positionUsed");
					ndata.position = position;
					serverLocation.setText(position.text);
				}
				break;
			default:
				break;
		}
	}

	private void initDataInfo() {

	}

	/**
	 * Fills the shared ndata from the current view texts and the skill fields, and marks id and
	 * orderId as ApiConfig.ID_READY_INSERT. Price is set only for the per-hour and per-time types;
	 * for negotiated or free orders ndata.price keeps its previous value.
	 */
	private NeedModel getDataInfo() {
		ndata.id = ApiConfig.ID_READY_INSERT;
		ndata.orderId = ApiConfig.ID_READY_INSERT;
		ndata.whoid = gc.userId;
		ndata.who = gc.me;
		ndata.desc = tvDescription.getText().toString();
		ndata.serverTime = serverTime.getText().toString();
		ndata.category=category;
		ndata.isBroadcastCatch=0;
		ndata.pics=ppicker.getImgsList();
		ndata.skillId=skillId;
		ndata.isBroadcast = 0;
		ndata.status=ApiConfig.NEED_P2P_SEND;

		if (sPriceUnit.equals(ApiConfig.PRICE_TYPE_NORMAL_PERHOUR)) {
			ndata.price = sPrice;
			ndata.priceType = ApiConfig.PRICE_TYPE_NORMAL_PERHOUR;
		} else if (sPriceUnit.equals(ApiConfig.PRICE_TYPE_NORMAL_PERCNT)) {
			ndata.price = sPrice;
			ndata.priceType = ApiConfig.PRICE_TYPE_NORMAL_PERCNT;
		} else if (sPriceUnit.equals(ApiConfig.PRICE_TYPE_MEET)) {
			ndata.priceType = ApiConfig.PRICE_TYPE_MEET;
		} else if (sPriceUnit.equals(ApiConfig.PRICE_TYPE_FREE)) {
			ndata.priceType = ApiConfig.PRICE_TYPE_FREE;
		}
		return ndata;
	}

	/**
	 * Checks run in order and the first failure shows its toast and returns false. A time counts
	 * as chosen only when its text contains a colon, e.g. "09:30"; the location must be non-empty.
	 */
	private boolean isDataReady(NeedModel data) {
		if (!data.serverTime.contains(":")) {
			Toast toast = Toast.makeText(context,
					"选择服务时间，保证订单有效", Toast.LENGTH_SHORT);
			toast.show();
			return false;
		}
		if (serverLocation.getText().toString().isEmpty()) {
			Toast toast = Toast.makeText(context,
					"选择服务地址，保证订单有效", Toast.LENGTH_SHORT);
			toast.show();
			return false;
		}
		return true;
	}

	/**
	 * Asks before leaving. OK finishes the screen and clears the picture picker's cache; cancel
	 * only closes the dialog, so the form stays as it was.
	 */
	public void back() {
		View view = getLayoutInflater().inflate(R.layout.dialog_operate_confirm,null);
		final CircularDialog dialog = new CircularDialog(context,600,320,view,R.style.self_dialog);
		dialog.show();
		Button btnOK = (Button) dialog.getWindow().findViewById(R.id.btn_ok);
		Button btnCancel = (Button) dialog.getWindow().findViewById(R.id.btn_cancel);
		TextView tvTitle = (TextView) dialog.getWindow().findViewById(R.id.tv_title);
		tvTitle.setText("确定要放弃编辑并退出吗？");

		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DirectOrderInputActivity.this.finish();
				ppicker.cleanCache();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key opens the same confirmation, and returning true stops the default handling,
		// which would close the screen at once.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onSuccess(String method, JSONArray data) {
		// Only the reply to the direct-order send is handled; any other method name is ignored.
		if (method.equals(ApiConfig.METHOD_SEND_NEED_P2P)) {
			try {
				// The reply is the first element of the array, parsed as UpdateResModel; a parse
				// error falls through to the failure message below.
				UpdateResModel bak = GsonObject.fromJsonStr(data.getString(0), UpdateResModel.class);
				// A res of 0 means the order was created; any other value leaves the form open and
				// tells the user the send failed.
				if (bak.res == 0) {

					// Message 0 closes the progress dialog without a toast. The detail screen
					// receives the order sequence from bak.extras.orderSqueue along with the
					// values shown on this form.
					DirectOrderInputActivity.this.finish();
					handler.sendEmptyMessage(0);
					Intent i = new Intent(context, OrderDetailActivity.class);
					i.putExtra("isFrom", "InputActivity");
					i.putExtra("status", "Direct");
					i.putExtra("Squeue", bak.extras.orderSqueue);
					i.putExtra("Contnet", category.text);
					i.putExtra("PriceType",sPriceUnit);
					// The price is passed as text; for example, 30.0 becomes "30.0".
					i.putExtra("Price",ndata.price+"");
					i.putExtra("time",serverTime.getText().toString());
					i.putExtra("Position",serverLocation.getText().toString());
					startActivity(i);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(1);
		}

	}

	@Override
	public void onFailure(String method, String message) {
		// Failures and errors both end in message 1, which closes the dialog and shows the retry
		// toast.
		handler.sendEmptyMessage(1);
	}

	@Override
	public void onError(String method, Exception e) {
		handler.sendEmptyMessage(1);
	}
}
