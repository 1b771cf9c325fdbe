/*
 * Opens the GSPDB.db SQLite file at schema version 2 and defines the GSPConfig table that DbDao
 * reads and writes. onCreate makes the table on a fresh install, while onUpgrade rebuilds it with
 * wider declared columns and copies every row across.
 */
package com.caldanor.gsp.imp.framework.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {
    private final static String NAME = "GSPDB.db";
    private static int VERSION = 2;

    public DbHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "create table GSPConfig(serverIP varchar(20), appCode varchar(20), userName varchar(20), key varchar(30), value varchar(100))";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // The same rename, recreate, copy and drop runs for any oldVersion, since the version
        // numbers are not checked.
        String sql = "alter table GSPConfig rename to temp";
        db.execSQL(sql);
        sql = "create table GSPConfig(serverIP varchar(50), appCode varchar(50), userName varchar(50), key varchar(50), value varchar(100))";
        db.execSQL(sql);
        sql = "INSERT INTO GSPConfig SELECT serverIP,appCode, userName,key,value FROM temp";
        db.execSQL(sql);
        sql = "DROP TABLE temp";
        db.execSQL(sql);

    }

}
