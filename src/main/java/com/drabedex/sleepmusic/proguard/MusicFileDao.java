/*
 * Reads and writes download records in the musicFilemodel table, matched by url in most methods.
 * Every method takes a reference from the shared DatabaseManager and runs one query or statement.
 * In finally it then closes its cursor and releases the reference, so opens and closes stay
 * balanced. Errors are printed and swallowed: a query returns what it collected before the
 * failure, and an update simply does nothing. Progress and wait-state writes touch only rows with
 * states = 0, while count time, touch and delete ignore states.
 */
package com.drabedex.sleepmusic.proguard;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabedex.sleepmusic.domain.MusicFileModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 描述：下载文件列表
 */
public class MusicFileDao {
	/**
	 * Process-wide helper. Passing it to DatabaseManager.getInstance matters only on the first
	 * call ever, when the manager stores it.
	 */
	private MusicDatabaseHelper dbHelper = null;

	public MusicFileDao(Context context) {
		dbHelper = MusicDatabaseHelper.getInstance(context);
	}

	/**
	 * Returns at most one model, because only the first matching row is read. An empty list means
	 * no row has this sid or the query failed. The model's sid is copied from the argument, not
	 * from the column.
	 */
	public List<MusicFileModel> queryBySid(String xmSid) {
		DatabaseManager dbManager = DatabaseManager.getInstance(dbHelper);
		List<MusicFileModel> list = new ArrayList<>();
		SQLiteDatabase db;
		db = dbManager.openReadable();
		Cursor c = null;
		try {
			c = db.query("musicFilemodel", null,
					"sid=?", new String[]{xmSid}, null, null, null);

			if (c != null && c.moveToFirst()) {
				MusicFileModel model = new MusicFileModel();

				int catId= c.getInt(c
						.getColumnIndex("catid"));
				String catName= c.getString(c
						.getColumnIndex("catName"));
				int songType= c.getInt(c
						.getColumnIndex("song_type"));
				int conid= c.getInt(c
						.getColumnIndex("conid"));

				int fileId= c.getInt(c
						.getColumnIndex("fileid"));
				String imgUrl= c.getString(c.getColumnIndex("img"));
				int isPaused = c.getInt(c.getColumnIndex("isPaused"));
				int isWait= c.getInt(c.getColumnIndex("isWait"));
				String name= c.getString(c.getColumnIndex("name"));
				String localName= c.getString(c.getColumnIndex("localname"));
				int progress= c.getInt(c.getColumnIndex("progress"));
				String time= c.getString(c.getColumnIndex("updateTime"));
				String count_time= c.getString(c.getColumnIndex("count_time"));
				String url= c.getString(c.getColumnIndex("url"));
				int status= c.getInt(c.getColumnIndex("status"));
				int states= c.getInt(c.getColumnIndex("states"));
				String downloadPerSize= c.getString(c
						.getColumnIndex("downloadPerSize"));

				model.setStates(states);
				model.setCatid(catId);
				model.setCatName(catName);
				model.setConid(conid);
				model.setFileid(fileId);
				model.setImg(imgUrl);
				model.setIsPaused(isPaused);
				model.setIsWait(isWait);
				model.setLocalname(localName);
				model.setName(name);
				model.setProgress(progress);
				model.setUpdateTime(time);
				model.setUrl(url);
				model.setStatus(status);
				model.setDownloadPerSize(downloadPerSize);
				model.setSid(xmSid);
				model.setSong_type(songType);
				model.setCount_time(count_time);

				list.add(model);

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null && !c.isClosed())
				c.close();
			// Releases the reference taken by openReadable. Without it the count would stay above
			// zero and the shared handle would never close.
			if (db != null)
				dbManager.close();
		}
		return list;
	}

