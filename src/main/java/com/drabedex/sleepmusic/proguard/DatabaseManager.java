/*
 * Shares one SQLiteDatabase handle among callers by counting references. Each openWritable or
 * openReadable must be paired with one close, and the database closes only when the count returns
 * to zero. The open call that raises the count from zero decides whether the handle is writable
 * (with synchronous writes turned off) or readable, and later opens reuse that same handle.
 */
package com.drabedex.sleepmusic.proguard;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseManager {
	private static DatabaseManager instance;
	private static SQLiteOpenHelper helper;

	private SQLiteDatabase database;

	private AtomicInteger refCount = new AtomicInteger();

	/**
	 * The helper from the first call is stored; helpers passed on later calls are ignored.
	 */
	synchronized static public void init(SQLiteOpenHelper helper) {
		if (instance == null) {
			instance = new DatabaseManager();
			DatabaseManager.helper = helper;
		}
	}

	public static synchronized DatabaseManager getInstance(
			SQLiteOpenHelper helper) {
		if (instance == null) {
			init(helper);
		}
		return instance;
	}

	public synchronized SQLiteDatabase openWritable() {
		if (refCount.incrementAndGet() == 1) {
			database = helper.getWritableDatabase();
			database.execSQL("PRAGMA synchronous = OFF;");
		}
		return database;
	}

	public synchronized SQLiteDatabase openReadable() {
		if (refCount.incrementAndGet() == 1) {
			database = helper.getReadableDatabase();
		}
		return database;
	}

	public synchronized void close() {
		if (refCount.decrementAndGet() == 0) {
			database.close();
		}
	}

}
