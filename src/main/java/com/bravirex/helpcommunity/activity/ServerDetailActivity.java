/*
 * Shows one service offer passed in the "skill" extra. It displays the provider card, a photo
 * carousel with a position counter, category, price, rating, tools, description, time, place,
 * distance from the user and comment count. It also tracks whether the user has collected the
 * offer: onCreate asks for the user's collection through the callback variant with a Bundle mark,
 * and a match turns isLike on. The navigation bar's collect buttons send save or remove requests,
 * whose plain-callback replies update isLike; failures reset the bar to isLike. The action bar
 * offers a phone call, a chat that also records the peer in gc.chatUser, and a booking screen.
 */
package com.bravirex.helpcommunity.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.api.ApiClent;
import com.bravirex.helpcommunity.api.ApiClent.ClientCallback;
import com.bravirex.helpcommunity.api.ApiConfig;
import com.bravirex.helpcommunity.api.PostParams;
import com.bravirex.helpcommunity.support.choosepicture.PreviewActivity;
import com.bravirex.helpcommunity.user.model.GsonObject;
import com.bravirex.helpcommunity.user.model.PositionModel;
import com.bravirex.helpcommunity.user.model.SkillModel;
import com.bravirex.helpcommunity.user.model.UpdateResModel;
import com.bravirex.helpcommunity.user.model.UserModel;
import com.bravirex.helpcommunity.util.GPSDistance;
import com.bravirex.helpcommunity.util.GlobalValue;
import com.bravirex.helpcommunity.view.Circle;
import com.bravirex.helpcommunity.view.CommunicateActionBar;
import com.bravirex.helpcommunity.view.NavigationBar;
import com.bravirex.helpcommunity.view.ScrollImg;
import com.loopj.android.image.SmartImageTask;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 服务详情：一个服务者发布的一项技能
 * "skill"(SkillModel) 必带；"fromMsgServer"="MsgServer" 表示从服务者主页进入
 */
public class ServerDetailActivity extends BaseActivity implements ApiClent.ClientCallback, ApiClent.ClientCallbackWithMark {

	public static boolean isServer;

