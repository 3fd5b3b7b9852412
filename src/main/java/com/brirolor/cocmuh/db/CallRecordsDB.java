/*
 * Keeps a SQLite table of door-station calls, one row per call. The column constants name the
 * schema for both table creation and insert. A new column therefore needs a constant, a clause in
 * onCreate, a put in insert and a higher version. insert copies a CallRecord into a row and opens
 * and closes the database around each write.
 */
package com.brirolor.cocmuh.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brirolor.cocmuh.model.CallRecord;

/**
 * The call records database (callrecords.db): the call screens write one record per call.
 */
public class CallRecordsDB extends SQLiteOpenHelper {

	private static final String DB_NAME = "callrecords.db";
	/**
	 * Raising this number makes existing installs run onUpgrade, which drops the table and every
	 * stored record before recreating it.
	 */
	private static final int DB_VERSION = 1;

	public static final String TABLE_NAME = "callrecords";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_ACCOUNT = "account";
	public static final String COLUMN_CLIENT = "client";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_TIME = "time";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_STATUS = "status";
	public static final String COLUMN_DURATION = "duration";
	public static final String COLUMN_UNLOCK = "unlock";

	public CallRecordsDB(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
				+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COLUMN_ACCOUNT + " TEXT, "
				+ COLUMN_CLIENT + " TEXT, "
				+ COLUMN_NAME + " TEXT, "
				+ COLUMN_TIME + " TEXT, "
				+ COLUMN_TYPE + " TEXT, "
				+ COLUMN_STATUS + " TEXT, "
				+ COLUMN_DURATION + " INTEGER, "
				+ COLUMN_UNLOCK + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	/**
	 * Writes one call record.
	 * @return the new row id, or -1 on failure
	 */
	public long insert(CallRecord record) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_ACCOUNT, record.getAccount());
		values.put(COLUMN_CLIENT, record.getClient());
		values.put(COLUMN_NAME, record.getCallName());
		values.put(COLUMN_TIME, record.getCallTime());
		values.put(COLUMN_TYPE, record.getType());
		values.put(COLUMN_STATUS, record.getStatus());
		values.put(COLUMN_DURATION, record.getCallDuration());
		values.put(COLUMN_UNLOCK, record.getUnlock());
		SQLiteDatabase db = getWritableDatabase();
		try {
			return db.insert(TABLE_NAME, null, values);
		} finally {
			// Because the database is closed after each insert, every call reopens it; the finally
			// closes it even when insert throws.
			db.close();
		}
	}
}