	/**
	 * where is raw SQL text and order is a raw order-by clause, both pasted in as they are.
	 * Example: where "catid=3" and order "_id desc" give "select * from musicFilemodel where
	 * catid=3 order by _id desc ". An empty where drops the where clause; a null where throws
	 * NullPointerException at the equals call.
	 */
	public List<MusicFileModel> queryWithWhere(String where, String order) {
		DatabaseManager dbManager = DatabaseManager.getInstance(dbHelper);
		List<MusicFileModel> list = new ArrayList<>();
		SQLiteDatabase db;
		db = dbManager.openReadable();
		where = where.equals("")?"":" where "+where;
		Cursor c = null;
		try {
			c = db.rawQuery("select * from musicFilemodel"+where+" order by "+ order+" ",null);
			while (c.moveToNext()) {
				MusicFileModel model = new MusicFileModel();
				// Unlike queryAllOrdered, this loop does not read states and song_type, so those
				// fields keep whatever a new MusicFileModel holds.
				int catId= c.getInt(c
						.getColumnIndex("catid"));
				String catName= c.getString(c
						.getColumnIndex("catName"));
				int conid= c.getInt(c
						.getColumnIndex("conid"));
				int fileId= c.getInt(c
						.getColumnIndex("fileid"));
				String xmSid= c.getString(c
						.getColumnIndex("sid"));
				String imgUrl= c.getString(c.getColumnIndex("img"));
				int isPaused = c.getInt(c.getColumnIndex("isPaused"));
				int isWait= c.getInt(c.getColumnIndex("isWait"));
				String name= c.getString(c.getColumnIndex("name"));
				String localName= c.getString(c.getColumnIndex("localname"));
				int progress= c.getInt(c.getColumnIndex("progress"));
				String time= c.getString(c.getColumnIndex("updateTime"));
				String count_time= c.getString(c.getColumnIndex("count_time"));
				String url= c.getString(c.getColumnIndex("url"));
				int status= c.getInt(c.getColumnIndex("status"));
				String downloadPerSize= c.getString(c
						.getColumnIndex("downloadPerSize"));

				model.setCatid(catId);
				model.setCatName(catName);
				model.setConid(conid);
				model.setFileid(fileId);
				model.setImg(imgUrl);
				model.setSid(xmSid);
				model.setIsPaused(isPaused);
				model.setIsWait(isWait);
				model.setLocalname(localName);
				model.setName(name);
				model.setProgress(progress);
				model.setUpdateTime(time);
				model.setCount_time(count_time);
				model.setUrl(url);
				model.setStatus(status);
				model.setDownloadPerSize(downloadPerSize);

				list.add(model);

			}

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (c != null && !c.isClosed())
				c.close();
			if (db != null)
				dbManager.close();
		}
		return list;
	}

