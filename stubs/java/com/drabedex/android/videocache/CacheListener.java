// Stand-in for the maker's caching proxy library (com.drabedex.android.videocache), which no
// registry serves: the listener the proxy tells how much of a song is cached.
package com.drabedex.android.videocache;

import java.io.File;

public interface CacheListener {

    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
