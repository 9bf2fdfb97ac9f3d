/*
 * Stores one download record per unit in a SQLite table keyed by unit ID, through an inline
 * SQLiteOpenHelper that creates the table on first use. Reads map a row's three columns onto a
 * UnitInfo in column order, and writes build the same three columns from a UnitInfo. Callers pick
 * insert or update themselves: AddUnitInfo with an ID already stored writes no row, because ID is
 * the primary key and insert reports the conflict as -1. updateUnitInfo with an unknown ID changes
 * nothing.
 */
package com.zalrino.lisspeaking.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalrino.lisspeaking.data.UnitInfo;

/**
 * 单元资源包下载记录的数据库操作：keeps one UnitInfo per unit ID in SQLite, so the zip's path and
 * MD5 are still known when a download finishes after the app was restarted.
 */
public class UnitInfoDataProcess {
	private static final String DB_NAME = "unitinfo.db";
	private static final String TABLE = "UnitInfo";
	private SQLiteOpenHelper helper;

	public UnitInfoDataProcess(Context context) {
		// Version 1. The database is opened or created on the first getReadableDatabase or
		// getWritableDatabase call, which is when onCreate runs.
		helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (ID TEXT PRIMARY KEY, Filename TEXT, Md5 TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/** 根据单元ID获取下载记录，没有时返回null */
	public UnitInfo getUnitInfoById(String id) {
		// The projection order fixes the column indexes 0, 1 and 2 read below.
		Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[] { "ID", "Filename", "Md5" },
				"ID = ?", new String[] { id }, null, null, null);
		try {
			// An unknown ID yields an empty cursor, so null is returned; the finally block still
			// closes the cursor.
			if (!cursor.moveToFirst()) {
				return null;
			}
			UnitInfo info = new UnitInfo();
			info.setID(cursor.getString(0));
			info.setFilename(cursor.getString(1));
			info.setMd5(cursor.getString(2));
			return info;
		} finally {
			cursor.close();
		}
	}

	/** 添加下载记录 */
	public void AddUnitInfo(UnitInfo info) {
		helper.getWritableDatabase().insert(TABLE, null, toValues(info));
	}

	/** 更新下载记录 */
	public void updateUnitInfo(UnitInfo info) {
		// Matches on the record's own ID, so the ID column is rewritten with the same value; no
		// row changes when that ID is not stored yet.
		helper.getWritableDatabase().update(TABLE, toValues(info), "ID = ?", new String[] { info.getID() });
	}

	private ContentValues toValues(UnitInfo info) {
		ContentValues values = new ContentValues();
		values.put("ID", info.getID());
		values.put("Filename", info.getFilename());
		values.put("Md5", info.getMd5());
		return values;
	}
}
