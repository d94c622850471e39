/*
 * Turns a count into display text, either scaling by powers of ten through string resources or
 * dividing by 2^20 for a fixed one-decimal M suffix.
 */
package com.obbedex.store.util;

import com.obbedex.store.R;
import com.obbedex.store.StoreManager;

public abstract class SizeFormatter {
    public static String formatSize(long size) {
        String ret = null;
        // For example, 250000000 passes 2.5 to size_format_100m, 50000 passes 5.0 to
        // size_format_10k, and 9999 stays "9999".
        if (size > 99999999) {
            ret = StoreManager.getApplication().getString(R.string.size_format_100m,
                    (float) ((float) size / (float) 100000000));
        } else if (size > 9999) {
            ret = StoreManager.getApplication().getString(R.string.size_format_10k,
                    (float) ((float) size / (float) 10000));
        } else {
            ret = Long.toString(size);
        }
        return ret;
    }

    public static String formatSizeInMb(long size) {
        return String.format("%.1fM", size / 1048576.0f);
    }
}
