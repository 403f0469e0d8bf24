/*
 * Creates the SQLite file "syverio_order.db" holding the single order table that DataManager reads
 * and writes, at schema version 1.
 */
package com.syverio.client.core.database;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

/**
 *
 * 数据库DatabaseHelper，负责创建数据库
 *
 */

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this value triggers onUpgrade, which is empty, so an existing table would be left as
     * it is.
     */
    private static final int DATABASE_VERSION = 1;
    // 表名
    public static final String XG_ORDER_TABLE_NAME = "xgorder_payInfo";
    // 数据库名
    private static final String DATABASE_NAME = "syverio_order.db";
    /**
     * 字段名
     **/
    public static final String ID = BaseColumns._ID;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        Log.d("TAG", "The vesrion is--> +" + version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLite gives the declared type "long" NUMERIC affinity, and millisecond timestamps are
        // stored as integers; these column names must match the strings used in DataManager.
        db.execSQL("create table " + XG_ORDER_TABLE_NAME + " (_id integer primary key autoincrement," +
                "xgtradeNo varchar(64),payInfoString text,createTime long)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }
}
