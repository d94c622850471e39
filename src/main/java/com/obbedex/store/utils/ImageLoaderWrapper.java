/*
 * Static helpers that load images into views, or as bitmaps, with Glide through the application
 * context saved by init. init must run before any load, because every load uses appContext. init
 * also makes Glide fetch network URLs through OkHttp. A null or empty URL is skipped, and the view
 * is left untouched.
 */
package com.obbedex.store.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.InputStream;

import okhttp3.OkHttpClient;

public class ImageLoaderWrapper {
    private static Context appContext;

    public static void init(Context context) {
        // Keeping the application context means loads follow the application's lifecycle, not any
        // activity's.
        appContext = context.getApplicationContext();
        // Replaces the loader that turns a GlideUrl into an InputStream, so Glide's network
        // fetches go through OkHttp.
        Glide.get(appContext).getRegistry()
                .replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(new OkHttpClient()));
    }

    public static void loadImageWithSize(ImageView imageView, String url, int defaultImg) {
        if (!TextUtils.isEmpty(url)) {
            // Only URLs on these two hosts get a resize query asking for a square image of the
            // view size plus a margin.
            if (url.contains("images.cdn.example")
                    || url.contains("images.dev.example:8204")) {
                final int margin = 10;
                // defaultImg is read as a dimension resource. For example, a 48 px dimension gives
                // size 58 and the suffix ?fop=imageView/0/w/58/h/58.
                int size = appContext.getResources().getDimensionPixelOffset(defaultImg) + margin;
                url = url + "?fop=imageView/0/w/" + size + "/h/" + size;
            }

            Log.d("image", "loadImage: " + url);

            Glide.with(appContext)
                    .load(url)
                    .centerCrop()
                    .into(imageView);
        }
    }

    public static void loadImage(ImageView imageView, String url) {
        if (!TextUtils.isEmpty(url)) {
            Glide.with(appContext).load(url).into(imageView);
        }
    }

    public static void loadImageWithPlaceholder(ImageView imageView, String url, Drawable placeholder) {
        if (!TextUtils.isEmpty(url)) {
            Glide.with(appContext)
                    .load(url)
                    .placeholder(placeholder)
                    .into(imageView);
        }
    }

    /**
     * Passes the decoded bitmap, or a failure, to callback, which may be null. For an empty URL
     * neither callback method is called.
     */
    public static void loadBitmap(String url, final LoadCallback callback) {
        if (!TextUtils.isEmpty(url)) {
            Glide.with(appContext)
                    .asBitmap()
                    .load(url)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            if (callback != null) {
                                callback.onLoaded(resource);
                            }
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            if (callback != null) {
                                callback.onFailed();
                            }
                        }
                    });
        }
    }

    public interface LoadCallback {
        void onLoaded(Bitmap bitmap);
        void onFailed();
    }
}
