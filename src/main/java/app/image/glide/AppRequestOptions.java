/*
 * Mirrors AppRequestBuilder for option objects: each setter forwards to RequestOptions and casts
 * the result back, so option chains keep this type. GlideRequests.setRequestOptions converts plain
 * RequestOptions into this class before storing them.
 */
package app.image.glide;

import android.content.res.Resources;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Transformation;

public final class AppRequestOptions extends RequestOptions implements Cloneable {
    /**
     * PREFER_RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888, so a 100 by 100 bitmap takes
     * 20000 bytes instead of 40000. Glide may still use ARGB_8888 for images with alpha.
     */
    @Override
    public AppRequestOptions format(DecodeFormat strategy) {
        return (AppRequestOptions) super.format(strategy);
    }

    @Override
    public AppRequestOptions centerCrop() {
        return (AppRequestOptions) super.centerCrop();
    }

    /**
     * Scales the image to fit inside the target and keeps its aspect ratio, but unlike fitCenter
     * it never scales a smaller image up.
     */
    @Override
    public AppRequestOptions centerInside() {
        return (AppRequestOptions) super.centerInside();
    }

    /**
     * Crops the image to a circle, and the pixels outside the circle are transparent.
     */
    @Override
    public AppRequestOptions circleCrop() {
        return (AppRequestOptions) super.circleCrop();
    }

    @Override
    public AppRequestOptions fitCenter() {
        return (AppRequestOptions) super.fitCenter();
    }

    @Override
    public AppRequestOptions override(int width, int height) {
        return (AppRequestOptions) super.override(width, height);
    }

    @Override
    public AppRequestOptions placeholder(int value) {
        return (AppRequestOptions) super.placeholder(value);
    }

    @Override
    public AppRequestOptions priority(Priority priority) {
        return (AppRequestOptions) super.priority(priority);
    }

    @Override
    public AppRequestOptions set(Option option, Object value) {
        return (AppRequestOptions) super.set(option, value);
    }

    /**
     * The key is mixed into the cache key, so a new key makes Glide load again instead of reusing
     * an entry cached under the old key.
     */
    @Override
    public AppRequestOptions signature(Key key) {
        return (AppRequestOptions) super.signature(key);
    }

    @Override
    public AppRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (AppRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public AppRequestOptions skipMemoryCache(boolean value) {
        return (AppRequestOptions) super.skipMemoryCache(value);
    }

    @Override
    public AppRequestOptions theme(Resources.Theme theme) {
        return (AppRequestOptions) super.theme(theme);
    }

    @Override
    public AppRequestOptions transform(Transformation transformation) {
        return (AppRequestOptions) super.transform(transformation);
    }

    @Override
    public AppRequestOptions useAnimationPool(boolean value) {
        return (AppRequestOptions) super.useAnimationPool(value);
    }

    /**
     * Copies into this object only the options that other has set, and leaves the rest as they
     * are.
     */
    @Override
    public AppRequestOptions apply(BaseRequestOptions other) {
        return (AppRequestOptions) super.apply(other);
    }

    /**
     * After autoClone, calling a setter on a locked instance changes a copy instead of throwing
     * IllegalStateException.
     */
    @Override
    public AppRequestOptions autoClone() {
        return (AppRequestOptions) super.autoClone();
    }

    @Override
    public AppRequestOptions clone() {
        return (AppRequestOptions) super.clone();
    }

    @Override
    public AppRequestOptions decode(Class decodeClass) {
        return (AppRequestOptions) super.decode(decodeClass);
    }

    @Override
    public AppRequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (AppRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public AppRequestOptions downsample(DownsampleStrategy downsampleStrategy) {
        return (AppRequestOptions) super.downsample(downsampleStrategy);
    }

    @Override
    public AppRequestOptions error(int value) {
        return (AppRequestOptions) super.error(value);
    }
}
