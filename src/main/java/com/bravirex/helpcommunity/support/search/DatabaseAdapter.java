/*
 * Local SQLite store behind search. inserInfo writes one row per name and pinyin spelling, and
 * queryInfo finds names whose spelling contains a typed pinyin. One shared instance owns the open
 * helper, and the table is created on the first open of search.db. inserInfo adds rows without
 * checking for existing ones, so deleteAll before it keeps a name from being stored twice.
 */
package com.bravirex.helpcommunity.support.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索用的本地库：保存分类名称和它的拼音，按拼音查找分类名称
 */
public class DatabaseAdapter {
	private static final String DB_NAME = "search.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "search_info";

	/**
	 * Single instance, created lazily by getIntance. The helper keeps only the application
	 * context, so the instance can outlive any activity that asked for it.
	 */
	private static DatabaseAdapter instance;
	private DBHelper helper;

	private DatabaseAdapter(Context context) {
		helper = new DBHelper(context.getApplicationContext());
	}

	/**
	 * Synchronized so that two threads calling at once cannot each build an instance and helper.
	 */
	public static synchronized DatabaseAdapter getIntance(Context context) {
		if (instance == null)
			instance = new DatabaseAdapter(context);
		return instance;
	}

	/**
	 * 删除所有数据
	 */
	public void deleteAll() {
		helper.getWritableDatabase().delete(TABLE, null, null);
	}

	/**
	 * 保存每个名称及其拼音，多音字的每种读音组合各一行
	 */
	public void inserInfo(List<String> names) {
		// One transaction for all rows: if any insert throws, endTransaction runs without
		// setTransactionSuccessful and every row of this call is rolled back.
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (String name : names) {
				// A name whose two characters have 2 and 3 readings yields 6 rows, all with the
				// same name.
				for (String pinyin : PinYin.getPinYins(name)) {
					ContentValues values = new ContentValues();
					values.put("name", name);
					values.put("pinyin", pinyin);
					db.insert(TABLE, null, values);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 查找拼音中含有给定拼音的名称，每个名称一次
	 */
	public List<String> queryInfo(String pinyin) {
		List<String> names = new ArrayList<String>();
		// The LIKE pattern matches the pinyin anywhere in a spelling. group by returns a name once
		// even when several of its spellings match, and order by min(_id) lists names in the order
		// their first row was inserted. An empty pinyin matches every row, and a typed % or _ acts
		// as a wildcard.
		Cursor cursor = helper.getReadableDatabase().rawQuery(
				"select name from " + TABLE + " where pinyin like ? group by name order by min(_id)",
				new String[] { "%" + pinyin + "%" });
		try {
			while (cursor.moveToNext())
				names.add(cursor.getString(0));
		} finally {
			cursor.close();
		}
		return names;
	}

	private static class DBHelper extends SQLiteOpenHelper {

		public DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The autoincrement _id records insertion order, which queryInfo sorts by.
			db.execSQL("create table " + TABLE
					+ "(_id INTEGER primary key autoincrement, name VARCHAR, pinyin VARCHAR)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
