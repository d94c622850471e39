/*
 * Two-level cache shared as one lazy singleton. The memory level stores objects under keys built
 * from a prefix plus extras, each with a two-minute deadline kept in a separate map. The disk
 * level stores objects as JSON in a DiskLruCache, which must be opened with initDiskCache before
 * any disk write or read takes effect. Reads from disk run on the AsyncTask thread pool and report
 * hits through a listener.
 */
package com.obbedex.store;

import android.content.Context;
import android.os.AsyncTask;
import android.util.LruCache;

import com.jakewharton.disklrucache.DiskLruCache;
import com.obbedex.store.utils.DiskCache;
import com.obbedex.store.utils.Utils;

import java.util.HashMap;

public class ApiCache {

    private static ApiCache instance;
    private DiskLruCache diskCache;
    private LruCache<String, Object> memoryCache;
    /**
     * Expiry time in milliseconds for each memory key; a key with no entry here counts as expired.
     */
    private HashMap<String, Long> expireTimes;

    private ApiCache() {
        // android.util.LruCache counts one unit per entry by default, so this bound limits the
        // number of entries, not bytes.
        memoryCache = new LruCache<>(5 * 1024 * 1024);
        expireTimes = new HashMap<>();
    }

    public static ApiCache getInstance() {
        synchronized (ApiCache.class) {
            if (instance == null) {
                instance = new ApiCache();
            }
        }
        return instance;
    }

    public void initDiskCache(Context context) {
        if (diskCache == null) {
            try {
                // Opens the cache once, with the application context, in "cache/emotion", version
                // 1, at most 5 MB; on a NullPointerException diskCache stays null and disk writes
                // and reads do nothing.
                diskCache = DiskCache.openCache(context.getApplicationContext(), "cache/emotion",
                        1, 5 * 1024 * 1024L);
            } catch (NullPointerException ignore) {
            }
        }
    }

    public void putWithExpiry(String prefix, Object obj, String... extras) {
        memoryCache.put(buildKey(prefix, extras), obj);
        // The deadline is two minutes ahead: stored at t, the value is served while the time is at
        // or below t + 120000 ms.
        expireTimes.put(buildKey(prefix, extras), System.currentTimeMillis() + 2 * 60 * 1000);
    }

    public Object getFromMemory(String prefix, String... extras) {
        String key = buildKey(prefix, extras);
        Long expire = expireTimes.get(key);
        // An expired or unknown key drops both entries and returns null; a key still in time whose
        // value the LRU has evicted also returns null.
        if (expire != null && expire >= System.currentTimeMillis()) {
            return memoryCache.get(key);
        } else {
            memoryCache.remove(key);
            expireTimes.remove(key);
            return null;
        }
    }

    public void putToDiskAsync(final String key, final Object obj, final String... extras) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each call starts its own thread, serializes obj to JSON and writes it under the
                // same joined key that reads use.
                writeToDisk(buildKey(key, extras), Utils.toJson(obj));
            }
        }).start();

    }

    public <T> void getFromDiskAsync(final String key, final Class<T> cls, OnDiskCacheHitListener<T> listener
            , final String... extras) {

        new AsyncTask<Void, Void, T>() {

            @Override
            protected T doInBackground(Void... params) {
                return readFromDisk(params);
            }

            protected T readFromDisk(Void... params) {

                if (diskCache != null) {
                    String _key = buildKey(key, extras);
                    if (DiskCache.exists(diskCache, _key)) {
                        // Values are stored as JSON strings by writeToDisk, so the read is cast to
                        // String before fromJson.
                        String json = (String) DiskCache.readObject(diskCache, _key);
                        if (json != null) {
                            return Utils.fromJson(json, cls);
                        }
                    }
                }

                return null;

            }

            @Override
            public void onPostExecute(T obj) {
                super.onPostExecute(obj);
                // onPostExecute runs on the main thread, and the listener hears only hits; a miss
                // or a missing disk cache gives no callback.
                if (obj != null) {
                    listener.onCacheHit(obj);
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void writeToDisk(String key, String content) {

        if (diskCache != null) {
            // Writes from separate threads are serialized on the cache object; reads take no lock.
            synchronized (diskCache) {
                DiskCache.writeObject(diskCache, key, content);
            }
        }

    }

    private String buildKey(String key, String... extras) {
        // Parts are joined with no separator, so prefix "ab" with extra "c" and prefix "a" with
        // extra "bc" give the same key "abc".
        StringBuilder builder = new StringBuilder(key);
        for (String extra : extras) {
            builder.append(extra);
        }
        return builder.toString();
    }

    public interface OnDiskCacheHitListener<T> {

        void onCacheHit(T obj);

    }
}
