/*
 * Static entry points that send each data request to a DAO for music files, download threads, song
 * menus, single-song lists or version info. Every method builds a fresh DAO from the given Context
 * and makes one call on it, so no state is kept here. MusicFileDao reaches the database through
 * the single MusicDatabaseHelper and the reference-counted DatabaseManager, so each of its calls
 * opens and releases its own database reference.
 */
package com.drabedex.sleepmusic.proguard;

import android.content.Context;

import com.drabedex.sleepmusic.domain.MusicFileModel;
import com.drabedex.sleepmusic.domain.ThreadInfo;
import com.drabedex.sleepmusic.response.MusicSingCatContentsBean;
import com.drabedex.sleepmusic.response.MusicSongMenu;
import com.drabedex.sleepmusic.response.MusicVerResponse;

import java.util.List;

/**
 * 描述：外观模式 dao层统一调用接口
 */

public class MusicDataFacade {
    /**
     * 歌单
     */
    public static List<MusicSongMenu> listSongMenus(Context mContext) {
        SongMenuDao dao = new SongMenuDao(mContext);
        return dao.listAll();
    }

    /**
     * selection is pasted into the SQL text after "where", and an empty string means no filter.
     * orderBy goes after "order by" and must not be empty. The states and song type fields are not
     * read into the returned models.
     */
    public static List<MusicFileModel> listFileModels(Context mContext, String selection, String orderBy) {
        MusicFileDao fileDao = new MusicFileDao(mContext);
        return fileDao.queryWithWhere(selection, orderBy);
    }

    /**
     * Adds a row only when no row with the same url exists; a duplicate url is skipped. updateTime
     * is set to the current time in milliseconds.
     */
    public static void saveFileModel(Context mContext, MusicFileModel fileModel) {
        MusicFileDao fileDao = new MusicFileDao(mContext);
        fileDao.insert(fileModel);
    }

    public static void saveThreadInfo(Context mContext, ThreadInfo threadInfo) {
        ThreadDao threadDao = new ThreadDao(mContext);
        threadDao.insert(threadInfo);
    }

    public static void saveMusicVersion(final Context mContext, final MusicVerResponse verResponse) {
        VersionDao versionDao = new VersionDao(mContext);
        versionDao.saveVersion(verResponse);
    }

    public static void deleteThreads(Context mContext, String tag) {
        ThreadDao threadDao = new ThreadDao(mContext);
        threadDao.delete(tag);
    }

    public static void updateThreadProgress(Context mContext, String tag, int threadId, long finished){
        ThreadDao threadDao = new ThreadDao(mContext);
        threadDao.updateProgress(tag, threadId, finished);
    }

    /**
     * Only rows for this url with states = 0 are changed; updateTime becomes the current
     * millisecond time as text.
     */
    public static void updateDownloadProgress(Context mContext, String url, int progress, String downPerSize,String localname){
        MusicFileDao fileDao = new MusicFileDao(mContext);
        fileDao.updateProgress(url, progress, downPerSize,localname);
    }

    public static void saveSingCatContents(Context mContext, List<MusicSingCatContentsBean> singCatContentDatas) {
        SingCatDao singCatDao = new SingCatDao(mContext);
        singCatDao.replaceAll(singCatContentDatas);
    }

    public static boolean threadExists(Context mContext, String tag, int threadId) {
        ThreadDao threadDao = new ThreadDao(mContext);
        return threadDao.exists(tag, threadId);
    }

    public static List<ThreadInfo> queryThreads(Context mContext, String tag) {
        ThreadDao threadDao = new ThreadDao(mContext);
        return threadDao.query(tag);
    }

    /**
     * Like the progress update, this touches only rows with states = 0.
     */
    public static void updateFileWaitState(Context mContext, String url, int isWait){
        MusicFileDao fileDao = new MusicFileDao(mContext);
        fileDao.updateWaitState(url, isWait);
    }

    /**
     * Unlike the wait and progress updates, this changes the row whatever its states value.
     */
    public static void updateFileCountTime(Context mContext, String url,String count_time){
        MusicFileDao fileDao = new MusicFileDao(mContext);
        fileDao.updateCountTime(url, count_time);
    }


    public static void saveSongMenus(Context mContext, List<MusicSongMenu> songMenus) {
        SongMenuDao songMenuDao = new SongMenuDao(mContext);
        songMenuDao.replaceAll(songMenus);
    }

    public static MusicSingCatContentsBean querySingCatById(Context mContext, String sid) {
        SingCatDao singCatDao = new SingCatDao(mContext);
        return singCatDao.findBySid(sid);
    }

    public static MusicSingCatContentsBean querySingCatContent(Context mContext, String playurl) {
        SingCatDao singCatDao = new SingCatDao(mContext);
        return singCatDao.findByPlayurl(playurl);
    }

    public static List<MusicSingCatContentsBean> querySingCatContents(Context mContext, String catid) {
        SingCatDao singCatDao = new SingCatDao(mContext);
        return singCatDao.listByCatid(catid);
    }

    /**
     * Uses the same raw selection rule as listFileModels, but results always come newest first by
     * _id.
     */
    public static List<MusicFileModel> queryFileModelsOrdered(Context mContext, String selection) {
        MusicFileDao fileDao = new MusicFileDao(mContext);
        return fileDao.queryAllOrdered(selection);
    }

    /**
     * Only the first matching row is read, so the list holds zero or one model.
     */
    public static List<MusicFileModel> queryFileModelsBySid(Context mContext, String sid) {
        MusicFileDao fileDao = new MusicFileDao(mContext);
        return fileDao.queryBySid(sid);
    }

    /**
     * Sets updateTime to the current time in milliseconds.
     */
    public static void touchFileModel(Context mContext, String url) {
        MusicFileDao fileDao = new MusicFileDao(mContext);
        fileDao.updateTime(url);
    }

    /**
     * Removes every row with this url.
     */
    public static void deleteFileModel(Context mContext, String url) {
        MusicFileDao fileDao = new MusicFileDao(mContext);
        fileDao.delete(url);
    }

    /**
     * True when at least one row with this url has states = 0.
     */
    public static boolean hasPendingFile(Context mContext, String url) {
        MusicFileDao fileDao = new MusicFileDao(mContext);
        return fileDao.hasUnfinished(url);
    }

    public static String getVersionInfo(Context mContext, String catId) {
        VersionDao versionDao = new VersionDao(mContext);
        return versionDao.getListVer(catId);
    }
}
