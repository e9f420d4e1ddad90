/*
 * Opens an SQLite database by name and version through SQLiteOpenHelper, and on first creation
 * makes a Server table holding a nickname, three integer flags, two floats, an address and a count
 * per row.
 */
package com.bravirex.helpcommunity.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ServerDatabaseHelper extends SQLiteOpenHelper {

    /**
     * isServer, isDemander and isLike are INTEGER columns because SQLite has no boolean type.
     */
    final String CREATE_TABLE_SQL =
            "create table Server(ID INTEGER primary key autoincrement, headImgId INTEGER, nickName CHAR, isServer INTEGER, isDemander INTEGER, isLike INTEGER, point FLOAT, distance FLOAT, address VARCHAR, serveNumbers INTEGER)";

    public ServerDatabaseHelper(Context context, String name,
                                int version) {
        super(context, name, null, version);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SQL);
    }

    /**
     * A version increase only prints the old and new numbers; the table is left as it was created.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        System.out.println("--------onUpdate Called--------"
                + oldVersion + "--->" + newVersion);
    }
}
