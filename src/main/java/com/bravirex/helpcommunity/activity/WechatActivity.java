/*
 * One-to-one chat screen over an XMPP connection. Outgoing text, base64 voice and base64 JPEG
 * messages are sent with a type prefix, and only a successful send is saved locally through
 * MessageManager. The list is rebuilt from that local history each time, not from the network. A
 * broadcast receiver, registered only between onResume and onPause, reloads the list when a
 * message from the current peer arrives. ChatAdapter puts peer messages on the left with the
 * peer's name and avatar from gc.chatUser and own messages on the right, showing images inline and
 * playing voice on tap.
 */
package com.bravirex.helpcommunity.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.im.manager.MessageManager;
import com.bravirex.helpcommunity.im.manager.XmppConnectionManager;
import com.bravirex.helpcommunity.im.model.ChartHisBean;
import com.bravirex.helpcommunity.im.model.Notice;
import com.bravirex.helpcommunity.im.support.AnalyzeMessage;
import com.bravirex.helpcommunity.im.support.Base64Convert;
import com.bravirex.helpcommunity.user.model.UserModel;
import com.bravirex.helpcommunity.util.Constant;
import com.bravirex.helpcommunity.view.ChatRelativeLayout;
import com.bravirex.helpcommunity.view.Circle;
import com.bravirex.helpcommunity.view.ImageShower;
import com.bravirex.helpcommunity.view.PicturePickerDialog;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 单聊界面：extra "to"为对方jid，"toUserName"为对方名称（可无）
 */
public class WechatActivity extends BaseActivity implements ChatRelativeLayout.ChatRelativeLayoutListener {

	private String to;// 对方jid
	private String owner;// 本机用户jid
	private XMPPConnection connection;
	private MessageManager messageManager;
	/**
	 * Backing list for ChatAdapter. refreshList clears and refills it in place, so the adapter
	 * keeps the same reference.
	 */
	private List<ChartHisBean> msgList = new ArrayList<ChartHisBean>();
	private ChatAdapter adapter;
	private ListView chatList;
	private TextView toChatName;
	/**
	 * Set when the picture button is tapped and reused when the camera result arrives.
	 */
	private String photoFileName;// 拍照的文件名
	/**
	 * Only one player is kept; the previous one is released before a new clip plays and again in
	 * onDestroy.
	 */
	private MediaPlayer mPlayer;

	/**
	 * 收到正在聊天的人发来的消息时刷新
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Notice notice = (Notice) intent.getSerializableExtra("notice");
			// Messages from other peers are ignored on this screen.
			if (to.equals(notice.getFrom())) {
				refreshList();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);
		to = getIntent().getStringExtra("to");
		owner = gc.me.xmpp_uid;
		// The connection is taken once in onCreate and reused for every send.
		connection = XmppConnectionManager.getInstance().getConnection();
		messageManager = MessageManager.getInstance(this);

		toChatName = (TextView) findViewById(R.id.to_chat_name);
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		chatList = (ListView) findViewById(R.id.chat_list);
		adapter = new ChatAdapter();
		chatList.setAdapter(adapter);
		((ChatRelativeLayout) findViewById(R.id.ChatRelativeLayout)).setChatRelativeLayoutListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 详情页打开聊天后才取到对方资料，所以每次回到界面都重新取名称
		toChatName.setText(getToUserName());
		refreshList();
		// Registering here and unregistering in onPause must stay paired, because unregistering a
		// receiver that is not registered throws.
		registerReceiver(receiver, new IntentFilter("roster.newmessage"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mPlayer != null) {
			mPlayer.release();
		}
	}

	/**
	 * 重新读出聊天记录，对方的消息标为已读
	 */
	private void refreshList() {
		// Marks the peer's messages as read before loading them, so the reload reflects the new
		// status.
		messageManager.updateStatusByFrom(owner, to);
		msgList.clear();
		msgList.addAll(messageManager.getMessageListByFrom(owner, to));
		adapter.notifyDataSetChanged();
		// Scrolls to the newest message, which is the last entry.
		chatList.setSelection(msgList.size() - 1);
	}

	private UserModel getToUser() {
		UserModel u = new UserModel();
		// The last matching entry wins; with no match, an empty UserModel is returned.
		for (int i = 0; i < gc.chatUser.size(); i++) {
			if (to.equals(gc.chatUser.get(i).xmpp_uid)) {
				u = gc.chatUser.get(i);
			}
		}
		return u;
	}

	private String getToUserName() {
		String toUserName = getIntent().getStringExtra("toUserName");
		if (!TextUtils.isEmpty(toUserName)) {
			return toUserName;
		}
		UserModel u = getToUser();
		// Falls back from the intent name to the stored name, then to the phone number, then to
		// the raw jid.
		return !TextUtils.isEmpty(u.name) ? u.name : !TextUtils.isEmpty(u.tel) ? u.tel : to;
	}

