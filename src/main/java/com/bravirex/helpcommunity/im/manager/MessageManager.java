/*
 * Stores chat messages in the im_msg_his table of im_msg.db and reads them back as ChartHisBean
 * lists. Every row carries the local owner, the peer, a direction flag and an unread flag. Saving
 * marks incoming messages unread, updateStatusByFrom clears them, and the recent-contacts query
 * picks the newest row per peer together with its unread count. All reads go through query(),
 * which maps the same five columns for each query.
 */
package com.bravirex.helpcommunity.im.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravirex.helpcommunity.im.model.ChartHisBean;
import com.bravirex.helpcommunity.util.GlobalValue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 聊天记录与未读消息，存在本地SQLite中；每条记录属于一个本机用户（owner，即其xmpp_uid）
 */
public class MessageManager {

	private static MessageManager messageManager;

	private Context context;

	private MsgDatabaseHelper dbHelper;

	private MessageManager(Context context) {
		this.context = context;
		dbHelper = new MsgDatabaseHelper(context);
	}

	/**
	 * 传入Activity时也只保留应用上下文
	 */
	public static MessageManager getInstance(Context context) {
		// Contexts are compared by reference. Any context from the same app maps to the same
		// application context, so the instance is kept; a different one builds a new manager and a
		// new helper.
		if (messageManager == null || messageManager.context != context.getApplicationContext()) {
			messageManager = new MessageManager(context.getApplicationContext());
		}
		return messageManager;
	}

	/**
	 * 保存一条消息；对方发来的记为未读
	 *
	 * @param owner 本机用户jid
	 * @param peer  对方jid
	 * @param out   true -- 发给对方 false -- 对方发来
	 */
	public void saveIMMessage(String owner, String peer, boolean out, String content) {
		ContentValues values = new ContentValues();
		values.put("owner", owner);
		values.put("peer", peer);
		values.put("is_out", out ? 1 : 0);
		values.put("content", content);
		// Local time stored as text; ordering relies on _id, not on this string.
		values.put("msg_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		values.put("unread", out ? 0 : 1);
		dbHelper.getWritableDatabase().insert("im_msg_his", null, values);
	}

	/**
	 * 与对方的全部聊天记录，按时间先后
	 */
	public List<ChartHisBean> getMessageListByFrom(String owner, String peer) {
		// The constant 0 fills the unread-count column, so beans from this query carry a noticeSum
		// of 0.
		return query("select peer, is_out, content, msg_time, 0 from im_msg_his"
				+ " where owner = ? and peer = ? order by _id", new String[] { owner, peer });
	}

	/**
	 * 对方发来的消息全部标为已读
	 */
	public void updateStatusByFrom(String owner, String peer) {
		ContentValues values = new ContentValues();
		values.put("unread", 0);
		dbHelper.getWritableDatabase().update("im_msg_his", values,
				"owner = ? and peer = ? and unread = 1", new String[] { owner, peer });
	}

	/**
	 * 当前用户的最近联系人：每人一条最后的消息和未读数，最新的在前；未登录时为空表
	 */
	public List<ChartHisBean> getRecentContactsWithLastMsg() {
		String owner = GlobalValue.getInstance().me.xmpp_uid;
		if (owner == null) {
			return new ArrayList<ChartHisBean>();
		}
		// Example: rows for this owner are 1 (peer A, incoming, unread), 2 (peer B, outgoing) and
		// 3 (peer A, incoming, unread). max(_id) per peer gives 3 and 2, returned as A with a
		// count of 2, then B with 0.
		return query("select peer, is_out, content, msg_time,"
				+ " (select count(*) from im_msg_his u where u.owner = h.owner and u.peer = h.peer and u.unread = 1)"
				+ " from im_msg_his h where _id in (select max(_id) from im_msg_his where owner = ? group by peer)"
				+ " order by _id desc", new String[] { owner });
	}

	private List<ChartHisBean> query(String sql, String[] args) {
		List<ChartHisBean> list = new ArrayList<ChartHisBean>();
		Cursor c = dbHelper.getReadableDatabase().rawQuery(sql, args);
		while (c.moveToNext()) {
			ChartHisBean bean = new ChartHisBean();
			// is_out 1 puts the peer into to, and 0 puts it into from.
			if (c.getInt(1) == 1) {
				bean.setTo(c.getString(0));
			} else {
				bean.setFrom(c.getString(0));
			}
			bean.setContent(c.getString(2));
			bean.setNoticeTime(c.getString(3));
			bean.setNoticeSum(c.getInt(4));
			list.add(bean);
		}
		c.close();
		return list;
	}

	private static class MsgDatabaseHelper extends SQLiteOpenHelper {

		MsgDatabaseHelper(Context context) {
			super(context, "im_msg.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when im_msg.db is first created.
			db.execSQL("create table im_msg_his(_id integer primary key autoincrement, owner text, peer text,"
					+ " is_out integer, content text, msg_time text, unread integer)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
