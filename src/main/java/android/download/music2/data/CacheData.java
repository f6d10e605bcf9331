package android.download.music2.data;

import android.download.music2.activity.MainActivity;
import android.download.music2.object.Constant;
import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;

public class CacheData {

    SimpleCache cache;

    /**
     * Builds the cache lazily on first call and reuses it afterwards. The LRU evictor caps it at
     * Constant.CACHE_MAX_SIZE, 104,857,600 bytes (100 MiB). Files go in cacheDir/media/media. A
     * second CacheData instance would open another SimpleCache on that same folder.
     */
    public SimpleCache getCache() {
        if (cache == null) {
            File cacheDir = new File(MainActivity.getInstance().getCacheDir(), "media");
            cache = new SimpleCache(new File(cacheDir, "media"), new LeastRecentlyUsedCacheEvictor(Constant.CACHE_MAX_SIZE));
        }
        return cache;
    }

    /**
     * Builds new factories on every call, but all of them read and write through the one cache
     * from getCache().
     */
    public MediaSource getMediaSource(String url) {
        DefaultHttpDataSourceFactory httpsDataSourceFactory = new DefaultHttpDataSourceFactory("media_factory");
        CacheDataSourceFactory dataSourceFactory = new CacheDataSourceFactory(CacheData.this.getCache(), httpsDataSourceFactory);
        ProgressiveMediaSource.Factory mediaSourceFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);
        return mediaSourceFactory.createMediaSource(Uri.parse(url));
    }
}
