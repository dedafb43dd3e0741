/*
 * Owns the sleepmusic.db schema: onCreate builds five tables, one named after the ThreadInfo class
 * and four for versions, downloaded files, single songs and song menus. A version change goes to a
 * registered DbUpgradeListener if there is one; otherwise every table is dropped and rebuilt
 * empty. One helper instance is kept per process, and MusicFileDao hands it to DatabaseManager.
 */
package com.drabedex.sleepmusic.proguard;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drabedex.sleepmusic.domain.ThreadInfo;

public class MusicDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade the next time an older database
	 * file is opened.
	 */
	private final static int VERSION = 1;
	private static MusicDatabaseHelper instance;
	/**
	 * The table name is the simple name of ThreadInfo, taken when this class loads.
	 */
	public static final String TABLE_NAME = ThreadInfo.class.getSimpleName();
	public static final String CREATE_TABLE_SQL = "create table if not exists "
			+ TABLE_NAME
			+ "(_id integer primary key autoincrement, id integer, tag text, uri text, start long, end long, finished long)";
	private static final String DROP_TABLE_SQL = "drop table if exists "
			+ TABLE_NAME;

	private DbUpgradeListener upgradeListener;

	private MusicDatabaseHelper(Context context) {
		super(context, "sleepmusic.db", null, VERSION);
	}

	/**
	 * The Context passed on the first call builds the helper; Contexts passed later are ignored.
	 */
	public static MusicDatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new MusicDatabaseHelper(context);
		}
		return instance;
	}

	/**
	 * Called by onUpgrade before onCreate rebuilds the schema. Each table is dropped while the
	 * cursor over sqlite_master is still being read.
	 */
	public void dropAllTables(SQLiteDatabase db) {
		// Be sure to not include the sqlite system table
		Cursor c = db
				.rawQuery(
						"SELECT name FROM sqlite_master WHERE type ='table' AND name != 'sqlite_sequence'",
						null);

		if (c != null) {
			while (c.moveToNext()) {
				String tableName = c.getString(0);
				db.execSQL("DROP TABLE " + tableName);
			}
		}
		if (c != null)
			c.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		System.out.println("==================SQLiteDatabase==Create==");
		// Every statement uses "if not exists", so running onCreate again after dropAllTables
		// recreates all tables, and any table still present is left as it is.
		db.execSQL(CREATE_TABLE_SQL);///数据缓存

		db.execSQL("create table if not exists musicversion(_id integer primary key autoincrement, catid text, parentid text, catname text, introduction text, catpic text, android_version text, android_downurl text, ios_version text, ios_downurl text, pc_version text, pc_downurl text, isapp text, islast text, listorder text, softname text, notes text, ads text, ads_interval text, ads_baidu  text, ads_baidux  text, ads_qq text, ads_1 text, ads_2 text, ads_3 text, ads_note text, ads_kaiping text, ads_kaiping_link text, ads_ver text, list_ver text)");///版本列表

		// MusicFileDao matches rows in this table by url. updateTime is declared text, so numbers
		// bound to it are stored in their text form.
		db.execSQL("create table if not exists musicFilemodel(_id integer primary key autoincrement, fileid integer, url text, localname text, name text, img text, catName text, conid integer, catid integer,progress integer,isPaused integer,isWait integer,updateTime text,status integer,downloadPerSize text,states integer,song_type integer,sid text,count_time text)");///下载文件列表

		db.execSQL("create table if not exists musicSinglist(_id integer primary key autoincrement, conid text, title text, playurl text, sid text,  catid text, intro text, pic_s text, pic_b text, playurl_h text, star integer, pic_sh text, pic_bh text, create_time text, update_time text, hits text)");///单曲列表

		db.execSQL("create table if not exists musicSonglist(_id integer primary key autoincrement, parentid text, catid text, catname text,introduction text,  ads text, catpic text, orders integer)");///歌单列表
	}

	/**
	 * A registered listener takes over migration on a version change. Without one, every table and
	 * its data is dropped and the tables are created again, empty.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (upgradeListener != null) {
			upgradeListener.onUpgrade(db, oldVersion, newVersion);
		} else {
			dropAllTables(db);
			onCreate(db);
		}
	}
}
