/*
 * Stores per-category version records in the musicversion table and reads back their list_ver
 * value. getListVer looks up a category's list_ver. saveVersion writes a MusicVerResponse,
 * inserting a full 29-column row the first time a catid is seen and afterwards changing only
 * list_ver. Both go through DatabaseManager with the helper held since construction and print and
 * swallow exceptions. Both then release the cursor and the manager in finally.
 */
package com.drabedex.sleepmusic.proguard;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabedex.sleepmusic.response.MusicVerResponse;

/**
 * 版本信息
 */
public class VersionDao {
    private MusicDatabaseHelper dbHelper = null;

    public VersionDao(Context context){
        dbHelper = MusicDatabaseHelper.getInstance(context);
    }

    /**
     * 通过分类id查询版本
     * @param catId
     * @return list_ver，查不到或出错时为空字符串
     */
    public String getListVer(String catId) {
        String list_ver = "";
        DatabaseManager databaseManager = DatabaseManager.getInstance(dbHelper);
        // Opened writable, although this method only reads.
        SQLiteDatabase db = databaseManager.openWritable();
        Cursor cursor = null;
        try{
            cursor = db.query("musicversion", null, "catid=?", new String[]{catId}, null, null, null);
            // The last, newest row with this catid is used.
            if(cursor != null && cursor.moveToLast()){
                // A row whose list_ver is NULL gives null here, so the result can be null as well
                // as empty.
                list_ver = cursor.getString(cursor.getColumnIndex("list_ver"));
            }
        }catch(Exception ex) {
            ex.printStackTrace();
        } finally {
            if (!(cursor == null || cursor.isClosed())) {
                cursor.close();
            }
            if(db != null){
                databaseManager.close();
            }
        }

        return list_ver;
    }

    /**
     * 该分类已有记录时执行更新语句，否则插入新记录
     * @param musicVer
     */
    public void saveVersion(MusicVerResponse musicVer) {
        DatabaseManager databaseManager = DatabaseManager.getInstance(dbHelper);
        SQLiteDatabase db = databaseManager.openWritable();
        // Runs before the try block, so a null musicVer throws to the caller instead of being
        // caught.
        String list_ver = musicVer.getList_ver();
        Cursor cursor = null;
        try{
            // The lookup is by catid: a category's row is updated in place. A null catid makes the
            // query throw; this is caught, so nothing is saved.
            cursor = db.query("musicversion", null, "catid=?", new String[]{musicVer.getCatid()}, null, null, null);
            if(cursor != null && cursor.moveToFirst()){
                // Only list_ver changes: the other 28 columns keep the values from the first
                // insert for this catid, and every row sharing the catid is updated.
                db.execSQL("update musicversion set list_ver = ? where catid = ?", new Object[]{list_ver, musicVer.getCatid()});
            } else {
                // The statement has 29 columns, 29 placeholders (7, 8, 7 and 7 per line) and 29
                // values, paired by position, so all three lists must change together.
                db.execSQL("insert into musicversion(catid, parentid, catname, introduction, catpic, android_version, android_downurl, " +
                        "ios_version, ios_downurl, pc_version, pc_downurl, isapp, islast, listorder, softname, " +
                        "notes, ads, ads_interval, ads_baidu, ads_baidux, ads_qq, ads_1, ads_2, " +
                        "ads_3, ads_note, ads_kaiping, ads_kaiping_link, ads_ver, list_ver) " +
                        "values(?, ?, ?, ?, ?, ?, ?, " +
                        "?, ?, ?, ?, ?, ?, ?, ?, " +
                        "?, ?, ?, ?, ?, ?, ?, " +
                        "?, ?, ?, ?, ?, ?, ?)"
                        , new Object[]{musicVer.getCatid(), musicVer.getParentid(), musicVer.getCatname(), musicVer.getIntroduction(), musicVer.getCatpic(),
                        musicVer.getAndroid_version(), musicVer.getAndroid_downurl(), musicVer.getIos_version(), musicVer.getIos_downurl(), musicVer.getPc_version(),
                        musicVer.getPc_downurl(), musicVer.getIsapp(), musicVer.getIslast(), musicVer.getListorder(), musicVer.getSoftname(),
                        musicVer.getNotes(), musicVer.getAds(), musicVer.getAds_interval(), musicVer.getAds_baidu(), musicVer.getAds_baidux(),
                        musicVer.getAds_qq(), musicVer.getAds_1(), musicVer.getAds_2(), musicVer.getAds_3(), musicVer.getAds_note(),
                        musicVer.getAds_kaiping(), musicVer.getAds_kaiping_link(), musicVer.getAds_ver(), musicVer.getList_ver()});
            }
        }catch(Exception ex) {
            ex.printStackTrace();
        } finally {
            if (!(cursor == null || cursor.isClosed())) {
                cursor.close();
            }
            if(db != null){
                databaseManager.close();
            }
        }
    }

}
