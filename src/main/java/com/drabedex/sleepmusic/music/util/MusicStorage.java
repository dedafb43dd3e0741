/*
 * Static helpers that locate the app's folder on device storage volumes, find and delete
 * downloaded song files, keep integer preferences, report play counts and decode payloads.
 * getStoragePaths lists volume roots. listStorageInfo keeps those with more than 100 MiB free and
 * sorts them by free space. getSelectedStoragePath picks one of them using the saved
 * DOWN_FILE_SAVE index, and getStoragePath maps a root to the folder under which the mp3/ files
 * live. Integers are stored as decimal strings through PreferenceStore, which also holds the
 * per-song count of failed play reports that updateSongHits later resends.
 */
package com.drabedex.sleepmusic.music.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;

import com.drabedex.sleepmusic.domain.DownSave;
import com.drabedex.sleepmusic.domain.MusicFileModel;
import com.drabedex.sleepmusic.internal.util.LogUtil;
import com.drabedex.sleepmusic.internal.util.codec.Base64;
import com.drabedex.sleepmusic.proguard.HttpClientHelper;
import com.drabedex.sleepmusic.proguard.PreferenceStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class MusicStorage {
    /**
     * No fraction digits; used when formatFileSize is called with hasM true.
     */
    private static DecimalFormat df = new DecimalFormat("#0");
    /**
     * At most one fraction digit; used by formatTotalSize and formatAvailableSize.
     */
    private static DecimalFormat dfm = new DecimalFormat("#0.#");
    private static int selectedIndex = -1;

    public static int getSdkVersion() {
        int result = 0;
        try {
            result = Integer.valueOf(android.os.Build.VERSION.SDK_INT);
        } catch (NumberFormatException e) {
        }
        return result;
    }

    public static int loadIntPref(final Context context, final int key) {
        int ret = 0;
        PreferenceStore ps = PreferenceStore.getInstance(context);
        // The int key becomes its decimal string, the same form setIntPrefByKey writes, so the
        // per-song counters of updateSongHits round-trip through these two methods.
        String temp = ps.getString("" + key);
        // An empty stored string gives 0; a non-numeric one throws NumberFormatException to the
        // caller.
        if (temp.length() > 0)
            ret = Integer.valueOf(temp).intValue();
        return ret;
    }

    /**
     * Picks the largest unit below the size, dividing by powers of 1024. For example, 1536000
     * bytes is about 1.46 MiB, so it gives "1.5M" with hasM false and "1M" with hasM true.
     */
    public static String formatFileSize(long size, boolean hasM) {
        DecimalFormat decimalFormat = df;
        if (!hasM) {
            decimalFormat = dfm;
        }
        // Zero and negative sizes skip the byte branch and fall into the K branch, so 0 gives
        // "0K".
        if (size < 1024 && size > 0) {
            return decimalFormat.format((double) size) + "B";
        }
        if (size < 1048576) {
            return decimalFormat.format(((double) size) / 1024.0) + "K";
        }
        if (size < 1073741824) {
            return decimalFormat.format(((double) size) / 1048576.0) + "M";
        }
        // 1.073741824E9 is 1024 cubed, so anything from 1 GiB up is shown in G.
        return decimalFormat.format(((double) size) / 1.073741824E9) + "G";
    }

    /**
     * Maps a volume root to the app's download folder on that volume. The fallback is volumePath
     * plus "/qinbao" before KitKat, with a single files directory, or on any exception.
     */
    public static String getStoragePath(String volumePath, Context context) {
        String ret = "";
        int sdkVersion = getSdkVersion();
        try {
            if (sdkVersion >= android.os.Build.VERSION_CODES.KITKAT) {
                // Returns one app-specific directory per volume, with the primary volume first, so
                // fs[1] is the directory on a secondary volume.
                File[] fs = context.getExternalFilesDirs("qinbao");
                if (fs.length > 1){
                    // For a non-SD root, the plain subfolder is used when the first directory is
                    // on emulated storage; otherwise the second volume's app directory is used.
                    if (!(volumePath.contains("sdcard") || volumePath.contains("extSdCard"))) {
                        if(fs[0].getPath().contains("emulated")){
                            ret = volumePath + "/qinbao";
                        }else{
                            ret = fs[1].getPath();
                        }
                    }else{
                        // For an SD root, the app directory whose path itself looks like SD
                        // storage is chosen.
                        if(fs[0].getPath().contains("sdcard") || fs[0].getPath().contains("extSdCard")){
                            ret = fs[0].getPath();
                        }else{
                            ret = fs[1].getPath();
                        }
                    }
                }else{
                    ret = volumePath + "/qinbao";
                }
            } else {
                ret = volumePath + "/qinbao";
            }

        } catch (Exception e) {
            ret = volumePath + "/qinbao";
        }
        return ret;
    }

    public static int getDownFileSaveIndex(Context context) {
        int ret = 0;
        PreferenceStore ps = PreferenceStore.getInstance(context);
        // Index 0 selects the first entry of listStorageInfo (most free space); any other value
        // selects the second entry when one exists.
        String temp = ps.getString("DOWN_FILE_SAVE");
        if (temp.length() > 0)
            ret = Integer.valueOf(temp).intValue();
        return ret;
    }

    public static int getIntPref(Context context, String key) {
        int ret = 0;
        PreferenceStore ps = PreferenceStore.getInstance(context);
        String temp = ps.getString(key);
        if (temp.length() > 0)
            ret = Integer.valueOf(temp).intValue();
        return ret;
    }

    public static final String getExternalStoragePath() {
        File path = null;
        String SDState = Environment.getExternalStorageState();
        if (SDState.equals(Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory();
        }
        // Gives "" when external storage is not mounted.
        return path == null ? "" : path.toString();
    }

    public static String findDownloadedFile(String url, Context context, String fileName) {
        // Turns the name into "mp3/<name>.mp3", relative to each volume's download folder.
        fileName = appendMp3Extension("mp3/", fileName);
        String path = "";

        List<String> pathList = getStoragePaths(context);
        // With two volumes, both are checked and the second wins if the file exists on both; "" is
        // returned when neither has it.
        if(pathList.size()==2){
            String path1 = getStoragePath(pathList.get(0), context)+"/"+fileName;
            String path2 = getStoragePath(pathList.get(1), context)+"/"+fileName;
            if(fileExists(path1)){
                path = path1;
            }
            if(fileExists(path2)){
                path = path2;
            }
        }else{
            try {
                // An empty volume list throws here; the catch leaves the result as "".
                String path1 = getStoragePath(pathList.get(0), context) + "/" + fileName;
                LogUtil.log("======downpath11======"+path1);
                if(fileExists(path1)){
                    path = path1;
                }
            } catch (Exception e) {
                LogUtil.log("======downpath12======"+path);
            }
        }

        LogUtil.log("======downpath2======"+path);
        return path;
    }

    /**
     * Adds the extension only when ".mp3" appears nowhere in the joined string, e.g. "mp3/" and
     * "abc" give "mp3/abc.mp3", while "x.mp3" is only prefixed.
     */
    static String appendMp3Extension(String folder, String song) {
        song = folder + song;
        if (!song.contains(".mp3"))
            song += ".mp3";
        return song;
    }

    /**
     * Builds the in-progress name, e.g. "mp3/" and a hash give "mp3/<hash>.mp3.download"; a name
     * already containing ".mp3" gets no suffix.
     */
    static String buildTempDownloadName(String folder, String song) {
        song = folder + song;
        if (!song.contains(".mp3"))
            song += ".mp3.download";
        return song;
    }

    public static String decryptDes(byte[] bytes, String sKey)
    {
        String ret = "";
        try
        {
            SecureRandom sr = new SecureRandom();

            // The key uses the platform default charset; DESKeySpec takes its first 8 bytes and
            // throws if there are fewer, which ends in the empty result.
            byte rawKeyData[] = sKey.getBytes();

            DESKeySpec dks = new DESKeySpec(rawKeyData);

            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");

            SecretKey key = keyFactory.generateSecret(dks);

            // With only the algorithm named, the provider's default mode and padding apply, so the
            // input must have been encrypted the same way.
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key, sr);
            byte data[] = cipher.doFinal(bytes);

            // The plaintext is decoded with the platform default charset.
            ret = new String(data);

        }
        catch (Exception e)
        {

        }
        // Any failure, such as a bad key or padding, is swallowed and returns "".
        return ret;
    }

    public static void resetDownloadFlag(Context context) {
        PreferenceStore ps = PreferenceStore.getInstance(context);
        ps.putBoolean("ISLisDown", false);
    }

    public static void setIntPrefByKey(Context context, int value, int key) {
        PreferenceStore ps = PreferenceStore.getInstance(context);
        // The value is stored as a decimal string so loadIntPref can parse it back.
        ps.putString("" + key, "" + value);
    }

    public static void setIntPref(Context context, int value, String key) {
        PreferenceStore ps = PreferenceStore.getInstance(context);
        // Same string form as setIntPrefByKey, read back by getIntPref.
        ps.putString(key, "" + value);
    }

    public static void reportSongHit(Context context, MusicFileModel song) {
        // The network report runs on its own thread so the caller is not blocked.
        Thread thread = new Thread(new SongHitsTask(context, song));
        thread.start();
    }

    // 上报播放次数，失败的次数记下，下次成功时补报
    static void updateSongHits(Context context, MusicFileModel song) {
        try {
            // A non-empty response counts as success; an empty one leaves the pending counter
            // unchanged.
            String result = HttpClientHelper.fetchString("http://api.musicapp.example/api/update_hits/" + song.getConid());
            LogUtil.log("============song.getConid()=" + song.getConid());
            if (result.length() > 0) {
                // The pending counter is kept per song id under that id's decimal string.
                int pending = loadIntPref(context, song.getConid());
                if (pending == 0) {
                    setIntPrefByKey(context, 0, song.getConid());
                } else {
                    // Each recursive call sends one more request for a failed earlier report. For
                    // example, with pending 2 the counter goes to 1 and then 0, and the third call
                    // sees 0 and stops, so three requests are sent in total.
                    pending--;
                    setIntPrefByKey(context, pending, song.getConid());
                    updateSongHits(context, song);
                }
            }
        } catch (Exception e) {
            // Any exception, including one in a recursive call, adds one to the counter; after a
            // decrement this puts the count back, so no report is lost.
            setIntPrefByKey(context, loadIntPref(context, song.getConid()) + 1, song.getConid());
        }
    }

    public static void saveLocalSong(Context context, String localsong) {
        PreferenceStore ps = PreferenceStore.getInstance(context);
        // Both delete methods store "1" here once they have run.
        ps.putString("LOC_SONG", localsong);
    }

    public static void deleteDownloadedSong(MusicFileModel song, Context context) {
        // The in-progress file is named from the MD5 hex of the song URL, e.g. "mp3/<32 hex
        // chars>.mp3.download".
        String path = buildTempDownloadName("mp3/", md5Hex(song.getUrl()));

        List<String> pathList = getStoragePaths(context);
        if(pathList.size()==2){
            String path1 = getStoragePath(pathList.get(0), context)+"/"+path;
            String path2 = getStoragePath(pathList.get(1), context)+"/"+path;
            if(fileExists(path1)){
                if(deleteFile(path1)){
                    LogUtil.log("==删除成功1=="+path1);
                }
            }
            if(fileExists(path2)){
                if(deleteFile(path2)){
                    LogUtil.log("==删除成功2=="+path2);
                }
            }
        }else{
            try {
                String path1 = getStoragePath(pathList.get(0), context) + "/" + path;
                // deleteFile checks for existence itself; an empty volume list throws before this
                // point and the catch ignores it.
                if(deleteFile(path1)){
                    LogUtil.log("==删除成功3=="+path1);
                }
            } catch (Exception e) {

            }
        }

        // Runs whether or not anything was deleted.
        saveLocalSong(context, "1");
    }

    public static void deleteLocalSong(MusicFileModel song, Context context) {
        String localname = song.getLocalname();
        // Null or empty local names skip all work, including the LOC_SONG update.
        if (localname != null && !localname.equals("")) {
            String path = appendMp3Extension("mp3/", localname);

            List<String> pathList = getStoragePaths(context);
            if(pathList.size()==2){
                String path1 = getStoragePath(pathList.get(0), context)+"/"+path;
                String path2 = getStoragePath(pathList.get(1), context)+"/"+path;
                if(fileExists(path1)){
                    if(deleteFile(path1)){
                        LogUtil.log("==删除成功1=="+path1);
                    }
                }
                if(fileExists(path2)){
                    if(deleteFile(path2)){
                        LogUtil.log("==删除成功2=="+path2);
                    }
                }
            }else{
                try {
                    String path1 = getStoragePath(pathList.get(0), context) + "/" + path;
                    if(deleteFile(path1)){
                        LogUtil.log("==删除成功3=="+path1);
                    }
                } catch (Exception e) {

                }
            }

            saveLocalSong(context, "1");
        }
    }

    public static void sortBySize(List<DownSave> list) {
        try {
            // Sorts in place, largest getTotallong first, which listStorageInfo fills with free
            // bytes. Failures are only printed.
            Collections.sort(list, new DownSaveComparator());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isSdCardPath(String volumePath) {
        // Case-sensitive match on the same substrings that listStorageInfo uses to title SD
        // volumes.
        return volumePath.contains("sdcard") || volumePath.contains("extSdCard") || volumePath.contains("SdCard");
    }

    public static int getStorageFlagDefault() {
        return selectedIndex;
    }

    public static boolean fileExists(String path) {
        boolean ret = false;
        File f = new File(path);
        try {
            if (f.exists()) {
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static List<DownSave> listStorageInfo(Context context) {
        List<DownSave> list = new ArrayList<DownSave>();
        List<String> pathList = getStoragePaths(context);
        for (int i = 0; i < pathList.size(); i++) {
            String volumePath = pathList.get(i);
            // Only volumes with strictly more than 100 MiB (104857600 bytes) free are listed.
            if (getAvailableBytes(volumePath) / 1048576.0 > 100) {//可用空间大于100M
                DownSave down = new DownSave();
                if (volumePath.contains("sdcard") || volumePath.contains("extSdCard") || volumePath.contains("SdCard")) {
                    // The number in the title is the volume's index in the full path list, so
                    // titles can skip numbers when a volume is filtered out.
                    down.setTitle("SD卡" + i);
                } else {
                    down.setTitle("本机内存" + i);
                }
                // Despite the setter's name, this is the available space, so sorting puts the
                // volume with the most free space first.
                down.setTotallong(getAvailableBytes(volumePath));
                down.setTotal(formatTotalSize(volumePath));
                down.setSurplus(formatAvailableSize(volumePath));
                // Path holds the download folder and Sdcardpath holds the raw volume root that
                // getSelectedStoragePath returns.
                down.setPath(getStoragePath(volumePath,context));
                down.setSdcardpath(volumePath);
                list.add(down);
            } else {
                LogUtil.log(volumePath + "====存储总大小==小于100M=");
            }
        }
        if(list.size()>0){
            // States are set only when there are at least two entries and only on the first two.
            // Index 0 marks the largest-free volume 0 and the next 1; any other index reverses
            // this.
            if (list.size() > 1) {
                sortBySize(list);
                if (getDownFileSaveIndex(context) == 0) {
                    list.get(0).setState(0);
                    list.get(1).setState(1);
                } else {
                    list.get(0).setState(1);
                    list.get(1).setState(0);
                }
            }
        }else{
            LogUtil.log("====存储总大小==小于100M=");
        }
        return list;
    }

    public static boolean deleteFile(String file) {
        boolean ret = false;
        File f = new File(file);
        if (f.exists()) {
            // Returns false when the file is missing or the delete fails.
            ret = f.delete();
        }
        return ret;
    }

    public static long getTotalBytes(String path) {
        long ret = 0;
        try {
            StatFs stat = new StatFs(path);
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            // Block size and count are widened to long before multiplying, so large volumes do not
            // overflow int. A failed StatFs gives 0.
            ret = blockSize * totalBlocks;
        } catch (Exception e) {
        }
        return ret;
    }

    public static String getSelectedStoragePath(Context context) {
        String ret = "";
        List<DownSave> list = listStorageInfo(context);
        try {
            // Index 0 picks the volume with the most free space. Otherwise the second is picked,
            // or the first when only one qualifies. An empty list gives "".
            if (getDownFileSaveIndex(context) == 0) {
                if (list != null && list.size() > 0) {
                    ret = list.get(0).getSdcardpath();
                }
            } else {
                if (list.size() > 1) {
                    if (list != null && list.size() > 0) {
                        ret = list.get(1).getSdcardpath();
                    }
                } else {
                    if (list != null && list.size() > 0) {
                        ret = list.get(0).getSdcardpath();
                    }
                }
            }
        } catch (Exception e) {

        }
        return ret;
    }

    public static String formatTotalSize(String path) {
        return formatFileSize(getTotalBytes(path), false);
    }

    public static List<String> getStoragePaths(Context context) {
        List<String> ret = new ArrayList<String>();
        try {
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            Method methodGVP = null;
            // getVolumePaths is looked up and called by reflection on StorageManager.
            methodGVP = storageManager.getClass().getMethod("getVolumePaths");
            String[] paths = (String[]) methodGVP.invoke(storageManager);
            for (int i = 0; i < paths.length; i++) {
                // Keeps only roots whose path contains one of these substrings, so the result can
                // be empty when volumes exist but none match.
                if (paths[i].contains("emulated") || paths[i].contains("sdcard") || paths[i].contains("extSdCard") || paths[i].contains("SdCard")) {
                    ret.add(paths[i]);
                }
            }
            // With no volumes reported, or after any failure below, the external storage root is
            // used instead; it is "" when unmounted.
            if (paths.length == 0) {
                ret.add(MusicStorage.getExternalStoragePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret.add(MusicStorage.getExternalStoragePath());
        }
        return ret;
    }

    public static long getAvailableBytes(String path) {
        long ret = 0;
        try {
            StatFs stat = new StatFs(path);
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            // Uses available blocks rather than free blocks, so space reserved by the system is
            // not counted; 0 on failure.
            ret = blockSize * availableBlocks;
        } catch (Exception e) {
        }
        return ret;
    }

    public static boolean isStorageEnough(Context context) {
        boolean ret = false;
        String path = getSelectedStoragePath(context);
        LogUtil.log("===downpath1111==="+path);
        // Paths of 10 characters or fewer, including "" when no volume qualifies, count as not
        // enough.
        if (path.length() > 10) {
            double capacity = getAvailableBytes(path) / 1048576.0;
            LogUtil.log("===内存存储大小==="+capacity);
            // Rechecks the 100 MiB limit at call time, since free space may have changed since the
            // volume was listed.
            if (capacity > 100) {
                ret = true;
            }
        }
        return ret;
    }

    public static String formatAvailableSize(String path) {
        return formatFileSize(getAvailableBytes(path), false);
    }

    /**
     * Returns the MD5 of the default-charset bytes as 32 uppercase hex characters, or null if
     * hashing fails.
     */
    public static final String md5Hex(String mdStr) {
        String ret = null;
        final char[] DIGITS =
                {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        try {
            byte[] btInput = mdStr.getBytes();
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(btInput);
            byte[] md = mdInst.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // The byte is sign-extended to int, and the 0xf mask drops the extra bits, e.g. -1
                // gives 'F' for both nibbles.
                str[k++] = DIGITS[(byte0 >>> 4) & 0xf];
                str[k++] = DIGITS[byte0 & 0xf];
            }
            ret = new String(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static String decodeAndGunzip(String s)
    {
        // Null and empty input are returned unchanged.
        if (s == null || s.isEmpty()) {
            return s;
        }
        String outStr = null;
        GZIPInputStream gis = null;
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The text is Base64-decoded and then gunzipped in 8 KiB chunks.
            ByteArrayInputStream bis = new ByteArrayInputStream(new Base64().decode(s.getBytes()));
            gis = new GZIPInputStream(bis);
            byte[] buf = new byte[8192];
            int count;
            while ((count = gis.read(buf, 0, 8192)) != -1) {
                out.write(buf, 0, count);
            }
            // Decoded with the platform default charset.
            outStr = out.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (gis != null) {
                try {
                    gis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // An IOException, e.g. from input that is not gzip, gives null. Closing the gzip stream
        // also closes the byte stream beneath it.
        return outStr;
    }

}
