/*
 * Stores string settings in the GSPConfig table as key/value rows scoped to the server address,
 * app code and user name that the application's server instance reports when the DAO is built.
 * Each method opens a writable database from DbHelper, filters on all four columns and closes the
 * database before returning, so calls need no setup beyond construction. add replaces a row by
 * deleting then inserting, delete removes it, and the two find overloads read it; the second also
 * writes the default back when nothing is stored.
 */
package com.caldanor.gsp.imp.framework.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.caldanor.gsp.imp.framework.NativeApplication;
import com.caldanor.gsp.imp.framework.utils.LogConfig;

public class DbDao {

	private static final String TAG = "DbDao";

	/** 公用数据库帮助类 */
	private DbHelper dbHelper;
	/** 数据库数据表名 */
	private String table = "GSPConfig";
	/** 服务地址 */
	private String serverIP;
	/** 应用的code */
	private String appCode;
	/** 登陆用户 */
	private String userName;

	/**
	 * 创建DbDao对象时，初始化dbHelper、服务地址、应用编码和用户名
	 *
	 * @param context
	 *            上下文对象
	 */
	public DbDao(Context context) {
		// The scope is captured once here, so if the server instance later reports another user or
		// server, this DAO keeps reading and writing rows for the old values.
		dbHelper = new DbHelper(context);
		// 获取当前的服务地址
		serverIP = ((NativeApplication) context.getApplicationContext())
				.getServerInstance().getServerIP();
		// 获取当前的应用编码
		appCode = ((NativeApplication) context.getApplicationContext())
				.getServerInstance().getInstanceCode();
		// 获取当前的用户名
		userName = ((NativeApplication) context.getApplicationContext())
				.getServerInstance().getUserName();
	}

	/**
	 * 添加一条数据，如果已有数据，则先删除
	 * 
	 * @param key
	 *            属性的key
	 * @param value
	 *            属性的value
	 */
	public void add(String key, String value) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// 删除原有数据
		db.delete(table, "serverIP=? AND appCode=? AND userName=? AND key=?",
				new String[] { serverIP, appCode, userName, key });

		// 生成新的数据
		ContentValues cv = new ContentValues();
		cv.put("serverIP", serverIP);
		cv.put("appCode", appCode);
		cv.put("userName", userName);
		cv.put("key", key);
		cv.put("value", value);
		db.insert(table, "serverIP", cv);

		db.close();
	}

	/**
	 * 删除已有的数据
	 *
	 * @param key
	 *            属性的key
	 */
	public void delete(String key) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete(table, "serverIP=? AND appCode=? AND userName=? AND key=?",
				new String[] { serverIP, appCode, userName, key });
		db.close();
	}

	/**
	 * 寻找对应的属性值
	 *
	 * @param key
	 *            属性的key
	 * @return 属性值，未找到或出错时为null
	 */
	public String find(String key) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor c = null;
		try {
			c = db.query(table, new String[] { "value" },
					"serverIP=? AND appCode=? AND userName=? AND key=?",
					new String[] { serverIP, appCode, userName, key }, null,
					null, null);
			// Only the first matching row is read; if rows were duplicated outside add, the query
			// does not define which one comes back.
			if (c.moveToNext()) {
				return c.getString(c.getColumnIndex("value"));
			}
		} catch (Exception e) {
			LogConfig.exceptionDebug(TAG, e.toString());
		} finally {
			if (c != null) c.close();
			db.close();
		}
		// Reached both when no row matches and when the query throws, so callers cannot tell these
		// cases apart.
		return null;
	}
	
	/**
	 * 寻找对应的属性值，未找到时写入并返回默认值
	 *
	 * @param key
	 *            属性的key
	 * @param defaultValue
	 *            默认值
	 * @return 属性值，出错时为null
	 */
	public String find(String key,String defaultValue) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor c = null;
		try {
			c = db.query(table, new String[] { "value" },
					"serverIP=? AND appCode=? AND userName=? AND key=?",
					new String[] { serverIP, appCode, userName, key }, null,
					null, null);
			if (c.moveToNext()) {
				return c.getString(c.getColumnIndex("value"));
			}else {
				ContentValues cv = new ContentValues();
				cv.put("serverIP", serverIP);
				cv.put("appCode", appCode);
				cv.put("userName", userName);
				cv.put("key", key);
				cv.put("value", defaultValue);
				// A missing key gets the default stored, so a later call returns that stored value
				// even if it passes a different default.
				db.insert(table, "serverIP", cv);
				
				db.close();
				
				return defaultValue;
			}
		} catch (Exception e) {
			LogConfig.exceptionDebug(TAG, e.toString());
		} finally {
			if (c != null) c.close();
			db.close();
		}
		// Only reached when the query or insert throws; a stored value or the default returns
		// earlier.
		return null;
	}


}
