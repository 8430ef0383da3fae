/*
 * Exposes the recording database through three content URIs under one authority, which the static
 * UriMatcher maps to codes 1 (state), 2 (update) and 3 (config). Inserts and updates go to
 * tb_record_task and notify observers of the URI the caller used, so a TaskObserver registered on
 * that URI hears of each write. Queries return whole tables without filtering: tb_config for the
 * config URI and tb_record_task for anything else.
 */
package com.telrovik.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * 
 * 本类主要负责对表tb_record_task进行读写
 * 
 */
public class RecordProvider extends ContentProvider {
	private RecordDbHelper dbHelper;
	private Context context;
	/** 录音、暂停、停止的状态记录 */
	public static final Uri stateUri = Uri.parse("content://com.telrovik.main.provider/state");
	/** 数据更新记录 */
	public static final Uri updateUri = Uri.parse("content://com.telrovik.main.provider/update");
	/** 音频配置信息 */
	public static final Uri configUri = Uri.parse("content://com.telrovik.main.provider/config");

	/**
	 * Each constant equals its index in stateValues, so stateValues[RECORD] is just 1; these are
	 * the values written to the state column.
	 */
	public static final int PLAY = 0; // 启动播放
	public static final int RECORD = 1; // 启动录音
	public static final int PAUSE = 2; // 暂停录音
	public static final int RESUME = 3; // 回复录音
	public static final int STOP = 4; // 停止录音
	public static final int STOP_PLAYER = 5; // 停止播放
	public static final int PAUSE_PLAYER = 6; // 暂停播放

	/** 录音任务的生命周期定义 */
	public static final int[] stateValues = { PLAY, RECORD, PAUSE, RESUME, STOP, STOP_PLAYER, PAUSE_PLAYER };

	private static UriMatcher matcher = new UriMatcher(
			UriMatcher.NO_MATCH);

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
    	// Removes every row of tb_record_task whatever the URI, selection or arguments, and
    	// returns the number of rows deleted.
    	return dbHelper.getWritableDatabase().delete(RecordDbHelper.TB_NAME, null, null);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Uri newUri = null;
        // Only the update URI inserts; the state URI and unmatched URIs return null.
        switch(matcher.match(uri)){
          case 1: break;
          case 2: {
              long id = db.insert(RecordDbHelper.TB_NAME, null, values);
              if(id > 0){
            	  newUri = ContentUris.withAppendedId(stateUri, id);
            	  getContext().getContentResolver().notifyChange(uri, null);
              }
              break;
          }
        }		
        return newUri;
	}
	
	@Override
	public boolean onCreate() {
		if (context == null)
			context = getContext();
		// No database file is opened here; SQLiteOpenHelper opens or creates db_record on the
		// first getReadableDatabase or getWritableDatabase call.
		dbHelper = new RecordDbHelper(getContext(), "db_record");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor;
        // Projection, selection and sort order are ignored, and an unmatched URI falls through to
        // the task table.
        switch(matcher.match(uri)){
          case 3: 
        	  cursor = db.query(RecordDbHelper.TB_CONFIG, null, null, null, null, null, null);
              break;
          default:
              cursor = db.query(RecordDbHelper.TB_NAME, null, null, null, null, null, null);
        }		
        return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = 0;
        switch(matcher.match(uri)){
          case 1:
        	  // The state and update URIs both rewrite every row of tb_record_task and then notify
        	  // observers of the URI passed in; the config URI changes nothing and returns 0.
        	  count = db.update(RecordDbHelper.TB_NAME, values, null, null);
        	  getContext().getContentResolver().notifyChange(uri, null);
              break;
          case 2:
        	  count = db.update(RecordDbHelper.TB_NAME, values, null, null);
        	  getContext().getContentResolver().notifyChange(uri, null);
              break;
          case 3: break;
        }
        return count;
	}

	static {
		matcher.addURI("com.telrovik.main.provider", "state", 1);
		matcher.addURI("com.telrovik.main.provider", "update", 2);
		matcher.addURI("com.telrovik.main.provider", "config", 3);
	}
}