	/**
	 * Inserts only if no row already has this url; an existing row is left untouched, so this
	 * never updates. updateTime is bound as the current epoch milliseconds.
	 */
	public void insert(MusicFileModel fileModel) {
		DatabaseManager dbManager = DatabaseManager.getInstance(dbHelper);
		SQLiteDatabase db;
		db = dbManager.openWritable();
		Cursor c = null;
		String oldUrl = null;
		String nowUrl = fileModel.getUrl();
		try {
			c = db.query("musicFilemodel", null, "url=?",
					new String[] { nowUrl }, null, null, null);
			// An empty oldUrl stands for "no row found" and leads to the insert below.
			if (c != null && c.moveToFirst()) {
				oldUrl = c.getString(c.getColumnIndex("url"));
			} else {
				oldUrl = "";
			}

			if (oldUrl.equals("") || oldUrl == null) {
				db.execSQL(
						"insert into musicFilemodel(fileid, url, localname, name, img, catName, conid, catid,progress,isPaused,isWait,updateTime,status,downloadPerSize,states,song_type,sid,count_time) values(?, ?, ?, ?, ?, ?, ?, ?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] { fileModel.getFileid(),
								nowUrl,
								fileModel.getLocalname(),
								fileModel.getName(),
								fileModel.getImg(),
								fileModel.getCatName(),
								fileModel.getConid(),
								fileModel.getCatid(),
								fileModel.getProgress(),
								fileModel.getIsPaused(),
								fileModel.getIsWait(),
								new Date().getTime(),
								fileModel.getStatus(),
								fileModel.getDownloadPerSize(),
								fileModel.getStates(),
								fileModel.getSong_type(),
								fileModel.getSid(),
								fileModel.getCount_time()});
		
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null && !c.isClosed())
				c.close();
			if (db != null)
				dbManager.close();
		}
	}

	/**
	 * Sets isWait and refreshes updateTime (as millisecond text) on rows for this url with states
	 * = 0. Rows with any other states value are not changed.
	 */
	public void updateWaitState(String url,int is_wait) {
		DatabaseManager dbManager = DatabaseManager.getInstance(dbHelper);
		SQLiteDatabase db;
		db = dbManager.openWritable();

		try {
			db.execSQL(
					"update musicFilemodel set isWait = ?,updateTime = ?  where states = 0 and url = ? ",
					new Object[] { is_wait,new Date().getTime()+"", url });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				dbManager.close();
		}
	}

	/**
	 * Records progress only on a row with states = 0. Appending "" turns a null downloadPerSize or
	 * localname into the text "null" rather than SQL NULL.
	 */
	public void updateProgress(String url, int progress,String downloadPerSize,String localname) {
		DatabaseManager dbManager = DatabaseManager.getInstance(dbHelper);
		SQLiteDatabase db;
		db = dbManager.openWritable();

		try {
			db.execSQL(
					"update musicFilemodel set progress = ?, downloadPerSize = ?, updateTime = ?, localname=?  where states = 0 and url = ? ",
					new Object[] { progress, downloadPerSize+"", new Date().getTime()+"",localname+"", url });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				dbManager.close();
		}
	}

	/**
	 * Works like queryWithWhere but reads every column, including states and song_type, and fixes
	 * the order to _id descending, so the newest inserts come first.
	 */
	public List<MusicFileModel> queryAllOrdered(String where) {
		DatabaseManager dbManager = DatabaseManager.getInstance(dbHelper);
		List<MusicFileModel> list = new ArrayList<>();
		SQLiteDatabase db;
		db = dbManager.openReadable();
		where = where.equals("")?"":" where "+where;
		Cursor c = null;
		try {
			c = db.rawQuery("select * from musicFilemodel"+where+" order by _id desc ",null);
			while (c.moveToNext()) {
				MusicFileModel model = new MusicFileModel();
				int catId= c.getInt(c
						.getColumnIndex("catid"));
				String catName= c.getString(c
						.getColumnIndex("catName"));
				int songType= c.getInt(c
						.getColumnIndex("song_type"));
				int conid= c.getInt(c
						.getColumnIndex("conid"));
				int fileId= c.getInt(c
						.getColumnIndex("fileid"));
				String imgUrl= c.getString(c.getColumnIndex("img"));
				int isPaused = c.getInt(c.getColumnIndex("isPaused"));
				int isWait= c.getInt(c.getColumnIndex("isWait"));
				String name= c.getString(c.getColumnIndex("name"));
				String localName= c.getString(c.getColumnIndex("localname"));
				String xmSid= c.getString(c.getColumnIndex("sid"));
				int progress= c.getInt(c.getColumnIndex("progress"));
				String time= c.getString(c.getColumnIndex("updateTime"));
				String count_time= c.getString(c.getColumnIndex("count_time"));
				String url= c.getString(c.getColumnIndex("url"));
				int status= c.getInt(c.getColumnIndex("status"));
				int states= c.getInt(c.getColumnIndex("states"));
				String downloadPerSize= c.getString(c
						.getColumnIndex("downloadPerSize"));

				model.setStates(states);
				model.setCatid(catId);
				model.setCatName(catName);
				model.setConid(conid);
				model.setFileid(fileId);
				model.setImg(imgUrl);
				model.setIsPaused(isPaused);
				model.setIsWait(isWait);
				model.setLocalname(localName);
				model.setName(name);
				model.setProgress(progress);
				model.setUpdateTime(time);
				model.setUrl(url);
				model.setStatus(status);
				model.setDownloadPerSize(downloadPerSize);
				model.setSid(xmSid);
				model.setSong_type(songType);
				model.setCount_time(count_time);

				list.add(model);

			}

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (c != null && !c.isClosed())
				c.close();
			if (db != null)
				dbManager.close();
		}
		return list;
	}

	/**
	 * Changes count_time on every row with this url, whatever its states.
	 */
	public void updateCountTime(String url,String count_time) {
		DatabaseManager dbManager = DatabaseManager.getInstance(dbHelper);
		SQLiteDatabase db;
		db = dbManager.openWritable();

		try {
			db.execSQL(
					"update musicFilemodel set count_time = ?,updateTime = ?   where   url = ? ",
					new Object[] {count_time,new Date().getTime()+"",  url });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				dbManager.close();
		}
	}

	/**
	 * True as soon as one row with this url and states = 0 is found; the loop stops at the first
	 * row.
	 */
	public boolean hasUnfinished(String url) {
		DatabaseManager dbManager = DatabaseManager.getInstance(dbHelper);
		SQLiteDatabase db;
		db = dbManager.openReadable();
		Cursor c = null;
		boolean result = false;
		try {
			c=db.rawQuery("select * from musicFilemodel where states = 0 and url = ?",
					new String[] { url });
			while (c.moveToNext()) {
				result = true;
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null && !c.isClosed())
				c.close();
			if (db != null)
				dbManager.close();
		}
		return result;
	}

	/**
	 * Deletes every row with this url; if no row matches, nothing happens and no error is raised.
	 */
	public void delete(String url) {
		DatabaseManager dbManager = DatabaseManager.getInstance(dbHelper);
		SQLiteDatabase db;
		db = dbManager.openWritable();
		try {
			db.execSQL(
					"delete from musicFilemodel where  url = ?",
					new Object[] { url });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				dbManager.close();
		}
	}

	/**
	 * Binds updateTime as a long, while the other updates bind millisecond text. With the column's
	 * text affinity, SQLite stores the number in its text form either way.
	 */
	public void updateTime(String url) {
		DatabaseManager dbManager = DatabaseManager.getInstance(dbHelper);
		SQLiteDatabase db;
		db = dbManager.openWritable();
		try {
			db.execSQL(
					"update musicFilemodel set updateTime = ?   where   url = ? ",
					new Object[] { new Date().getTime(), url });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				dbManager.close();
		}
	}
}
