/*
 * Stores order records in the local SQLite table defined by DatabaseHelper and reads them back;
 * each record holds a trade number, a pay info string and a creation time. One DataManager per
 * process holds a DatabaseHelper built from the application context. Insert, list and delete each
 * open the writable database and wrap their work in a transaction that ends in a finally block.
 * Errors are caught and logged, not thrown, so callers see false or an empty list instead.
 */
package com.syverio.client.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syverio.client.api.utils.XGLog;
import com.syverio.client.core.entity.XgOrderPayInfo;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 数据库DataManager，数据库操作集中入口
 */

public class DataManager {
    /**
     * volatile so the double-checked lock in getInstance hands other threads a fully constructed
     * object.
     */
    private static volatile DataManager dataManager;
    private DatabaseHelper helper;

    /**
     * Only the context from the first call is used to build the helper; later calls ignore their
     * argument.
     */
    public static DataManager getInstance(Context context) {
        if (dataManager == null) {
            synchronized (DataManager.class) {
                if (dataManager == null) {
                    dataManager = new DataManager(context);
                }
            }
        }
        return dataManager;
    }

    private DataManager(Context context) {
        // 使用ApplicationContext, 避免context的内存泄漏问题
        helper = new DatabaseHelper(context.getApplicationContext());
    }

    /**
     * 删除XgOrderPayInfo
     */
    public void deleteXgOrderPayInfo(XgOrderPayInfo xgOrderPayInfo) {
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
           db.beginTransaction();
            // Matches on _id alone, so the object should come from getXgOrderPayInfoList, because
            // insert never sets the id on the object it is given; if no row matches, nothing is
            // removed and success is still logged.
            db.delete(DatabaseHelper.XG_ORDER_TABLE_NAME, DatabaseHelper.ID + "=?", new String[] {
                String.valueOf(xgOrderPayInfo.getId())});
           db.setTransactionSuccessful();
           XGLog.d("delete PayInfo success.");
        } catch (Exception e) {
           XGLog.d("delete PayInfo error. Exception is " + e.getMessage());
        } finally {
           db.endTransaction();
        }
    }


    /**
     * 查询所有XgOrderPayInfo
     */
    public List<XgOrderPayInfo> getXgOrderPayInfoList() {
        List<XgOrderPayInfo> xgOrderPayInfoList = new ArrayList<>();
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            db.beginTransaction();
            // Reads every row with no ORDER BY clause, and getColumnIndex looks columns up by
            // name, so these names must match the create statement in DatabaseHelper.
            Cursor cursor = db.rawQuery("SELECT * FROM " + DatabaseHelper.XG_ORDER_TABLE_NAME, null);
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ID));
                String xgTradeNo = cursor.getString(cursor.getColumnIndex("xgtradeNo"));
                String payInfoString = cursor.getString(cursor.getColumnIndex("payInfoString"));
                long createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
                XgOrderPayInfo xgOrderPayInfo = new XgOrderPayInfo();
                xgOrderPayInfo.setId(id);
                xgOrderPayInfo.setXgTradeNo(xgTradeNo);
                xgOrderPayInfo.setCreateTime(createTime);
                xgOrderPayInfo.setPayInfoString(payInfoString);
                xgOrderPayInfoList.add(xgOrderPayInfo);
            }
            cursor.close();
            db.setTransactionSuccessful();
            XGLog.d("get payinfo success. xgOrderPayInfoList length = " + xgOrderPayInfoList.size());
        } catch (Exception e) {
            XGLog.d("get payinfo error. Exception is " + e.getMessage());
        } finally {
            db.endTransaction();
        }
        return xgOrderPayInfoList;
    }

    /**
     * 插入一条XgOrderPayInfo到数据表
     */
    public boolean insertXgOrderPayInfo(XgOrderPayInfo xgOrderPayInfo) {
        SQLiteDatabase db = helper.getWritableDatabase();
        boolean ifSuccess = false;
        try {
            ContentValues values = new ContentValues();
            values.put("xgtradeNo", xgOrderPayInfo.getXgTradeNo());
            values.put("payInfoString", xgOrderPayInfo.getPayInfoString());
            // The creation time comes from the clock in milliseconds at insert, not from the
            // passed object.
            long now = System.currentTimeMillis();
            values.put("createTime", now);
            db.beginTransaction();
            long result = db.insert(DatabaseHelper.XG_ORDER_TABLE_NAME, null, values);
            // SQLiteDatabase.insert returns -1 on failure instead of throwing, so that value
            // decides the result; an exception also leaves it false.
            if (result != -1){
                ifSuccess = true;
            }
            db.setTransactionSuccessful();
            XGLog.d("insert XgOrderPayInfo " + xgOrderPayInfo.getXgTradeNo() + " success:" + ifSuccess);
        } catch (Exception e) {
            XGLog.d("insert XgOrderPayInfo error. Exception is " + e.getMessage());
        } finally {
            db.endTransaction();
        }
        return ifSuccess;
    }
}