	private SkillModel skill;
	private Context context;
	private boolean isFromMsgServer;
	/**
	 * Holds the state the server last confirmed. It changes only on a matching collection entry or
	 * a res 0 save or remove reply, and showLikeFailed pushes it back onto the bar.
	 */
	private boolean isLike = false; // 是否已收藏
	private NavigationBar nav;
	/**
	 * 1-based index of the picture shown, kept in step with the carousel's previous and next
	 * events.
	 */
	private int ImgNum;
	private TextView tcCountImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_server_detail);
		context = this;
		skill = (SkillModel) getIntent().getSerializableExtra("skill");
		// When this is true, tapping the provider card does nothing.
		isFromMsgServer = "MsgServer".equals(getIntent().getStringExtra("fromMsgServer"));
		init();
		// 查询是否已收藏
		ApiClent.getUserSkillCollection(PostParams.getUserSkillCollectionPosts(gc.userId, 0, 0, ApiConfig.CNT_PER_LOAD),
				new Bundle(), this);
	}

	private void init() {
		nav = (NavigationBar) findViewById(R.id.title);
		nav.setListener(new NavigationBar.NavigationBarListener() {
			@Override
			public void OnNavigationButtonClick(int which) {
				if (which == 0) {
					finish();
				} else if (which == 30 && !isLike) {
					ApiClent.saveSkillToCollection(PostParams.saveSkillToCollectionPosts(gc.userId, skill.id), ServerDetailActivity.this);
				} else if (which == 31 && isLike) {
					ApiClent.removeSkillFromCollection(PostParams.removeSkillFromCollectionPosts(gc.userId, skill.id), ServerDetailActivity.this);
				}
			}
		});

		// 服务者信息，点击进入其主页
		View user = findViewById(R.id.user);
		user.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isFromMsgServer) {
					Intent i = new Intent(context, MsgServerActivity.class);
					i.putExtra("user", skill.user);
					startActivity(i);
				}
			}
		});
		TextView tvName = (TextView) findViewById(R.id.name);
		// An empty name is shown as anonymous.
		tvName.setText(TextUtils.isEmpty(skill.user.name) ? "匿名" : skill.user.name);
		ImageView imgMale = (ImageView) findViewById(R.id.img_user_male);
		ImageView imgFemale = (ImageView) findViewById(R.id.img_user_female);
		// Sex 0 shows the male icon and default picture; any other value shows the female ones.
		imgMale.setVisibility(skill.user.sex == 0 ? View.VISIBLE : View.GONE);
		imgFemale.setVisibility(skill.user.sex == 0 ? View.GONE : View.VISIBLE);
		Circle head = (Circle) findViewById(R.id.head);
		int defaultHead = skill.user.sex == 0 ? R.drawable.pic_male : R.drawable.pic_female;
		head.setImageResource(defaultHead);
		if (!TextUtils.isEmpty(skill.user.headpic)) {
			try {
				// The stored URL is percent-decoded as UTF-8 first; if decoding throws, the
				// default picture set above stays.
				head.setImageUrl(URLDecoder.decode(skill.user.headpic, "utf-8"), defaultHead, new SmartImageTask.OnCompleteListener() {
					@Override
					public void onComplete() {
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		Button btnReport = (Button) findViewById(R.id.btn_report);
		btnReport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, ReportActivity.class);
				i.putExtra("toReportUser", skill);
				startActivity(i);
			}
		});

		// 技能图片
		final ArrayList<String> imgsUrl = new ArrayList<String>();
		for (int i = 0; i < skill.pics.size(); i++) {
			try {
				// Each picture URL is decoded the same way. A URL that fails is left out, so the
				// counter total counts only decoded URLs.
				imgsUrl.add(URLDecoder.decode(skill.pics.get(i), "utf-8"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		ScrollImg scrollImgs = (ScrollImg) findViewById(R.id.server_des_img);
		scrollImgs.setUrlImages(imgsUrl);
		tcCountImg = (TextView) findViewById(R.id.img_count_bg);
		if (imgsUrl.size() == 0) {
			tcCountImg.setVisibility(View.GONE);
		} else {
			ImgNum = 1;
			tcCountImg.setText(ImgNum + "/" + imgsUrl.size());
		}
		scrollImgs.setListener(new ScrollImg.OnClickLister() {
			@Override
			public void onClickLister(int position) {
				if (imgsUrl.size() != 0) {
					Intent i = new Intent(context, PreviewActivity.class);
					i.putStringArrayListExtra("listpathUrl", imgsUrl);
					i.putExtra("position", position);
					startActivity(i);
				}
			}

			@Override
			public void onPreviousListener() {
				// The counter wraps round: with 3 pictures, previous from 1 goes to 3 and next
				// from 3 goes to 1.
				ImgNum = ImgNum == 1 ? imgsUrl.size() : ImgNum - 1;
				tcCountImg.setText(ImgNum + "/" + imgsUrl.size());
			}

			@Override
			public void onNextListener() {
				ImgNum = ImgNum == imgsUrl.size() ? 1 : ImgNum + 1;
				tcCountImg.setText(ImgNum + "/" + imgsUrl.size());
			}
		});

		TextView serverType = (TextView) findViewById(R.id.serverType);
		serverType.setText(skill.category.text);

		TextView price = (TextView) findViewById(R.id.price);
		TextView priceUnit = (TextView) findViewById(R.id.price_unit);
		// An unrecognised price type leaves both price views as the layout set them.
		if (ApiConfig.PRICE_TYPE_NORMAL_PERHOUR.equals(skill.priceType)) {
			price.setText(skill.price + "");
			priceUnit.setText("元/小时");
		} else if (ApiConfig.PRICE_TYPE_NORMAL_PERCNT.equals(skill.priceType)) {
			price.setText(skill.price + "");
			priceUnit.setText("元/次");
		} else if (ApiConfig.PRICE_TYPE_MEET.equals(skill.priceType)) {
			price.setText("面谈");
		} else if (ApiConfig.PRICE_TYPE_FREE.equals(skill.priceType)) {
			price.setText("免费");
		}

		RatingBar comments = (RatingBar) findViewById(R.id.comments);
		comments.setRating(skill.commentAvg);
		TextView serverNumbers = (TextView) findViewById(R.id.serverNumbers);
		serverNumbers.setText(skill.serverCnt + "次服务");

		TextView isOffer = (TextView) findViewById(R.id.isOffer);
		isOffer.setText(skill.isUseTools == 1 ? "提供服务工具" : "不提供服务工具");

		TextView serverDescription = (TextView) findViewById(R.id.serverDescription);
		serverDescription.setText(skill.desc);

		TextView serverTime = (TextView) findViewById(R.id.serverTime);
		serverTime.setText("服务时间：" + (skill.serverTime == null ? "" : skill.serverTime));

		TextView residentialQuarters = (TextView) findViewById(R.id.residentialQuarters);
		residentialQuarters.setText("服务地址：" + (skill.position.text == null ? "" : skill.position.text));

		TextView distance = (TextView) findViewById(R.id.distance);
		PositionModel myPosition = gc.getMyCurrentPosition();
		// The distance is shown in kilometres above 1 with two decimals, e.g. 2.5 as "2.50 km".
		// Otherwise it is shown in metres, e.g. 0.35 as "350 m"; exactly 1 shows as "1000 m".
		double theDistance = GPSDistance.DistanceOfTwoPoints(myPosition.lat, myPosition.lng, skill.position.lat, skill.position.lng);
		if (theDistance > 1) {
			distance.setText(String.format("距离当前位置 %.2f km", theDistance));
		} else {
			distance.setText(String.format("距离当前位置 %.0f m", theDistance * 1000));
		}

		// 评价
		TextView commentsNumbers = (TextView) findViewById(R.id.commentsNumbers);
		commentsNumbers.setText(skill.commentCnt + "条评价");
		View commentsGo = findViewById(R.id.commentsNumbersGo);
		commentsGo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, CommentListActivity.class);
				i.putExtra("toUserId", skill.user.id);
				i.putExtra("categoryId", skill.category.id);
				startActivity(i);
			}
		});

		CommunicateActionBar cBar = (CommunicateActionBar) findViewById(R.id.communicate_actionbar);
		cBar.setWidgetTexts(new String[] { "电话", "私聊", "预约" });
		cBar.setListener(new CommunicateActionBar.CommunicateActionBarListener() {
			@Override
			public void onTelClick() {
				// Nothing happens when the provider has no phone number.
				if (!TextUtils.isEmpty(skill.user.tel)) {
					startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + skill.user.tel)));
				}
			}

			@Override
			public void onMsgClick() {
				if (TextUtils.isEmpty(skill.user.xmpp_uid)) {
					return;
				}
				Intent intent = new Intent(context, WechatActivity.class);
				intent.putExtra("to", skill.user.xmpp_uid);
				startActivity(intent);
				// 获取最近联系人用户信息
				ApiClent.getUserInfoByXmppUid(PostParams.getUserInfoByXmppUidPosts(skill.user.xmpp_uid), new ClientCallback() {
					@Override
					public void onSuccess(String method, JSONArray data) {
						if (data.length() > 0) {
							GlobalValue gc = GlobalValue.getInstance();
							try {
								boolean isExist = false;
								UserModel u = GsonObject.fromJsonStr(data.getString(0), UserModel.class);
								for (int i = 0; i < gc.chatUser.size(); i++) {
									if (u.xmpp_uid.equals(gc.chatUser.get(i).xmpp_uid)) {
										isExist = true;
									}
								}
								if (!isExist) {
									gc.chatUser.add(u);
								}
							} catch (Exception e) {
								return;
							}
						}
					}

					@Override
					public void onFailure(String method, String message) {
					}

					@Override
					public void onError(String method, Exception e) {
					}
				});
			}

			@Override
			public void onConfirmClick() {
				Intent i = new Intent(context, DirectOrderInputActivity.class);
				// Booking passes the whole skill to the order screen.
				i.putExtra("skillModel", skill);
				startActivity(i);
			}

			@Override
			public void onCancelClick() {
			}
		});
	}

	private void showToast(final String text) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** 操作失败时收藏按钮恢复原状态 */
	private void showLikeFailed(final String text) {
		runOnUiThread(new Runnable() {
			public void run() {
				// Resets the collect button to isLike, the last state the server confirmed.
				nav.setIsLike(isLike);
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 我的收藏列表：含本技能则显示已收藏
	 */
	@Override
	public void onSuccess(String method, Bundle mark, JSONArray data) {
		// Stops at the first entry whose id matches, or at the first entry that fails to parse;
		// with no match, isLike stays false.
		for (int i = 0; i < data.length(); i++) {
			try {
				SkillModel sm = GsonObject.fromJsonStr(ApiClent.replaceArrayJsonStr(data.getString(i)), SkillModel.class);
				if (sm.id == skill.id) {
					isLike = true;
					runOnUiThread(new Runnable() {
						public void run() {
							nav.setIsLike(true);
						}
					});
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
	}

	/**
	 * A failed lookup leaves isLike false.
	 */
	@Override
	public void onFailure(String method, Bundle mark, String message) {
	}

	@Override
	public void onError(String method, Bundle mark, Exception e) {
	}

	/**
	 * 收藏、取消收藏
	 */
	@Override
	public void onSuccess(String method, JSONArray data) {
		UpdateResModel res;
		try {
			// Shared by the save and remove replies; a reply that cannot be parsed is dropped with
			// no toast.
			res = GsonObject.fromJsonStr(data.getString(0), UpdateResModel.class);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		if (method.equals(ApiConfig.METHOD_SAVE_SKILL_TO_COLLECTION)) {
			if (res.res == 0) {
				isLike = true;
				showToast("收藏成功");
			} else {
				showLikeFailed("收藏失败");
			}
		} else if (method.equals(ApiConfig.METHOD_REMOVE_SKILL_FROM_COLLECTION)) {
			if (res.res == 0) {
				isLike = false;
				showToast("已取消收藏");
			} else {
				showLikeFailed("取消收藏失败");
			}
		}
	}

	@Override
	public void onFailure(String method, String message) {
		// The collection query and the chat lookup report through other callbacks, so failures
		// here come from save or remove, and the button is reset to isLike.
		showLikeFailed("网络错误");
	}

	@Override
	public void onError(String method, Exception e) {
		showLikeFailed("网络错误");
	}
}
