/*
 * An LRU map from classes to their canonical names. On a miss, LruCache.get calls create and
 * stores the name it returns.
 */
package app.util;

import android.util.LruCache;

public class ClassKeyCache extends LruCache<Class, Object> {

    public ClassKeyCache(int maxSize) {
        super(maxSize);
    }

    protected String classKey(Class key) {
        return key.getCanonicalName();
    }


    @Override
    protected Object create(Class key) {
        return classKey(key);
    }
}
