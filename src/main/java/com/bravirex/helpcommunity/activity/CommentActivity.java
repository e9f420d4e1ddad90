/*
 * Collects a rating and a written comment about a need and posts it to the server. onCreate reads
 * the need id, category id, target user and comment type from the launching intent. The action
 * bar's confirm button builds a CommentModel from the widgets and those extras and checks it. It
 * then asks for confirmation in a dialog before sending the model through ApiClent, with this
 * activity as the callback. A reply whose res field is 0 returns a result flagged success and
 * closes the screen; the navigation back button and the hardware back key both ask before
 * discarding the edit.
 */
package com.bravirex.helpcommunity.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.api.ApiClent;
import com.bravirex.helpcommunity.api.PostParams;
import com.bravirex.helpcommunity.user.model.CommentModel;
import com.bravirex.helpcommunity.user.model.GsonObject;
import com.bravirex.helpcommunity.user.model.UpdateResModel;
import com.bravirex.helpcommunity.user.model.UserModel;
import com.bravirex.helpcommunity.util.GlobalValue;
import com.bravirex.helpcommunity.view.CircularDialog;
import com.bravirex.helpcommunity.view.CommunicateActionBar;
import com.bravirex.helpcommunity.view.NavigationBar;
import com.bravirex.helpcommunity.view.NoTitleBarActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentActivity extends NoTitleBarActivity implements ApiClent.ClientCallback{

	private RatingBar ratingBar;
	private EditText editText;
	/**
	 * point and content hold the values last read by getDataInfo and are overwritten on every
	 * confirm tap.
	 */
	private float point = 0.0f;
	private String content = "";
	
	private CommunicateActionBar communicateActionBar;
	protected static final int COMMENT = 0;
	
	private int needId;
	private int categoryId;
	/**
	 * The extra under the key "toUserId" is a serialized UserModel, not an int id.
	 */
	private UserModel toUser;
	private String commentType;
	private Context context;
	
	/**
	 * Shared global state: gc.me becomes the commenter and gc.userId is sent with the post.
	 */
	GlobalValue gc;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		gc = GlobalValue.getInstance();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		this.context = this;
		
		// Missing extras give 0 for the ids and null for toUser and commentType.
		needId         = this.getIntent().getIntExtra("needId", 0);
		categoryId     = this.getIntent().getIntExtra("categoryId", 0);
		toUser   	   = (UserModel)this.getIntent().getSerializableExtra("toUserId");
		commentType    = this.getIntent().getStringExtra("commentType");
		init();
	}
	
	private void init() {

		ratingBar = (RatingBar) findViewById(R.id.ratingBar1);
		editText = (EditText) findViewById(R.id.editText1);

		NavigationBar navigation = (NavigationBar) findViewById(R.id.title);
		navigation.setListener(new NavigationBar.NavigationBarListener() {

			@Override
			public void OnNavigationButtonClick(int which) {
				// Only navigation button 0 reacts; any other index is ignored.
				if(which == 0)
					back();
			}
		});
		
		communicateActionBar = (CommunicateActionBar)findViewById(R.id.communicate_actionbar);
		// The action bar gets a single confirm label, and only onConfirmClick does anything; the
		// tel, msg and cancel callbacks are empty.
		communicateActionBar.setWidgetTexts(new String[]{"确认"});
		communicateActionBar.setListener(new CommunicateActionBar.CommunicateActionBarListener() {
			
			@Override
			public void onTelClick() {}
			
			@Override
			public void onMsgClick() {}
			
			@Override
			public void onConfirmClick() {
				// The model is captured when confirm is tapped, so edits made while the dialog is
				// open are not in the post.
				final CommentModel data = getDataInfo();
				if(isDataReady(data)) {
					final View dialogView = CommentActivity.this.getLayoutInflater().inflate(R.layout.dialog_operate_confirm, null);
					final CircularDialog dialog = new CircularDialog(context, 600, 320, dialogView, R.style.self_dialog);
					dialog.show();
					final Button btnOK = (Button)dialog.getWindow().findViewById(R.id.btn_ok);
					final Button btnCancel = (Button)dialog.getWindow().findViewById(R.id.btn_cancel);
					final TextView tvTitle = (TextView)dialog.getWindow().findViewById(R.id.tv_title);
					tvTitle.setText("确定这样评价吗？");
					btnOK.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The dialog closes on the first tap, so the comment is posted once.
							dialog.dismiss();
							// Builds the request body from the user id and the model; the reply
							// arrives in onSuccess, onFailure or onError below.
							JSONObject dict = PostParams.sendCategoryCommentPosts(gc.userId, data);
							ApiClent.sendCategoryComment(dict, CommentActivity.this);
						}
					});
					btnCancel.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Cancelling only closes the dialog; the rating and text stay in the
							// widgets.
							dialog.cancel();
						}
					});
				}
			}
			
			@Override
			public void onCancelClick() {}
		});
	}
	
	private CommentModel getDataInfo() {
		CommentModel cmData = new CommentModel();
		// The rating bar's progress value is stored as the float point.
		point = ratingBar.getProgress();
		content = editText.getText().toString();
		cmData.needId = needId;
		cmData.categoryId = categoryId;
		cmData.commenter = gc.me;
		cmData.toUser = toUser;
		cmData.type = commentType;
		// Time.month counts from 0, hence the +1, and nothing is zero-padded: month index 2 and
		// day 5 give "…-3-5".
		final Time time = new Time();
		time.setToNow();
		int year = time.year;
		int month = time.month + 1;
		int day = time.monthDay;
		cmData.uptime = year + "-" + month + "-" + day;
		cmData.point = point;
		cmData.text = content;
		return cmData;
	}
	
	/**
	 * The checks run in order, so a zero point shows only the rating prompt and skips the text
	 * check. Only an exactly empty string counts as missing text. Returns true only when both
	 * checks pass.
	 */
	private boolean isDataReady(CommentModel data) {
		boolean ready = false;
		if(data.point == 0) {
			Toast.makeText(context, "请评分", Toast.LENGTH_SHORT).show();
		} else if(data.text.equals("")) {
			Toast.makeText(context, "请填写评论", Toast.LENGTH_SHORT).show();
		}  else 
			ready = true;
		return ready;
	}
	
	/**
	 * 后退，询问是否放弃编辑并返回
	 */
	public void back(){
		// Uses the same confirm layout as submitting; OK finishes without saving anything, while
		// Cancel keeps editing.
		final View dialogView = this.getLayoutInflater().inflate(R.layout.dialog_operate_confirm, null);
		final CircularDialog dialog = new CircularDialog(context, 600, 320, dialogView, R.style.self_dialog);
		dialog.show();
		final Button btnOK = (Button)dialog.getWindow().findViewById(R.id.btn_ok);
		final Button btnCancel = (Button)dialog.getWindow().findViewById(R.id.btn_cancel);
		final TextView tvTitle = (TextView)dialog.getWindow().findViewById(R.id.tv_title);
		tvTitle.setText("确定放弃编辑并返回吗？");
		btnOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key is consumed by returning true, so the activity stays open until the dialog
		// is answered; other keys keep their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSuccess(String method, JSONArray data) {
		try {
			UpdateResModel res = new UpdateResModel();
			// The first array element is parsed as an UpdateResModel. Only res 0 closes the
			// screen; any other value leaves it open with no message. An empty array or bad JSON
			// throws, is printed and is otherwise ignored.
			res = GsonObject.fromJsonStr(data.getString(0), UpdateResModel.class);
			if(res.res == 0) {
				Intent intent = new Intent();
				intent.putExtra("success", true);
				// The caller reads the "success" extra; the result code is 0.
				setResult(0, intent);
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onFailure(String method, String message) {
		// Failures and errors are only printed, so the screen stays open and confirm can be tapped
		// again.
		System.out.println("E:Failure");
	}

	@Override
	public void onError(String method, Exception e) {
		System.out.println("E:Error");
	}
}