	/**
	 * 发给对方并存入聊天记录；消息体为类型前缀（Constant.XMPP_CONTENT_*）加内容
	 */
	private void sendMessage(String body) {
		try {
			Message message = new Message(to, Message.Type.chat);
			message.setBody(body);
			connection.sendPacket(message);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "发送失败，请检查网络", Toast.LENGTH_SHORT).show();
			return;
		}
		// Reached only when sendPacket did not throw, so failed sends are neither saved nor shown.
		messageManager.saveIMMessage(owner, to, true, body);
		refreshList();
	}

	@Override
	public void onMsgSend(String msg) {
		sendMessage(Constant.XMPP_CONTENT_TEXT + msg);
	}

	@Override
	public void onVoiceSend(String Base64String) {
		sendMessage(Constant.XMPP_CONTENT_VOICE + Base64String);
	}

	@Override
	public void onPictureBtnClick() {
		photoFileName = System.currentTimeMillis() + ".jpg";
		PicturePickerDialog.pick(this, photoFileName, Constant.CAMERA_WITH_DATA, Constant.PHOTO_PICKED_WITH_DATA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Constant.PHOTO_PICKED_WITH_DATA && data != null) {
			// Each picked path is sent as a separate image message.
			for (String path : data.getStringArrayListExtra("listpath")) {
				sendPicture(path);
			}
		} else if (requestCode == Constant.CAMERA_WITH_DATA && resultCode == RESULT_OK) {
			// The camera result has no data, so the file is rebuilt from photoFileName.
			sendPicture(new File(getExternalCacheDir(), photoFileName).getPath());
		}
	}

	/**
	 * 图片缩到边长约800像素内再发，整条消息才不超过服务器的消息大小限制
	 */
	private void sendPicture(String path) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			// For example, a 3200x2400 photo gives 3200/800 = 4 and decodes to 800x600, while
			// 1000x750 gives 1 and anything 800 or smaller gives max(1, 0) = 1. BitmapFactory
			// rounds other values down to a power of two, so 2400/800 = 3 decodes at half size.
			opts.inSampleSize = Math.max(1, Math.max(opts.outWidth, opts.outHeight) / 800);
			opts.inJustDecodeBounds = false;
			Bitmap bm = BitmapFactory.decodeFile(path, opts);
			// The scaled image goes to a fixed cache file that each send overwrites, and is
			// base64-encoded from there.
			File file = new File(getCacheDir(), "img_send_tmp.jpg");
			FileOutputStream out = new FileOutputStream(file);
			// JPEG quality 80 shrinks the encoded message further.
			bm.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
			sendMessage(Constant.XMPP_CONTENT_IMG + Base64Convert.encodeBase64File(file.getPath()));
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 语音消息解码成文件后播放
	 */
	private void playVoice(String body) {
		AnalyzeMessage am = new AnalyzeMessage(body);
		// Voice playback parses with analyzeMessage1, while list rows use analyzeMessage2.
		am.analyzeMessage1();
		try {
			if (mPlayer != null) {
				mPlayer.release();
			}
			mPlayer = new MediaPlayer();
			// The first character of the analysed content is dropped, and the rest is used as the
			// data source.
			mPlayer.setDataSource(am.getContent().substring(1));
			// prepare is synchronous and runs on the UI thread before start.
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "语音播放失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 聊天记录：对方的在左（头像、名称），自己的在右
	 */
	private class ChatAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return msgList.size();
		}

		@Override
		public Object getItem(int position) {
			return msgList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types keep left and right layouts from being recycled into each other.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// A non-null sender marks a peer message (type 0, left layout); own messages have
			// none.
			return msgList.get(position).getFrom() != null ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ChartHisBean msg = msgList.get(position);
			boolean fromPeer = msg.getFrom() != null;
			if (convertView == null) {
				convertView = LayoutInflater.from(WechatActivity.this).inflate(
						fromPeer ? R.layout.chatting_item_msg_text_left : R.layout.chatting_item_msg_text_right,
						parent, false);
			}
			((TextView) convertView.findViewById(R.id.tv_sendtime)).setText(msg.getNoticeTime());
			if (fromPeer) {
				UserModel u = getToUser();
				((TextView) convertView.findViewById(R.id.tv_username)).setText(getToUserName());
				Circle head = (Circle) convertView.findViewById(R.id.iv_userhead);
				// The default image is set first so that a recycled row does not keep another
				// avatar when loading fails.
				head.setImageResource(R.drawable.pic_person_photo);
				try {
					head.setImageUrl(URLDecoder.decode(u.headpic, "utf-8"), R.drawable.pic_person_photo, null);
				} catch (Exception e) {
					// 没有头像时用默认图
				}
			}

			TextView tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			ImageView ivImg = (ImageView) convertView.findViewById(R.id.tv_chatimg);
			// Recycled rows may have shown an image or a voice clip before, so visibility and the
			// click listener are reset before each bind.
			tvContent.setVisibility(View.VISIBLE);
			tvContent.setOnClickListener(null);
			ivImg.setVisibility(View.GONE);

			final AnalyzeMessage am = new AnalyzeMessage(msg.getContent());
			am.analyzeMessage2();
			if (am.getmessageFormat() == Constant.CHAT_CONTENT_TYPE_IMG) {
				// Image content is base64-decoded and turned into a bitmap on every bind.
				byte[] bytes = Base64.decode(am.getContent(), Base64.DEFAULT);
				ivImg.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
				ivImg.setVisibility(View.VISIBLE);
				tvContent.setVisibility(View.GONE);
				ivImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(WechatActivity.this, ImageShower.class);
						// Passes the base64 content, not a file path, to ImageShower.
						intent.putExtra("img", am.getContent());
						startActivity(intent);
					}
				});
			} else if (am.getmessageFormat() == Constant.CHAT_CONTENT_TYPE_VOICE) {
				tvContent.setText("[语音] 点击播放");
				tvContent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Passes the whole raw message, which playVoice parses itself.
						playVoice(msg.getContent());
					}
				});
			} else {
				// Text messages show getReplacedContent rather than the raw content.
				tvContent.setText(am.getReplacedContent());
			}
			return convertView;
		}
	}
}
