/*
 * Reads and rewrites the musicSinglist table of the local SQLite database, turning its rows into
 * MusicSingCatContentsBean objects and back. Every method gets a DatabaseManager built from the
 * helper held since construction and opens the database. It then works through a Cursor or
 * execSQL, and in finally closes the cursor and calls the manager's close. Exceptions are printed
 * and swallowed, so callers never see a failure: the lookups return an empty bean or a shorter
 * list, and replaceAll returns normally. The lookups read fifteen columns by name, and replaceAll
 * writes the same fifteen.
 */
package com.drabedex.sleepmusic.proguard;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabedex.sleepmusic.response.MusicSingCatContentsBean;

import java.util.ArrayList;
import java.util.List;

public class SingCatDao {

    /**
     * Set once in the constructor; each method hands it to DatabaseManager.getInstance rather than
     * opening the database through it directly.
     */
    private MusicDatabaseHelper dbHelper = null;

    public SingCatDao(Context context){
        dbHelper = MusicDatabaseHelper.getInstance(context);
    }

    /**
     * 通过sid 查询
     * @param targetSid
     * @return
     */
    public MusicSingCatContentsBean findBySid(String targetSid) {
        // Created before the query and returned even when no row matches or the query fails, so
        // the result is never null; a miss shows only as unset fields.
        MusicSingCatContentsBean mCatResponse = new MusicSingCatContentsBean();

        DatabaseManager databaseManager = DatabaseManager.getInstance(dbHelper);
        SQLiteDatabase db = databaseManager.openReadable();
        Cursor cursor = null;
        try{
            // A null targetSid makes the query throw on its null bind argument, and the catch
            // turns that into the empty bean.
            cursor = db.query("musicSinglist", null, "sid=?", new String[]{targetSid}, null, null, null);
            // Only the first matching row is read; further rows with the same sid are ignored.
            if(cursor != null && cursor.moveToFirst()){
                // All columns are read before any setter runs, so if a column is missing
                // (getColumnIndex gives -1 and getString throws) the bean stays wholly empty
                // rather than half filled.
                String conid = cursor.getString(cursor.getColumnIndex("conid"));
                String catid = cursor.getString(cursor.getColumnIndex("catid"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String intro = cursor.getString(cursor.getColumnIndex("intro"));
                String playurl = cursor.getString(cursor.getColumnIndex("playurl"));
                String sid = cursor.getString(cursor.getColumnIndex("sid"));
                String pic_s = cursor.getString(cursor.getColumnIndex("pic_s"));
                String pic_sh = cursor.getString(cursor.getColumnIndex("pic_sh"));
                String pic_b = cursor.getString(cursor.getColumnIndex("pic_b"));
                String pic_bh = cursor.getString(cursor.getColumnIndex("pic_bh"));
                String playurl_h = cursor.getString(cursor.getColumnIndex("playurl_h"));
                // getInt reads a NULL star as 0.
                int star = cursor.getInt(cursor.getColumnIndex("star"));
                String create_time = cursor.getString(cursor.getColumnIndex("create_time"));
                String update_time = cursor.getString(cursor.getColumnIndex("update_time"));
                String hits = cursor.getString(cursor.getColumnIndex("hits"));
                mCatResponse.setConid(conid);
                mCatResponse.setCatid(catid);
                mCatResponse.setTitle(title);
                mCatResponse.setIntro(intro);
                mCatResponse.setPic_s(pic_s);
                mCatResponse.setPic_sh(pic_sh);
                mCatResponse.setPic_b(pic_b);
                mCatResponse.setPic_bh(pic_bh);
                mCatResponse.setPlayurl(playurl);
                mCatResponse.setPlayurl_h(playurl_h);
                mCatResponse.setStar(star);
                mCatResponse.setCreate_time(create_time);
                mCatResponse.setUpdate_time(update_time);
                mCatResponse.setHits(hits);
                mCatResponse.setSid(sid);
            }
        }catch(Exception ex) {
            ex.printStackTrace();
        } finally {
            // The cursor is closed first, while the database it reads from is still open.
            if (!(cursor == null || cursor.isClosed())) {
                cursor.close();
            }
            // If the open returned null, the query above threw a NullPointerException that was
            // caught, and the manager's close is skipped.
            if(db != null){
                databaseManager.close();
            }
        }

        return mCatResponse;
    }

    /**
     * 先删除所有数据，然后重新添加
     * @param songList
     */
    public void replaceAll(List<MusicSingCatContentsBean> songList) {
        DatabaseManager databaseManager = DatabaseManager.getInstance(dbHelper);
        SQLiteDatabase db = databaseManager.openWritable();
        Cursor cursor = null;
        try{
            // This full-table query only gates the delete: the delete runs whenever a cursor comes
            // back, and the cursor's rows are never read.
            cursor = db.query("musicSinglist", null, null, null, null, null, null);
            if(cursor != null){
                // A null where clause deletes every row, so an empty songList leaves the table
                // empty.
                db.delete("musicSinglist", null, null);
            }
            // The delete and the inserts are not in one transaction, so an exception from an
            // insert, or a null songList, leaves the table cleared and holding only the rows
            // inserted before it.
            for(MusicSingCatContentsBean song : songList){
                // The 15 columns, 15 placeholders and 15 values pair up by position, not by name;
                // star is 10th in each list, so reordering one list without the others stores
                // values in the wrong columns.
                db.execSQL("insert into musicSinglist(conid, title, playurl, sid, catid, intro, pic_s, pic_b, playurl_h, star, pic_sh, pic_bh, create_time, update_time, hits ) " +
                        "values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{song.getConid(), song.getTitle(), song.getPlayurl(), song.getSid(), song.getCatid(), song.getIntro(),
                        song.getPic_s(), song.getPic_b(), song.getPlayurl_h(), song.getStar(), song.getPic_sh(), song.getPic_bh(), song.getCreate_time(),
                        song.getUpdate_time(), song.getHits()});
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

    /**
     * 通过播放地址查询
     * @param url
     * @return
     */
    public MusicSingCatContentsBean findByPlayurl(String url) {
        // Works as findBySid does but matches on playurl: the result is an empty bean, never null,
        // on a miss or an error, and only the first matching row is used.
        MusicSingCatContentsBean mCatResponse = new MusicSingCatContentsBean();

        DatabaseManager databaseManager = DatabaseManager.getInstance(dbHelper);
        SQLiteDatabase db = databaseManager.openReadable();
        Cursor cursor = null;
        try{
            // A null url throws here on its null bind argument and ends in the empty bean.
            cursor = db.query("musicSinglist", null, "playurl=?", new String[]{url}, null, null, null);
            if(cursor != null && cursor.moveToFirst()){
                String conid = cursor.getString(cursor.getColumnIndex("conid"));
                String catid = cursor.getString(cursor.getColumnIndex("catid"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String intro = cursor.getString(cursor.getColumnIndex("intro"));
                String playurl = cursor.getString(cursor.getColumnIndex("playurl"));
                String sid = cursor.getString(cursor.getColumnIndex("sid"));
                String pic_s = cursor.getString(cursor.getColumnIndex("pic_s"));
                String pic_sh = cursor.getString(cursor.getColumnIndex("pic_sh"));
                String pic_b = cursor.getString(cursor.getColumnIndex("pic_b"));
                String pic_bh = cursor.getString(cursor.getColumnIndex("pic_bh"));
                String playurl_h = cursor.getString(cursor.getColumnIndex("playurl_h"));
                int star = cursor.getInt(cursor.getColumnIndex("star"));
                String create_time = cursor.getString(cursor.getColumnIndex("create_time"));
                String update_time = cursor.getString(cursor.getColumnIndex("update_time"));
                String hits = cursor.getString(cursor.getColumnIndex("hits"));
                mCatResponse.setConid(conid);
                mCatResponse.setCatid(catid);
                mCatResponse.setTitle(title);
                mCatResponse.setIntro(intro);
                mCatResponse.setPic_s(pic_s);
                mCatResponse.setPic_sh(pic_sh);
                mCatResponse.setPic_b(pic_b);
                mCatResponse.setPic_bh(pic_bh);
                mCatResponse.setPlayurl(playurl);
                mCatResponse.setPlayurl_h(playurl_h);
                mCatResponse.setStar(star);
                mCatResponse.setCreate_time(create_time);
                mCatResponse.setUpdate_time(update_time);
                mCatResponse.setHits(hits);
                mCatResponse.setSid(sid);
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

        return mCatResponse;
    }

    /**
     * 根据分类查询列表，分类为空时查询全部
     * @return
     */
    public List<MusicSingCatContentsBean> listByCatid(String catid){
        // Filled row by row, so on an exception partway the rows already added are kept and a
        // failure shows only as a shorter or empty list.
        List<MusicSingCatContentsBean> mCatResponses = new ArrayList<>();

        DatabaseManager databaseManager = DatabaseManager.getInstance(dbHelper);
        SQLiteDatabase db = databaseManager.openReadable();
        Cursor cursor = null;
        try{
            // catid must not be null: equals would throw, and the catch returns the empty list.
            if(catid.equals("")){
                // With an empty catid every row comes back with no ORDER BY, so the order is
                // whatever SQLite gives; the filtered branch sorts by star, highest first, so
                // stars 1, 5, 3 come back as 5, 3, 1.
                cursor = db.query("musicSinglist", null, null, null, null, null, null);
            }else{
                cursor = db.query("musicSinglist", null, "catid=?", new String[]{catid}, null, null, "star desc");
            }

            if(cursor != null){
                // moveToNext starts from before the first row, so the first call lands on row one
                // and an empty result skips the loop.
                while(cursor.moveToNext()){
                    MusicSingCatContentsBean mCatResponse = new MusicSingCatContentsBean();
                    String conid = cursor.getString(cursor.getColumnIndex("conid"));
                    // Named catid1 because catid is already the parameter.
                    String catid1 = cursor.getString(cursor.getColumnIndex("catid"));
                    String title = cursor.getString(cursor.getColumnIndex("title"));
                    String intro = cursor.getString(cursor.getColumnIndex("intro"));
                    String playurl = cursor.getString(cursor.getColumnIndex("playurl"));
                    String sid = cursor.getString(cursor.getColumnIndex("sid"));
                    String pic_s = cursor.getString(cursor.getColumnIndex("pic_s"));
                    String pic_sh = cursor.getString(cursor.getColumnIndex("pic_sh"));
                    String pic_b = cursor.getString(cursor.getColumnIndex("pic_b"));
                    String pic_bh = cursor.getString(cursor.getColumnIndex("pic_bh"));
                    String playurl_h = cursor.getString(cursor.getColumnIndex("playurl_h"));
                    int star = cursor.getInt(cursor.getColumnIndex("star"));
                    String create_time = cursor.getString(cursor.getColumnIndex("create_time"));
                    String update_time = cursor.getString(cursor.getColumnIndex("update_time"));
                    String hits = cursor.getString(cursor.getColumnIndex("hits"));
                    mCatResponse.setConid(conid);
                    mCatResponse.setCatid(catid1);
                    mCatResponse.setTitle(title);
                    mCatResponse.setIntro(intro);
                    mCatResponse.setPic_s(pic_s);
                    mCatResponse.setPic_sh(pic_sh);
                    mCatResponse.setPic_b(pic_b);
                    mCatResponse.setPic_bh(pic_bh);
                    mCatResponse.setPlayurl(playurl);
                    mCatResponse.setPlayurl_h(playurl_h);
                    mCatResponse.setStar(star);
                    mCatResponse.setCreate_time(create_time);
                    mCatResponse.setUpdate_time(update_time);
                    mCatResponse.setHits(hits);
                    mCatResponse.setSid(sid);

                    mCatResponses.add(mCatResponse);
                }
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

        return mCatResponses;
    }

}
