/*
 * Opens DiskLruCache instances under an app directory and wraps reads, writes, existence checks
 * and removals of Java-serialized objects stored in single-value entries. openCache prefers the
 * app's external files directory and falls back to the internal files directory. openDiskCache
 * keeps one open cache per absolute path in a static map, so reopening the same directory returns
 * the same instance. The per-entry helpers lock on the cache passed in, so callers sharing a cache
 * take turns. I/O failures are printed and turned into null or false; only reopening a path with
 * different settings throws.
 */
package com.obbedex.store.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.HashMap;
import java.util.Locale;

public class DiskCache {
    /**
     * Keyed by absolute directory path. It is created lazily and touched only inside the
     * synchronized openDiskCache, so one directory never gets two open caches.
     */
    private static HashMap<String, CacheDesc> descriptors;

    /**
     * Records the settings a cache was opened with, so a later open of the same path can be
     * checked against them.
     */
    private static final class CacheDesc {
        public int appVersion;
        public int valueCount;
        public long maxSize;

        public DiskLruCache cache;

        public CacheDesc(DiskLruCache cache, int appVersion, int valueCount, long maxSize) {
            this.cache = cache;
            this.appVersion = appVersion;
            this.valueCount = valueCount;
            this.maxSize = maxSize;
        }
    }

    /**
     * Before API 9 the platform cannot be asked, so storage counts as removable. getExternalFile
     * then uses it only when it is mounted.
     */
    @TargetApi(9)
    private static boolean isStorageRemovable() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return Environment.isExternalStorageRemovable();
        }
        return true;
    }

    /**
     * Only builds the path; the directory is not created here.
     */
    public static File getInternalFile(Context context, String baseDir) {
        return new File(context.getFilesDir().getPath() + File.separator + baseDir);
    }

    public static File getExternalFile(Context context, String baseDir) {
        String filepath = null;
        // External storage is used when it is mounted, or when it is built in (not removable) even
        // if the mounted check fails.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !isStorageRemovable()) {
            File f = context.getExternalFilesDir(null);
            // getExternalFilesDir can return null when storage is unavailable. This method then
            // returns null, and openCache falls back to internal storage.
            if (f != null)
                filepath = f.getPath();
        }
        if (filepath != null)
            return new File(filepath + File.separator + baseDir);
        else
            return null;
    }

    /**
     * Always opens with one value per entry, which readObject and writeObject rely on by using
     * index 0.
     */
    public static DiskLruCache openCache(Context context, String baseDir, int appVersion, long maxSize) {
        File f = getExternalFile(context, baseDir);
        if (f != null) {
            return openDiskCache(f, appVersion, 1, maxSize);
        } else {
            return openDiskCache(getInternalFile(context, baseDir), appVersion, 1, maxSize);
        }
    }

    /**
     * The class-level lock makes the lookup, open and insert into descriptors one atomic step
     * across threads.
     */
    private static synchronized DiskLruCache openDiskCache(File dir, int appVersion, int valueCount, long maxSize) {
        DiskLruCache cache = null;
        if (descriptors == null) {
            descriptors = new HashMap<String, CacheDesc>();
        }
        String path = dir.getAbsolutePath();
        CacheDesc desc = descriptors.get(path);
        if (desc != null) {
            // Settings must match the first open of this path. For example, opening with maxSize 5
            // MB and later with 10 MB throws instead of returning the 5 MB cache.
            if (desc.appVersion != appVersion || desc.valueCount != valueCount || desc.maxSize != maxSize) {
                throw new RuntimeException(String.format(Locale.ENGLISH, "cache %s changes: %d %d %d -> %d %d %d",
                        path, desc.appVersion, desc.valueCount, desc.maxSize, appVersion, valueCount, maxSize));
            }
            cache = desc.cache;
        } else {
            try {
                cache = DiskLruCache.open(dir, appVersion, valueCount, maxSize);
                if (cache != null) {
                    desc = new CacheDesc(cache, appVersion, valueCount, maxSize);
                    descriptors.put(path, desc);
                }
            } catch (IOException e) {
                // Nothing is recorded on failure, so a later call tries to open the directory
                // again.
                e.printStackTrace();
                cache = null;
            }
        }
        return cache;
    }

    /**
     * Returns null when the key is absent, when the read fails or when the bytes do not
     * deserialize.
     */
    public static Object readObject(DiskLruCache cache, String key) {
        Object obj = null;
        synchronized (cache) {
            DiskLruCache.Snapshot snapshot = null;
            try {
                snapshot = cache.get(key);
            } catch (IOException e) {
                e.printStackTrace();
                snapshot = null;
                return obj;
            }
            if (snapshot != null) {
                ObjectInputStream in = null;
                try {
                    in = new ObjectInputStream(snapshot.getInputStream(0));
                    obj = in.readObject();
                } catch (StreamCorruptedException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    // Both the stream and the snapshot are closed on every path, so the entry is
                    // not left open.
                    closeQuietly(in);
                    snapshot.close();
                }
            }
        }
        return obj;
    }

    /**
     * Opens a snapshot only to test presence and closes it at once; a read error counts as absent.
     */
    public static boolean exists(DiskLruCache cache, String key) {
        boolean valid = false;
        synchronized (cache) {
            DiskLruCache.Snapshot snapshot = null;
            try {
                snapshot = cache.get(key);
            } catch (IOException e) {
                e.printStackTrace();
                snapshot = null;
                return valid;
            }
            if (snapshot != null) {
                valid = true;
                snapshot.close();
            }
        }
        return valid;
    }

    /**
     * Returns true only after the edit has been committed.
     */
    public static boolean writeObject(DiskLruCache cache, String key, Serializable obj) {
        boolean valid = false;
        synchronized (cache) {
            DiskLruCache.Editor editor = null;
            try {
                // DiskLruCache returns null while another edit of the same key is in progress. In
                // that case nothing is written and false is returned.
                editor = cache.edit(key);
            } catch (IOException e) {
                e.printStackTrace();
                editor = null;
                return valid;
            }
            if (editor != null) {
                ObjectOutputStream out = null;
                try {
                    out = new ObjectOutputStream(editor.newOutputStream(0));
                    out.writeObject(obj);
                    // Closing before commit flushes all serialized bytes into the entry. Setting
                    // out to null stops the finally block from closing it a second time.
                    out.close();
                    out = null;
                    editor.commit();
                    valid = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    try {
                        // Aborting discards the partial write, so any earlier value for the key
                        // stays readable.
                        editor.abort();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                } finally {
                    if (out != null) {
                        closeQuietly(out);
                    }
                }
            }
        }
        return valid;
    }

    /**
     * Passes on DiskLruCache.remove's answer; false when the key was absent or removal failed.
     */
    public static boolean remove(DiskLruCache cache, String key) {
        boolean valid = false;
        synchronized (cache) {
            try {
                boolean ret = cache.remove(key);
                valid = ret;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return valid;
    }

    private static void closeQuietly(Closeable Closeable) {
        if (Closeable != null) {
            try {
                Closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
