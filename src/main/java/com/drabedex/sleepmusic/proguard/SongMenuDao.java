/*
 * Keeps the musicSonglist table as the local copy of a list of MusicSongMenu entries, with one
 * method that reads every row and one that overwrites the table. Both open the database through
 * DatabaseManager with the helper held since construction. Both print and swallow any exception,
 * then in finally close the cursor and call the manager's close.
 */
package com.drabedex.sleepmusic.proguard;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabedex.sleepmusic.response.MusicSongMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 歌曲菜单
 */
public class SongMenuDao {

    private MusicDatabaseHelper dbHelper = null;

    public SongMenuDao(Context context){
        dbHelper = MusicDatabaseHelper.getInstance(context);
    }

    /**
     * 获取所有，按 orders 降序
     * @return
     */
    public List<MusicSongMenu> listAll(){
        // Returned even on failure, so an error shows only as a list holding the rows read before
        // it.
        List<MusicSongMenu> menuList = new ArrayList<MusicSongMenu>();
        DatabaseManager databaseManager = DatabaseManager.getInstance(dbHelper);
        SQLiteDatabase db = databaseManager.openReadable();
        Cursor cursor = null;
        try{
            // Sorted by orders descending, so an entry with orders 9 comes before one with 2;
            // equal orders have no set order.
            cursor = db.query("musicSonglist", null, null, null, null, null, "orders desc");
            if(cursor != null){
                while(cursor.moveToNext()){
                    MusicSongMenu menu = new MusicSongMenu();
                    String parentid = cursor.getString(cursor.getColumnIndex("parentid"));
                    String catid = cursor.getString(cursor.getColumnIndex("catid"));
                    String catname = cursor.getString(cursor.getColumnIndex("catname"));
                    String introduction = cursor.getString(cursor.getColumnIndex("introduction"));
                    String ads = cursor.getString(cursor.getColumnIndex("ads"));
                    String catpic = cursor.getString(cursor.getColumnIndex("catpic"));
                    // getInt gives 0 for a NULL orders value.
                    int orders = cursor.getInt(cursor.getColumnIndex("orders"));
                    menu.setParentid(parentid);
                    menu.setCatid(catid);
                    menu.setCatname(catname);
                    menu.setIntroduction(introduction);
                    menu.setAds(ads);
                    menu.setCatpic(catpic);
                    menu.setOrders(orders);
                    menuList.add(menu);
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

        return menuList;
    }

    /**
     * 先删除所有，然后重新添加
     * @param menuList
     */
    public void replaceAll(List<MusicSongMenu> menuList) {
        DatabaseManager databaseManager = DatabaseManager.getInstance(dbHelper);
        SQLiteDatabase db = databaseManager.openWritable();
        Cursor cursor = null;
        try{
            // The cursor is only checked for non-null to gate the delete; its rows are never read.
            cursor = db.query("musicSonglist", null, null, null, null, null, null);
            if(cursor != null){
                db.delete("musicSonglist", null, null);
            }
            // No transaction wraps the delete and the inserts, so a failure partway, or a null
            // menuList, leaves the table with only the rows written before it; the seven values
            // must stay in the column list's order.
            for(MusicSongMenu menu : menuList){
                db.execSQL("insert into musicSonglist(parentid, catid, catname, introduction, ads, catpic, orders) " +
                        "values(?, ?, ?, ?, ?, ?, ?)", new Object[]{menu.getParentid(), menu.getCatid(), menu.getCatname(), menu.getIntroduction(), menu.getAds(), menu.getCatpic(),
                        menu.getOrders()});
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
