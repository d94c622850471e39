/*
 * Casts findViewById's result to the caller's View subtype, so call sites need no explicit cast.
 */
package com.obbedex.store.recommend;

import android.view.View;

/**
 * View工具
 */
public class ViewFindUtils {

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View v, int id) {
        return (T) v.findViewById(id);
    }

}
