/*
 * Shows the details of a second-hand listing passed in the launching intent under "shand", and
 * lets the viewer act on it through a bottom action bar. onCreate reads the shared GlobalValue for
 * the current position and user id, fills the page in init(), then asks getLayoutStyle for a bar
 * configuration based on whether the viewer posted the listing and the listing's status.
 * initCommunicateBar then swaps the layout's placeholder bar for one built from that
 * configuration. Confirming on the bar shows a progress dialog and posts a status update on a
 * background thread, with this activity as the ApiClent callback. Each result of that update sends
 * a message to handler, which dismisses the dialog.
 */
package com.bravirex.helpcommunity.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.api.ApiClent;
import com.bravirex.helpcommunity.api.ApiConfig;
import com.bravirex.helpcommunity.api.PostParams;
import com.bravirex.helpcommunity.model.CommunicateBarItem;
import com.bravirex.helpcommunity.support.choosepicture.PreviewActivity;
import com.bravirex.helpcommunity.user.model.GsonObject;
import com.bravirex.helpcommunity.user.model.PositionModel;
import com.bravirex.helpcommunity.user.model.SHandModel;
import com.bravirex.helpcommunity.user.model.UpdateResModel;
import com.bravirex.helpcommunity.user.model.UserModel;
import com.bravirex.helpcommunity.util.Constant;
import com.bravirex.helpcommunity.util.GPSDistance;
import com.bravirex.helpcommunity.util.GlobalValue;
import com.bravirex.helpcommunity.view.Circle;
import com.bravirex.helpcommunity.view.CommunicateActionBar;
import com.bravirex.helpcommunity.view.NavigationBar;
import com.bravirex.helpcommunity.view.ScrollImg;
import com.loopj.android.image.SmartImageTask;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SHandDetailActivity extends BaseActivity implements ApiClent.ClientCallback
{

	/**
	 * Starts as an empty model and is replaced in onCreate by the intent extra; every view in init
	 * reads from it.
	 */
	private SHandModel shand = new SHandModel();
	/**
	 * Replaced in onCreate by the position held in GlobalValue, and used only for the distance
	 * text.
	 */
	private PositionModel myPosition = new PositionModel();
	private Context context;
	/**
	 * One-based index of the picture shown in the scroller, kept in step with the "n/N" counter by
	 * the previous and next listeners.
	 */
	private int ImgNum;
	private ScrollImg scrollImgs;
	private TextView tcCountImg;
	private ScrollView scView;
	/**
	 * Holds the decoded avatar URL; init declares a local list with the same name for the listing
	 * pictures, which hides this field there.
	 */
	private String imgsUrl;
	private RelativeLayout rootView;
	private CommunicateActionBar communicateActionBar;
	/**
	 * True when the listing's poster id equals the logged-in user id; it selects the bar layout
	 * and which party the call and chat buttons reach.
	 */
	private boolean userIsConsumer;
	/**
	 * Set when confirm is pressed and read again in onSuccess to choose the toast text.
	 */
	private String orderStatus;
	private CommunicateBarItem config;
	private GlobalValue gc;
	/**
	 * Shown just before the update request starts and dismissed only through handler.
	 */
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// GlobalValue is read before super.onCreate so that myPosition is ready when init computes
		// the distance.
		gc = GlobalValue.getInstance();
		myPosition = gc.getMyCurrentPosition();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shand_detail);
		try
		{
			// If the extra is missing the cast yields null, and the first field access in init
			// throws; the catch below only prints it, leaving the page partly filled and no bar
			// built.
			shand = (SHandModel) this.getIntent().getSerializableExtra("shand");

			context = this;

			// init must run before initCommunicateBar because it looks up the placeholder bar;
			// without it communicateActionBar stays null and no bar is built.
			init();

			userIsConsumer = (shand.who.id == gc.userId);
			// A status missing from the configuration map gives null here, so the placeholder is
			// removed and no replacement is added.
			config = getLayoutStyle(userIsConsumer, shand.status);
			initCommunicateBar(config);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 根据是用户还是消费者，以及状态，决定底部bar的样式
	 * 
	 * @param userIsConsumer
	 *            是否是发布者
	 * @param status
	 *            当前狀態
	 * @return
	 */
	private CommunicateBarItem getLayoutStyle(boolean userIsConsumer,
			String status)
	{
		// The map is rebuilt on every call and keyed by status string. Each item carries a layout,
		// button labels and the statuses that confirm moves to; onConfirmClick uses only the first
		// of these.
		Map<String, CommunicateBarItem> config = new HashMap<String, CommunicateBarItem>();

		// For the poster, an open listing (sh_send) offers only cancel, which moves to sh_finish.
		// A caught one (sh_catch) offers call, chat and finish, also moving to sh_finish. A
		// finished one gets an item built with no arguments.
		if (userIsConsumer)
		{
			// 用户访问
			config.put("sh_send", new CommunicateBarItem(
					R.layout.communicate_action_bar_style1,
					new String[] { "取消发布" }, new String[] { "sh_finish" }));

			config.put("sh_catch", new CommunicateBarItem(
					R.layout.communicate_action_bar_style3, new String[] {
							"电话联系", "聊天", "完成服务" }, new String[] { "sh_finish" }));

			config.put("sh_finish", new CommunicateBarItem());
		} else
		{
			// 消费者访问
			config.put("sh_send", new CommunicateBarItem(
					R.layout.communicate_action_bar_style3, new String[] { "电话联系",
							"聊天", "一键跪求" }, new String[] { "sh_catch" }));

			config.put("sh_catch", new CommunicateBarItem());
			config.put("sh_finish", new CommunicateBarItem());
		}
		CommunicateBarItem item = config.get(status);
		return item;
	}

	/**
	 * 根据参数初始化 下单 bar
	 * 
	 * @param config
	 */
	private void initCommunicateBar(CommunicateBarItem config)
	{

		// The placeholder comes from the layout. The replacement is added only when the
		// placeholder still has a parent and the item is non-null and not empty, so a missing or
		// empty item simply removes the bar.
		if (communicateActionBar != null)
		{
			// 该方法必须在主线程中执行
			RelativeLayout vp = (RelativeLayout) communicateActionBar
					.getParent();
			// 移除
			if (vp != null)
			{
				vp.removeView(communicateActionBar);

				if (config != null && !config.isEmpty())
				{
					CommunicateActionBar cBar = new CommunicateActionBar(this,
							config.getBarStyle(), config.getWidgetTexts());
					RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					// Pinned to the bottom of the container with a 5-pixel top margin.
					lparams.setMargins(0, 5, 0, 0);
					lparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					cBar.setLayoutParams(lparams);

					// 添加在底部
					RelativeLayout rootView = (RelativeLayout) findViewById(R.id.rContainer);
					rootView.addView(cBar);

					// 设置id
					cBar.setId(R.id.communicate_actionbar);
					cBar.setListener(new CommunicateActionBar.CommunicateActionBarListener()
					{

						@Override
						public void onTelClick()
						{
							// The viewer who did not post calls the poster (who); the poster calls
							// the other party (toUser). Nothing happens when the chosen number is
							// empty.
							if (!userIsConsumer
									&& !TextUtils.isEmpty(shand.who.tel))
							{
								// 二手物品发布人与普通用户联系页
								Intent intent = new Intent(Intent.ACTION_CALL, Uri
										.parse("tel:" + shand.who.tel));
								startActivity(intent);
							} else if (userIsConsumer
									&& !TextUtils.isEmpty(shand.toUser.tel))
							{
								// 二手物品发布人与普通用户联系页
								Intent intent = new Intent(Intent.ACTION_CALL, Uri
										.parse("tel:" + shand.toUser.tel));
								startActivity(intent);
							}

						}

						@Override
						public void onMsgClick()
						{
							// jo stays null when neither branch applies, and then the user lookup
							// below is skipped.
							JSONObject jo = null;
							if (!userIsConsumer
									&& !TextUtils.isEmpty(shand.who.xmpp_uid))
							{
								// 二手物品发布人与普通用户联系页
								Intent intent = new Intent(SHandDetailActivity.this,
										WechatActivity.class);
								intent.putExtra("to", shand.who.xmpp_uid);
								startActivity(intent);
								jo = PostParams
										.getUserInfoByXmppUidPosts(shand.who.xmpp_uid);
							} else if (userIsConsumer
									&& !TextUtils.isEmpty(shand.toUser.xmpp_uid))
							{
								// 二手物品发布人与普通用户联系页
								Intent intent = new Intent(SHandDetailActivity.this,
										WechatActivity.class);
								intent.putExtra("to", shand.toUser.xmpp_uid);
								startActivity(intent);
								jo = PostParams
										.getUserInfoByXmppUidPosts(shand.toUser.xmpp_uid);

							}

							// Fetches the chat partner's user record and adds it to the shared
							// chatUser list only if no entry already has the same xmpp_uid. Parse
							// errors, failures and errors are ignored, and the chat screen has
							// already been opened either way.
							if (jo != null)
							{
								ApiClent.getUserInfoByXmppUid(jo,
										new ApiClent.ClientCallback()
										{

											@Override
											public void onSuccess(String method,
													JSONArray data)
											{
												if (data.length() > 0)
												{
													GlobalValue gc = GlobalValue
															.getInstance();
													try
													{
														boolean isExist = false;
														UserModel u = GsonObject
																.fromJsonStr(
																		data.getString(0),
																		UserModel.class);
														for (int i = 0; i < gc.chatUser
																.size(); i++)
														{
															if (u.xmpp_uid
																	.equals(gc.chatUser
																			.get(i).xmpp_uid))
															{
																isExist = true;
															}
														}
														if (!isExist)
														{
															gc.chatUser.add(u);
														}
													} catch (Exception e)
													{
													}
												}
											}

											@Override
											public void onFailure(String method,
													String message)
											{
											}

											@Override
											public void onError(String method,
													Exception e)
											{
											}
										});
							}
						}

						@Override
						public void onConfirmClick()
						{

							// Reads the item passed to this method. An empty status array gives
							// "", in which case no dialog is shown and nothing is sent.
							String[] status = config.getStatusChange();
							orderStatus = status.length > 0 ? status[0] : "";
							if (!orderStatus.equals(""))
							{
								// pd must be assigned before the request starts, because every
								// result handler dismisses it through handler.
								pd = ProgressDialog.show(SHandDetailActivity.this,
										"请稍后...", "");
								// The request runs off the main thread. The callbacks below reach
								// the UI only through handler and runOnUiThread.
								new Thread(new Runnable()
								{
									@Override
									public void run()
									{
										JSONObject jo = PostParams
												.updateSecondHandOrderPosts(
														gc.userId, shand.orderId,
														orderStatus);
										ApiClent.updateSecondHandOrder(jo,
												SHandDetailActivity.this);
									}
								}).start();
							}
						}

						@Override
						public void onCancelClick()
						{

						}
					});

				}
			}

		}

	}

	private void init()
	{

		// The poster row gets a click listener that does nothing.
		RelativeLayout user = (RelativeLayout) findViewById(R.id.user);

		user.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

			}
		});

		// 获取发布人头像
		Circle c = (Circle) findViewById(R.id.head);
		TextView tvUserName = (TextView) findViewById(R.id.name);
		tvUserName.setText(shand.who.name);

		if (tvUserName.getText().equals(""))
			tvUserName.setText("匿名");
		// 获取发布人性别
		ImageView imgMale = (ImageView) findViewById(R.id.img_user_male);
		ImageView imgFemale = (ImageView) findViewById(R.id.img_user_female);

		// A sex value of 0 hides the female icon and uses the male placeholder; any other value
		// hides the male icon and uses the female placeholder.
		if (shand.who.sex == 0)
		{
			imgFemale.setVisibility(View.GONE);
			if (shand.who.headpic != null && !shand.who.headpic.equals(""))
			{
				try
				{
					// The stored avatar URL is URL-encoded. If decoding throws, imgsUrl keeps its
					// earlier value.
					imgsUrl = URLDecoder.decode(shand.who.headpic, "utf-8");
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				// The placeholder shows until the download completes; the listener then reads back
				// the loaded drawable and crops it to a square.
				c.setImageUrl(imgsUrl, R.drawable.pic_male,
						new SmartImageTask.OnCompleteListener()
						{
							@Override
							public void onComplete()
							{
								try
								{
									Bitmap bm = drawableToBitmap(c.getDrawable());
									// Crops the avatar to a square. A portrait image keeps the
									// full width and starts a quarter of the way down; for
									// example, 100x200 becomes 100x100 from y=50. A landscape
									// image starts a quarter of the way across, so 200x100 becomes
									// 100x100 from x=50. Where the square would run past the edge
									// it starts less far in: 80x100 becomes 80x80 from y=20.
									if (bm.getHeight() > bm.getWidth())
									{
										bm = Bitmap.createBitmap(bm, 0,
												Math.min(bm.getHeight() / 4, bm.getHeight() - bm.getWidth()),
												bm.getWidth(), bm.getWidth());
									} else if (bm.getHeight() < bm.getWidth())
									{
										bm = Bitmap.createBitmap(bm,
												Math.min(bm.getWidth() / 4, bm.getWidth() - bm.getHeight()),
												0, bm.getHeight(),
												bm.getHeight());
									}
									c.setImageBitmap(bm);
								} catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						});
			} else
			{
				c.setImageResource(R.drawable.pic_male);
			}
		} else
		{
			imgMale.setVisibility(View.GONE);
			if (shand.who.headpic != null && !shand.who.headpic.equals(""))
			{
				try
				{
					imgsUrl = URLDecoder.decode(shand.who.headpic, "utf-8");
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				c.setImageUrl(imgsUrl, R.drawable.pic_female,
						new SmartImageTask.OnCompleteListener()
						{
							@Override
							public void onComplete()
							{
								try
								{
									// Same square crop as in the male branch.
									Bitmap bm = drawableToBitmap(c.getDrawable());
									if (bm.getHeight() > bm.getWidth())
									{
										bm = Bitmap.createBitmap(bm, 0,
												Math.min(bm.getHeight() / 4, bm.getHeight() - bm.getWidth()),
												bm.getWidth(), bm.getWidth());
									} else if (bm.getHeight() < bm.getWidth())
									{
										bm = Bitmap.createBitmap(bm,
												Math.min(bm.getWidth() / 4, bm.getWidth() - bm.getHeight()),
												0, bm.getHeight(),
												bm.getHeight());
									}
									c.setImageBitmap(bm);
								} catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						});
			} else
			{
				c.setImageResource(R.drawable.pic_female);
			}
		}

		// 滚动图片
		scrollImgs = (ScrollImg) findViewById(R.id.shand_des_img);

		// Each picture URL is decoded with UTF-8; a URL that fails to decode is left out of this
		// list, while the counter below still counts shand.pics.
		ArrayList<String> imgsUrl = new ArrayList<String>();

		for (int i = 0; i < shand.pics.size(); i++)
		{
			try
			{
				imgsUrl.add(URLDecoder.decode(shand.pics.get(i), "utf-8"));
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		// 默认
		scrollImgs.setUrlImages(imgsUrl);
		tcCountImg = (TextView) findViewById(R.id.img_count_bg);
		// With no pictures the counter is hidden; otherwise it starts at "1/N".
		if (shand.pics.size() == 0)
		{
			tcCountImg.setVisibility(View.GONE);
		} else
		{
			ImgNum = 1;
			tcCountImg.setText(ImgNum + "/" + shand.pics.size());
		}
		// 图片滚动监听
		scrollImgs.setListener(new ScrollImg.OnClickLister()
		{
			@Override
			public void onClickLister(int position)
			{
				// Taps are ignored without pictures; otherwise the preview opens on the decoded
				// list at the tapped position.
				if (shand.pics == null || shand.pics.size() == 0)
					return;
				Intent i = new Intent(context, PreviewActivity.class);
				i.putStringArrayListExtra("listpathUrl", imgsUrl);
				i.putExtra("position", position);
				startActivity(i);
			}

			@Override
			public void onPreviousListener()
			{

				// Moving back from the first picture wraps to the last: with 3 pictures, "1/3"
				// becomes "3/3".
				if (ImgNum == 1)
				{
					ImgNum = shand.pics.size();
					tcCountImg.setText(ImgNum + "/" + shand.pics.size());
				} else
				{
					ImgNum--;
					tcCountImg.setText(ImgNum + "/" + shand.pics.size());
				}
			}

			@Override
			public void onNextListener()
			{
				// Moving forward from the last picture wraps to the first: "3/3" becomes "1/3".
				if (ImgNum == shand.pics.size())
				{
					ImgNum = 1;
					tcCountImg.setText(ImgNum + "/" + shand.pics.size());
				} else
				{
					ImgNum++;
					tcCountImg.setText(ImgNum + "/" + shand.pics.size());
				}
			}
		});

		// 浏览次数
		TextView view = (TextView) findViewById(R.id.tv_view_count);

		// 获取商品现价
		TextView price = (TextView) findViewById(R.id.price);
		price.setText(shand.sellPrice + "元");

		// 原现价
		TextView originalCost = (TextView) findViewById(R.id.originalCost);
		TextView originalCostLine = (TextView) findViewById(R.id.price_line);
		// 如果原现价为0
		if (shand.buyPrice == 0)
		{
			originalCost.setVisibility(View.GONE);
			originalCostLine.setVisibility(View.GONE);
		} else
		{
			originalCost.setVisibility(View.VISIBLE);
			originalCostLine.setVisibility(View.VISIBLE);
			// Measuring with UNSPECIFIED specs gives the text view's natural width without waiting
			// for a layout pass. The strike line is then made 14 pixels wider than that width.
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			originalCost.measure(w, h);

			int width = originalCost.getMeasuredWidth();
			ViewGroup.LayoutParams lp = originalCostLine.getLayoutParams();
			lp.width = width + 14;
			originalCostLine.setLayoutParams(lp);
			originalCostLine.requestLayout();
			originalCost.setText(shand.buyPrice + "元");
		}

		// 获取商品标题
		TextView secondHandTitle = (TextView) findViewById(R.id.secondHandTitle);
		secondHandTitle.setText(shand.title);

		// 获取成色
		TextView percentOfNew = (TextView) findViewById(R.id.percentOfNew);
		// Exact float comparison: only 1 gives 全新 and only 0.9 gives 非全新. Any other value, such as
		// 0.8, gives 全新程度未知.
		if (shand.old == 1f)
		{
			percentOfNew.setText("全新");
		} else if (shand.old == 0.9f)
		{
			percentOfNew.setText("非全新");
		} else
		{
			percentOfNew.setText("全新程度未知");
		}

		// 获取分类类别
		TextView category = (TextView) findViewById(R.id.category);
		category.setText(shand.category.text);

		// 获取物品描述
		final TextView serverDescription = (TextView) findViewById(R.id.serverDescription);
		serverDescription.setText(shand.desc);

		final TextView foldOrUnfold = (TextView) findViewById(R.id.foldOrUnfold);

		// Posting defers the check until the text view has been laid out, since getLineCount is
		// only meaningful after layout. Text over three lines is clipped to three and the toggle
		// is shown.
		serverDescription.post(new Runnable()
		{
			public void run()
			{
				// 得到TextView行数来判断是否需要隐藏TextView
				int lineCount = serverDescription.getLineCount();
				if (lineCount > 3)
				{
					// 隐藏TextView最大行数
					serverDescription.setMaxLines(3);
					foldOrUnfold.setVisibility(View.VISIBLE);
				} else
				{
					foldOrUnfold.setVisibility(View.GONE);
				}
				foldOrUnfold.setOnClickListener(new View.OnClickListener()
				{
					@SuppressLint("NewApi")
					@Override
					public void onClick(View v)
					{
						// A max of 1000 lines marks the expanded state; below that, a tap expands
						// the text, otherwise it collapses back to three lines.
						if (serverDescription.getMaxLines() < 1000)
						{
							serverDescription.setMaxLines(1000);
							foldOrUnfold.setText("收起全文");
						} else
						{
							serverDescription.setMaxLines(3);
							foldOrUnfold.setText("查看全文");
						}
					}
				});
			}
		});
		// 获取语音
		Button btnVoice = (Button) findViewById(R.id.btn_server_voice);
		// The voice button is hidden when voice is null or empty. A non-empty value gets a click
		// listener that does nothing.
		if (shand.voice != null)
		{
			if (shand.voice.equals(""))
			{
				btnVoice.setVisibility(View.GONE);
			} else
			{
				btnVoice.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{

					}
				});
			}
		} else
		{
			btnVoice.setVisibility(View.GONE);
		}

		// 获取地址
		final TextView address = (TextView) findViewById(R.id.address);
		address.setText(shand.position.text);

		// 计算当前位置和物品位置所差的距离
		final TextView distance = (TextView) findViewById(R.id.distance);
		// The result is treated as kilometres. Above 1 it is shown with two decimals, so 3.5 gives
		// "3.50 km". Otherwise it is converted to whole metres, so 0.456 gives "456 m".
		double theDistance = GPSDistance.DistanceOfTwoPoints(myPosition.lat,
				myPosition.lng, shand.position.lat,
				shand.position.lng);
		if (theDistance > 1f)
		{
			distance.setText(String.format("距离当前位置 %.2f km", theDistance));
		} else
		{
			distance.setText(String.format("距离当前位置 %.0f m", theDistance * 1000));
		}

		// 获取所在小区
		TextView residentialQuarters = (TextView) findViewById(R.id.residentialQuarters);
		residentialQuarters.setText(shand.position.community.name);

		// Kept so that initCommunicateBar can find and replace this placeholder.
		communicateActionBar = (CommunicateActionBar) findViewById(R.id.communicate_actionbar);
		// 设置标题栏点击事件
		NavigationBar nav = (NavigationBar) findViewById(R.id.title);
		nav.setListener(new NavigationBar.NavigationBarListener()
		{

			@Override
			public void OnNavigationButtonClick(int which)
			{
				// Button 0 returns the same result as the back key before closing.
				if (which == 0)
				{
					Intent i = new Intent();
					i.putExtra("isOPrating", false);
					setResult(Constant.IS_OPRATING, i);
					finish();
				}
			}
		});

		Button btnReport = (Button) findViewById(R.id.btn_report);
		btnReport.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Intent i = new Intent(context, ReportActivity.class);
				// The whole listing model is passed to the report screen.
				i.putExtra("SHand", shand);
				startActivity(i);

			}
		});

	}

	private void showToast(final String text)
	{
		// Posting to the UI thread lets the ApiClent callbacks show toasts whatever thread they
		// run on.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(SHandDetailActivity.this, text, Toast.LENGTH_LONG)
						.show();
			}
		});
	}

	private Bitmap drawableToBitmap(Drawable drawable)
	{

		// ARGB_8888 keeps transparency for drawables that are not opaque; opaque ones use the
		// smaller RGB_565. The bitmap matches the drawable's intrinsic size.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(), drawable
						.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	@Override
	public void onSuccess(String method, JSONArray data)
	{
		// Only the order-update response is handled. A success callback for any other method
		// leaves the dialog showing.
		if (method.equals(ApiConfig.METHOD_UPDATE_SECONDHAND_ORDER))
		{
			UpdateResModel res;
			try
			{
				// The first array element is parsed as the update result; a parse failure
				// dismisses the dialog and stops here.
				res = GsonObject.fromJsonStr(
						data.getString(0), UpdateResModel.class);
			} catch (Exception e)
			{
				e.printStackTrace();
				handler.sendEmptyMessage(0);
				return;
			}

			// A res of 0 means success: the toast follows the status that was sent, and the screen
			// closes. Any other value keeps the screen open and shows a failure toast.
			if (res.res == 0)
			{
				// 更新界面
				handler.sendEmptyMessage(0);
				if (orderStatus.equals("sh_catch"))
				{
					showToast("跪求成功!等待卖家联系您");
				} else if (orderStatus.equals("sh_finish"))
				{
					showToast("取消发布");
				}
				finish();
			} else
			{
				handler.sendEmptyMessage(0);
				showToast("操作失败!");
			}
		}
	}

	/**
	 * The handler is tied to the thread that creates the activity. Every message, whatever its
	 * content, just dismisses pd.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			pd.dismiss();
		}
	};

	@Override
	public void onFailure(String method, String message)
	{
		handler.sendEmptyMessage(0);
	}

	@Override
	public void onError(String method, Exception e)
	{
		handler.sendEmptyMessage(0);
	}

	@Override
	public void onBackPressed()
	{
		// Returns the same result as navigation button 0, so the caller sees isOPrating false
		// whichever way the screen is left.
		Intent i = new Intent();
		i.putExtra("isOPrating", false);
		setResult(Constant.IS_OPRATING, i);
		finish();
	}
}
