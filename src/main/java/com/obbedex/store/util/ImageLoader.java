/*
 * Loads remote images and drawables into ImageViews through Glide request managers obtained from
 * GlideWith for a context or fragment. Most entry points reject a null view or owner and then
 * delegate to loadWithFallback, which applies centre crop and uses the default app icon as both
 * placeholder and error image. When that load fails, a retry is posted to the view and runs
 * through loadImageMarkingLoaded with caching disabled. A successful retry sets the shared
 * imageLoaded flag.
 */
package com.obbedex.store.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.obbedex.store.R;

import app.image.glide.GlideWith;
import app.image.glide.AppRequestBuilder;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

public abstract class ImageLoader {
    /**
     * Process-wide flag set by the first successful retried load. Nothing in this class clears it,
     * so it records whether any retry has ever succeeded.
     */
    public static boolean imageLoaded = false;

    public static void loadImage(String url, ImageView imageView) {
        if (imageView == null) {
            return;
        }

        // Decodes a Bitmap into a custom target instead of the view itself, so no placeholder,
        // error image or scale type is applied.
        GlideWith.getRequests(imageView.getContext()).asBitmap()
                .load(url)
                .into(new CustomTarget() {
                    @Override
                    public void onResourceReady(Object resource, Transition transition) {
                        imageView.setImageBitmap((Bitmap) resource);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
    }

    public static void loadImageWithContext(Context context, String url, ImageView imageView) {
        if (context == null || imageView == null) {
            return;
        }
        loadWithFallback(context, url, imageView);
    }

    public static void loadImageForFragment(Fragment fragment, String url, ImageView imageView) {
        if (fragment == null || imageView == null) {
            return;
        }
        // A detached fragment can return a null context; loadWithFallback then uses the view's own
        // context instead.
        loadWithFallback(fragment.getContext(), url, imageView);
    }

    public static void loadImageWithViewContext(String url, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        loadWithFallback(imageView.getContext(), url, imageView);
    }

    public static void loadCenterCrop(AppRequestBuilder builder, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        // The builder arrives with its model already set, and this only adds the crop, the default
        // icon and the target. A NullPointerException from the chain is printed and otherwise
        // ignored.
        try {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            builder.placeholder(R.drawable.ic_default_app_icon)
                    .error(R.drawable.ic_default_app_icon)
                    .into(imageView);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
    public static void loadCenterCropWithPlaceholder(Context context, String url, ImageView imageView, int defaultResId) {
        if (context == null || imageView == null) {
            return;
        }
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Uses the same crop as loadCenterCrop, but the caller chooses the drawable shown while
        // loading and on failure.
        GlideWith.getRequests(context).load(url)
                .placeholder(defaultResId)
                .error(defaultResId)
                .into(imageView);
    }

    public static void loadWithFallback( Context explicitContext, String url, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        // An explicit context wins. A null one is replaced by the view's context, and if both are
        // null nothing is loaded.
        Context context = explicitContext == null ? imageView.getContext() : explicitContext;
        if (context == null) {
            return;
        }
        try {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            GlideWith.getRequests(context).load(url)
                    .listener(new RequestListener() {
                        @Override
                        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false lets Glide deliver the resource to the view as
                            // usual.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                            try {
                                // Posting runs the retry in a later pass of the view's message
                                // queue instead of inside this callback. The error icon stays on
                                // the view in the meantime.
                                imageView.post(() -> retryLoad(url, imageView));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            // Returning false still lets Glide show the error drawable for this
                            // attempt.
                            return false;
                        }

                        private void retryLoad(String url, ImageView imageView) {
                            ImageLoader.loadImageMarkingLoaded(url, imageView, true);
                        }
                    })
                    .placeholder(R.drawable.ic_default_app_icon)
                    .error(R.drawable.ic_default_app_icon)
                    .into(imageView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Loads without memory or disk caching, so the URL is fetched again instead of reusing cached
     * data. When retried is true, a successful load sets imageLoaded.
     */
    public static void loadImageMarkingLoaded(String url, ImageView imageView, boolean retried) {
        if (imageView == null) {
            return;
        }
        Context context = imageView.getContext();
        if (context == null) {
            return;
        }
        try {
            GlideWith.getRequests(context).load(url)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .listener(new RequestListener() {
                        @Override
                        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                            // Only loads flagged as retries set the flag, and once it is true it
                            // stays true.
                            if (retried && !imageLoaded) {
                                imageLoaded = true;
                            }
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .placeholder(R.drawable.ic_default_app_icon)
                    .error(R.drawable.ic_default_app_icon)
                    .into(imageView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // 原样返回 URL
    public static String resolveUrl(String url, int width, int height) {
        return url;
    }

    /**
     * Loads with the corners rounded to radius pixels, only while the fragment is attached.
     */
    public static void loadRounded(Fragment fragment, String url, ImageView imageView, int radius) {
        // The activity check skips loading for a fragment that is not attached.
        if (fragment == null || fragment.getActivity() == null || imageView == null) {
            return;
        }
        GlideWith.getRequestsForFragment(fragment).load(url)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(Math.max(radius, 1))))
                .into(imageView);
    }

    public static void loadSimple(Context ctx, String url, ImageView iv) {
        if (ctx == null || iv == null) return;
        // Sets no crop, placeholder or error image, so Glide's defaults apply.
        GlideWith.getRequests(ctx).load(url).into(iv);
    }

    /**
     * Loads an in-memory drawable through the fragment-scoped request manager and hands the
     * builder to loadCenterCrop for the crop and default-icon placeholder.
     */
    public static void loadDrawable(Fragment fragment, Drawable drawable, ImageView iv) {
        try {
            if (fragment != null && fragment.getActivity() != null && iv != null) {
                loadCenterCrop(GlideWith.getRequestsForFragment(fragment)
                        .load(drawable), iv);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
