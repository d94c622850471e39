/*
 * Glide helpers that load URLs or drawables into ImageViews, mostly with center-crop and one
 * shared placeholder for both loading and errors. A null view or context makes a method return
 * early without loading. Three wrappers delegate to loadWithFallback. On failure it posts a single
 * retry through loadAndMarkLoaded with memory and disk caching off, and a successful retry sets
 * the imageLoaded flag.
 */
package com.obbedex.store.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import app.image.glide.AppRequestBuilder;
import app.image.glide.GlideWith;
import com.obbedex.store.R;

public abstract class ImageLoadUtil {

    /**
     * Set to true by loadAndMarkLoaded after a successful load with markLoaded; nothing in this
     * class resets it.
     */
    public static boolean imageLoaded = false;

    // Width and height are not applied; the URL is returned unchanged.
    public static String toThumbUrl(String url, int width, int height) {
        return url;
    }

    /**
     * Delivers the bitmap through a SimpleTarget instead of into the view, so no placeholder,
     * error image or scale type is applied, and the bitmap is set only on success.
     */
    public static void loadImage(
            String url,
            ImageView view) {
        if (view == null) {
            return;
        }
        GlideWith.getRequests(view.getContext())
                .asBitmap()
                .load(url)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(
                            Bitmap resource,
                            Transition<? super Bitmap> transition) {
                        view.setImageBitmap(resource);
                    }
                });
    }

    public static void loadImageSafe(
            Context context,
            String url,
            ImageView view) {
        if (context == null || view == null) {
            return;
        }
        loadWithFallback(context, url, view);
    }

    /**
     * fragment.getContext() can be null when the fragment is detached; loadWithFallback then uses
     * the view's own context.
     */
    public static void loadImageForFragment(
            Fragment fragment,
            String url,
            ImageView view) {
        if (fragment == null || view == null) {
            return;
        }
        loadWithFallback(fragment.getContext(), url, view);
    }

    public static void loadImageForView(
            String url,
            ImageView view) {
        if (view == null) {
            return;
        }
        loadWithFallback(view.getContext(), url, view);
    }

    /**
     * Takes a request that is already built and uses the shared placeholder as both placeholder
     * and error image. A NullPointerException, for instance from a null request, is printed
     * instead of thrown.
     */
    public static void loadCropped(
            AppRequestBuilder request,
            ImageView view) {
        if (view == null) {
            return;
        }
        try {
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            request.placeholder(R.drawable.image_placeholder)
                    .error(R.drawable.image_placeholder)
                    .into(view);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The caller's placeholder serves as both placeholder and error image; there is no retry on
     * failure.
     */
    public static void loadCroppedWithPlaceholder(
            Context context,
            String url,
            ImageView view,
            int placeholder) {
        if (context == null || view == null) {
            return;
        }
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        GlideWith.getRequests(context)
                .load(url)
                .placeholder(placeholder)
                .error(placeholder)
                .into(view);
    }

    public static void loadWithFallback(
            Context context,
            String url,
            ImageView view) {
        if (view == null) {
            return;
        }
        // Falls back to the view's context when none is given; if both are null the view is left
        // untouched.
        Context ctx = context != null ? context : view.getContext();
        if (ctx == null) {
            return;
        }
        try {
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            GlideWith.getRequests(ctx)
                    .load(url)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(
                                Drawable resource,
                                Object model,
                                Target<Drawable> target,
                                DataSource dataSource,
                                boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(
                                GlideException e,
                                Object model,
                                Target<Drawable> target,
                                boolean isFirstResource) {
                            // Retry once, bypassing the memory and disk caches
                            try {
                                ImageView v = view;
                                // Posting to the view's queue starts the retry outside the failure
                                // callback. The retry has no failure handler of its own, so a
                                // second failure just shows the error placeholder instead of
                                // looping.
                                v.post(() -> ImageLoadUtil.loadAndMarkLoaded(url, v, true));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            // Returning false lets Glide show the error placeholder while the
                            // retry is pending.
                            return false;
                        }
                    })
                    .placeholder(R.drawable.image_placeholder)
                    .error(R.drawable.image_placeholder)
                    .into(view);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Skips both the memory cache and the disk cache, so each call fetches from the source again.
     */
    public static void loadAndMarkLoaded(
            String url,
            ImageView view,
            boolean markLoaded) {
        if (view == null) {
            return;
        }
        Context context = view.getContext();
        if (context == null) {
            return;
        }
        try {
            GlideWith.getRequests(context)
                    .load(url)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(
                                Drawable resource,
                                Object model,
                                Target<Drawable> target,
                                DataSource dataSource,
                                boolean isFirstResource) {
                            // The flag only moves from false to true; with markLoaded false it is
                            // left unchanged.
                            if (markLoaded && !ImageLoadUtil.imageLoaded) {
                                ImageLoadUtil.imageLoaded = true;
                            }
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(
                                GlideException e,
                                Object model,
                                Target<Drawable> target,
                                boolean isFirstResource) {
                            return false;
                        }
                    })
                    .placeholder(R.drawable.image_placeholder)
                    .error(R.drawable.image_placeholder)
                    .into(view);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Plain load with Glide defaults: no placeholder, scale type or retry.
     */
    public static void loadSimple(
            Context context,
            String url,
            ImageView view) {
        if (context == null || view == null) {
            return;
        }
        GlideWith.getRequests(context)
                .load(url)
                .into(view);
    }

    /**
     * Requires the fragment to be attached to an activity. The drawable is loaded through the
     * fragment-scoped request manager, and loadCropped then adds center-crop and the placeholder.
     */
    public static void loadDrawableForFragment(
            Fragment fragment,
            Drawable drawable,
            ImageView view) {
        try {
            if (fragment == null || fragment.getActivity() == null || view == null) {
                return;
            }
            loadCropped(GlideWith.getRequestsForFragment(fragment).load(drawable), view);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }
}
