/*
 * Callback that takes over schema migration when the database version changes.
 */
package com.drabedex.sleepmusic.proguard;

import android.database.sqlite.SQLiteDatabase;

public interface DbUpgradeListener {
	void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
