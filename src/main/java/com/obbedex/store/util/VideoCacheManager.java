/*
 * Builds Media3 media sources for a URI. When a per-name folder under the app's video cache
 * directory can be created and the cache opens, sources read through a SimpleCache; otherwise they
 * read straight from the network. The constructor chooses the data source factory once, and
 * createMediaSource then picks a source type from the URI. release frees the cache and closes its
 * database, so it belongs after playback ends. The static clearVideoCache hands the whole video
 * folder to the app config.
 */
package com.obbedex.store.util;

import android.content.Context;
import android.net.Uri;
import android.os.StatFs;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.util.Util;
import androidx.media3.database.DatabaseProvider;
import androidx.media3.database.StandaloneDatabaseProvider;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.cache.Cache;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.datasource.cache.CacheEvictor;
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor;
import androidx.media3.datasource.cache.SimpleCache;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.dash.DashMediaSource;
import androidx.media3.exoplayer.dash.DefaultDashChunkSource;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.smoothstreaming.DefaultSsChunkSource;
import androidx.media3.exoplayer.smoothstreaming.SsMediaSource;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;

import com.obbedex.store.StoreManager;

import java.io.File;

import app.config.AppStoreModel;

public class VideoCacheManager {
    /**
     * Always uncached; SS and DASH sources use it for their manifests.
     */
    private final DataSource.Factory defaultDataSourceFactory;
    /**
     * Cache-backed when the cache opened, otherwise a plain factory of the same kind. It serves
     * media data, and all requests of HLS and progressive sources.
     */
    private DataSource.Factory dataSourceFactory;
    /**
     * Set only when a cache is built, and closed in release.
     */
    private DatabaseProvider databaseProvider;

    public VideoCacheManager(Context context, String sharedCacheDirName) {

        File cacheDir = getVideoCacheDir(context, sharedCacheDirName);
        if (cacheDir == null) {
            this.dataSourceFactory = createDefaultDataSourceFactory(context);
        } else {
            try {
                // SimpleCache construction can throw, for example when another instance already
                // holds the same folder. Any Throwable here falls back to uncached playback.
                this.dataSourceFactory = createCacheDataSourceFactory(context, cacheDir, new LeastRecentlyUsedCacheEvictor(calculateCacheSize(cacheDir.getAbsolutePath())));
            } catch (Throwable e) {
                e.printStackTrace();
                this.dataSourceFactory = createDefaultDataSourceFactory(context);
            }
        }
        defaultDataSourceFactory = createDefaultDataSourceFactory(context);
    }

    private long calculateCacheSize(String cacheDir) {
        StatFs statFs = new StatFs(cacheDir);
        // Takes half the free space on the cache's volume, capped at 1 GiB. For example, 1 GiB
        // free gives 512 MiB, while 4 GiB free gives 2 GiB, which is cut to 1 GiB.
        return Math.min((statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong()) / 2, 1024L * 1024L * 1024L);
    }

    private CacheDataSource.Factory createCacheDataSourceFactory(Context context, File cacheDir,
                                                                 CacheEvictor cacheEvictor) {
        databaseProvider = new StandaloneDatabaseProvider(context);
        SimpleCache simpleCache = new SimpleCache(cacheDir, cacheEvictor, databaseProvider);
        CacheDataSource.Factory factory = new CacheDataSource.Factory();
        factory.setCache(simpleCache);
        DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory();
        // Network requests send the app's package name as the user agent.
        httpDataSourceFactory.setUserAgent(context.getPackageName());
        // Cache misses are fetched over HTTP only, unlike the default factory, which also handles
        // local and content URIs.
        factory.setUpstreamDataSourceFactory(httpDataSourceFactory);
        return factory;
    }

    private DataSource.Factory createDefaultDataSourceFactory(Context context) {
        if (context == null) {
            return null;
        }
        DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory().setUserAgent(context.getPackageName());
        return new DefaultDataSource.Factory(context, httpDataSourceFactory);
    }

    private MediaSource.Factory createMediaSourceFactory(int contentType) {
        // For SS and DASH, segments go through the possibly cached factory, while manifests are
        // always fetched uncached.
        if (contentType == C.TYPE_SS) {
            return new SsMediaSource.Factory(new DefaultSsChunkSource.Factory(dataSourceFactory), defaultDataSourceFactory);
        } else if (contentType == C.TYPE_DASH) {
            return new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(dataSourceFactory), defaultDataSourceFactory);
        } else if (contentType == C.TYPE_HLS) {
            return new HlsMediaSource.Factory(dataSourceFactory);
        } else {
            return new ProgressiveMediaSource.Factory(dataSourceFactory);
        }
    }

    private File getVideoCacheDir(Context context, String sharedCacheDirName) {
        if (context == null) {
            return null;
        }

        try {
            // The layout is cacheDir/video/<sharedCacheDirName>, so managers built with the same
            // name share one folder.
            File cacheDir = new File(context.getCacheDir(), "video");
            if (!cacheDir.exists()) {
                if (!cacheDir.mkdirs()) {
                    // A folder that cannot be created yields null, which makes the constructor use
                    // uncached playback.
                    return null;
                }
            }
            File sharedCacheDir = new File(cacheDir, sharedCacheDirName);
            if (!sharedCacheDir.exists()) {
                if (!sharedCacheDir.mkdirs()) {
                    return null;
                }
            }
            return sharedCacheDir;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void clearVideoCache(Context context) {
        if (context == null) {
            return;
        }
        try {
            File cacheDir = new File(context.getCacheDir(), "video");
            // Nothing happens without a config object; the clearing itself is left to
            // clearVideoCacheAsync.
            if (cacheDir.exists()) {
                AppStoreModel configInfo = StoreManager.getConfigInfo();
                if (configInfo != null) {
                    configInfo.clearVideoCacheAsync(cacheDir);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public MediaSource createMediaSource(Uri uri) {
        try {
            // The type is inferred from the URI's form or extension, and an unrecognised URI falls
            // through to the progressive factory.
            final int contentType = Util.inferContentType(uri);
            return createMediaSourceFactory(contentType).createMediaSource(MediaItem.fromUri(uri));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Callers get null when the source cannot be built.
        return null;
    }

    /**
     * Built with builder defaults; the cached factories apply only to sources from
     * createMediaSource.
     */
    public ExoPlayer createPlayer(Context context) {
        return new ExoPlayer.Builder(context).build();
    }

    public void release() {
        try {
            if (dataSourceFactory instanceof CacheDataSource.Factory) {
                // Only a cache-backed factory owns a cache to release, and releasing it frees the
                // folder for a later SimpleCache.
                Cache cache = ((CacheDataSource.Factory) dataSourceFactory).getCache();
                if (cache != null) {
                    cache.release();
                }
            }
            if (databaseProvider != null) {
                // The database is closed after the cache, which writes its index through it on
                // release.
                databaseProvider.getWritableDatabase().close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
