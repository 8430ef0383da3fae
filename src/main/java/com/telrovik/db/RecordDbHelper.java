/*
 * Defines and creates the SQLite schema behind the recording provider. tb_record_task holds one
 * recording session's settings and lifecycle state, and tb_config holds audio configuration
 * columns. The framework calls onCreate once, when the database file is first opened, and it
 * creates both tables; because of the if-not-exists clauses, rerunning those statements leaves
 * existing tables untouched.
 */
package com.telrovik.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 
 * 录音数据库
 * 
 */
public final class RecordDbHelper extends SQLiteOpenHelper {
	/** 录音任务表 tb_record_task */
	public static final String TB_NAME = "tb_record_task";
	/**
	 * Schema version passed to SQLiteOpenHelper; raising it makes the framework call onUpgrade on
	 * databases created at an older version.
	 */
	private static final int DATABASE_VERSION = 1;
	/** 录音配置表 tb_config */
	public static final String TB_CONFIG = "tb_config";
	/**
	 * total and maxSize are text columns, so RecordService parses them back with Long.valueOf when
	 * it restores a session.
	 */
	private final String TB_CREATE = "create table if not exists "
			+ TB_NAME + "(" 
			+ "audioname text," + "audioType text,"
			+ "audiopath text," + "channelCount integer,"
			+ "frequence integer," + "record_bit integer,"
			+ "total text," + "maxSize text," 
			+ "amplitude integer," + "isMTP integer,"
			+ "isNotify integer," + "wakescreen integer," 
			+ "state integer" + ")";
	private final String TB_CONFIG_CREATE = "create table if not exists "
			+ TB_CONFIG + "(" 
			+ "audioName text," + "audioType text,"
			+ "frequence integer," + "channelConfig integer," 
			+ "EncodingPcm16 integer," + "audioEncoding integer,"
			+ "record_bit integer," + "wake_lock_record integer,"
			+ "isCheckRecord integer," + "isNotify integer," 
			+ "isMTP integer" + ")";

	public RecordDbHelper(Context context, String name) {
		super(context, name, null, DATABASE_VERSION);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		db.execSQL(TB_CREATE);
		db.execSQL(TB_CONFIG_CREATE);
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
