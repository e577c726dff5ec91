/*
 * SQLite helper for the plugin download table, keyed by ad type so each type has at most one row;
 * the table is created on first open at schema version 1.
 */
package com.tencent.exmobwin.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 下载记录表，每个广告类型一行
 */
public class DownloadDbHelper extends SQLiteOpenHelper
{
    public static final String DATABASE_NAME = "exmobwin_download.db";
    public static final String TABLE_NAME = "download";
    /**
     * "if not exists" makes the statement harmless to run against a database that already has the
     * table.
     */
    public static final String CREATE_TABLE_SQL = "create table if not exists " + TABLE_NAME
        + "(_adtype integer primary key, _name text, _url text, _md5 text, _len integer, _storepath text,"
        + " _version text, _offset integer, _pluginStatus integer, _modifytime text)";
    private static final int DATABASE_VERSION = 1;

    public DownloadDbHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL(CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
}
