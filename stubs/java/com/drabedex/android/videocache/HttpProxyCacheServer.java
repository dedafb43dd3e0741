// Stand-in for the maker's caching proxy library (com.drabedex.android.videocache), which no
// registry serves. It does the proxy's work in the plainest way: getProxyUrl starts caching the
// song in a background thread and returns the remote URL itself for the player. The song is cached
// under the root as <name>.mp3, or <name>-<sid>.mp3 when <name>.mp3 already holds another file
// (name and sid as set in ProxyCacheInfo just before). It is written to <file>.cache and renamed
// when complete. The percent cached goes to the listener registered for the URL, on the main
// looper.
package com.drabedex.android.videocache;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class HttpProxyCacheServer {

    private final File root;
    private final Handler mainHandler;
    private final Map<String, CacheListener> listeners = new HashMap<>();
    private final Set<String> caching = new HashSet<>();

    public HttpProxyCacheServer(Context context, File root) {
        this.root = root;
        this.mainHandler = new Handler(context.getMainLooper());
    }

    public void registerCacheListener(CacheListener listener, String url) {
        synchronized (listeners) {
            listeners.put(url, listener);
        }
    }

    public void unregisterCacheListener() {
        synchronized (listeners) {
            listeners.clear();
        }
    }

    public String getProxyUrl(final String url) {
        String name = ProxyCacheInfo.getSongName();
        String sid = ProxyCacheInfo.getSongSid();
        synchronized (caching) {
            if (!caching.add(url)) {
                return url;
            }
        }
        root.mkdirs();
        File file = new File(root, name + ".mp3");
        if (file.exists()) {
            file = new File(root, name + "-" + sid + ".mp3");
        }
        final File target = file;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    cache(url, target);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    synchronized (caching) {
                        caching.remove(url);
                    }
                }
            }
        }).start();
        return url;
    }

    private void cache(String url, File target) throws Exception {
        File temp = new File(target.getPath() + ".cache");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            long length = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int reported = -1;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (length > 0) {
                        int percent = (int) (done * 100 / length);
                        if (percent != reported && percent < 100) {
                            reported = percent;
                            report(target, url, percent);
                        }
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (length > 0 && temp.length() != length) {
                throw new IOException("incomplete: " + temp.length() + " of " + length);
            }
            target.delete();
            if (!temp.renameTo(target)) {
                throw new IOException("cannot rename " + temp);
            }
            report(target, url, 100);
        } finally {
            connection.disconnect();
            temp.delete();
        }
    }

    private void report(final File file, final String url, final int percent) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                CacheListener listener;
                synchronized (listeners) {
                    listener = listeners.get(url);
                }
                if (listener != null) {
                    listener.onCacheAvailable(file, url, percent);
                }
            }
        });
    }
}
