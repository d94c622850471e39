/*
 * Glide configuration: when Glide applies options, it sizes memory with a default calculator,
 * builds a bitmap pool from that size and makes ARGB_8888 the default decode format. It keeps that
 * same pool object so other code can reach it through the static getInstance() and then
 * getBitmapPool().
 */
package com.obbedex.store;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

public class MyAppGlideModule extends AppGlideModule {
    private static MyAppGlideModule instance;

    public MyAppGlideModule() {
        // Each construction overwrites the static, so getInstance() returns the last module built,
        // and null before any is built.
        instance = this;
    }

    private MemorySizeCalculator memoryCalculator;
    private LruBitmapPool bitmapPool;

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        memoryCalculator = new MemorySizeCalculator.Builder(context).build();
        bitmapPool =  new LruBitmapPool(memoryCalculator.getBitmapPoolSize());
        builder.setMemorySizeCalculator(memoryCalculator)
               .setBitmapPool(bitmapPool);
        builder.setDefaultRequestOptions(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888));
        super.applyOptions(context, builder);
    }

    public static MyAppGlideModule getInstance() {
        return instance;
    }

    public LruBitmapPool getBitmapPool() {
        return bitmapPool;
    }
}
