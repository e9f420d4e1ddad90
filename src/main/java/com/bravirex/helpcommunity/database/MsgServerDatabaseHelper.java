/*
 * Opens an SQLite database by name and version through SQLiteOpenHelper, with no cursor factory,
 * and creates one Server table the first time.
 */
package com.bravirex.helpcommunity.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MsgServerDatabaseHelper extends SQLiteOpenHelper {

    /**
     * In SQLite, CHAR columns get text affinity and FLOAT gets real affinity, so no length is
     * enforced.
     */
    final String CREATE_TABLE_SQL =
            "create table Server(ID INTEGER primary key autoincrement, skillImgId INTEGER, skillName CHAR,  point FLOAT, serverTimes CHAR, price CHAR)";

    public MsgServerDatabaseHelper(Context context, String name,
                                   int version) {
        super(context, name, null, version);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SQL);
    }

    /**
     * Runs no SQL when the version increases; only the old and new numbers are printed.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        System.out.println("--------onUpdate Called--------"
                + oldVersion + "--->" + newVersion);
    }
}
