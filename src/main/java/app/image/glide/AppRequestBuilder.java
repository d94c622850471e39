/*
 * Gives every chained Glide request call the return type AppRequestBuilder, so a chain started
 * from GlideRequests keeps this type without casts at the call site. Each override forwards to
 * RequestBuilder and casts the result, adding no state or behaviour. GlideRequests.as constructs
 * it, and the other builder-returning methods of GlideRequests reach it through that method.
 */
package app.image.glide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;

public class AppRequestBuilder extends RequestBuilder implements Cloneable {
    /**
     * Package-private, so code outside app.image.glide gets builders through GlideRequests.
     * transcodeClass is the resource type the request finally delivers, such as Bitmap or
     * Drawable.
     */
    AppRequestBuilder(Glide glide, RequestManager requestManager, Class transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Replaces any listeners set before, while addListener below appends to them. Each cast in
     * this class holds only while the superclass returns this builder or a copy of it.
     */
    @Override
    public AppRequestBuilder listener(RequestListener requestListener) {
        return (AppRequestBuilder) super.listener(requestListener);
    }

    @Override
    public AppRequestBuilder apply(BaseRequestOptions baseRequestOptions) {
        return (AppRequestBuilder) super.apply(baseRequestOptions);
    }

    /**
     * The cast relies on the superclass copying through Object.clone, which keeps the runtime
     * class as AppRequestBuilder.
     */
    @Override
    public AppRequestBuilder clone() {
        return (AppRequestBuilder) super.clone();
    }

    @Override
    public AppRequestBuilder decode(Class tClass) {
        return (AppRequestBuilder) super.decode(tClass);
    }

    @Override
    public AppRequestBuilder diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (AppRequestBuilder) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public AppRequestBuilder downsample(DownsampleStrategy downsampleStrategy) {
        return (AppRequestBuilder) super.downsample(downsampleStrategy);
    }

    /**
     * Takes the id of a drawable resource shown when the load fails.
     */
    @Override
    public AppRequestBuilder error(int i) {
        return (AppRequestBuilder) super.error(i);
    }

    @Override
    public AppRequestBuilder addListener(RequestListener requestListener) {
        return (AppRequestBuilder) super.addListener(requestListener);
    }

    @Override
    public AppRequestBuilder load(Drawable drawable) {
        return (AppRequestBuilder) super.load(drawable);
    }

    @Override
    public AppRequestBuilder load(Integer resourceId) {
        return (AppRequestBuilder) super.load(resourceId);
    }

    @Override
    public AppRequestBuilder load(Object model) {
        return (AppRequestBuilder) super.load(model);
    }

    @Override
    public AppRequestBuilder load(String string) {
        return (AppRequestBuilder) super.load(string);
    }

    @Override
    public AppRequestBuilder centerCrop() {
        return (AppRequestBuilder) super.centerCrop();
    }

    @Override
    public AppRequestBuilder centerInside() {
        return (AppRequestBuilder) super.centerInside();
    }

    @Override
    public AppRequestBuilder circleCrop() {
        return (AppRequestBuilder) super.circleCrop();
    }

    @Override
    public AppRequestBuilder fitCenter() {
        return (AppRequestBuilder) super.fitCenter();
    }

    /**
     * Sets the decode size in pixels instead of measuring the target, e.g. override(200, 100)
     * decodes for a 200 by 100 box.
     */
    @Override
    public AppRequestBuilder override(int width, int height) {
        return (AppRequestBuilder) super.override(width, height);
    }

    @Override
    public AppRequestBuilder placeholder(int value) {
        return (AppRequestBuilder) super.placeholder(value);
    }

    @Override
    public AppRequestBuilder priority(Priority priority) {
        return (AppRequestBuilder) super.priority(priority);
    }

    @Override
    public AppRequestBuilder set(Option option, Object value) {
        return (AppRequestBuilder) super.set(option, value);
    }

    @Override
    public AppRequestBuilder signature(Key key) {
        return (AppRequestBuilder) super.signature(key);
    }

    /**
     * Glide accepts only values from 0 to 1 and throws IllegalArgumentException otherwise. For
     * example, 0.5 on a 200 by 100 target loads at 100 by 50.
     */
    @Override
    public AppRequestBuilder sizeMultiplier(float sizeMultiplier) {
        return (AppRequestBuilder) super.sizeMultiplier(sizeMultiplier);
    }

    /**
     * true bypasses only the memory cache; disk caching still follows diskCacheStrategy.
     */
    @Override
    public AppRequestBuilder skipMemoryCache(boolean value) {
        return (AppRequestBuilder) super.skipMemoryCache(value);
    }

    @Override
    public AppRequestBuilder theme(Resources.Theme theme) {
        return (AppRequestBuilder) super.theme(theme);
    }

    /**
     * Replaces earlier transformations such as centerCrop instead of stacking on them.
     */
    @Override
    public AppRequestBuilder transform(Transformation transformation) {
        return (AppRequestBuilder) super.transform(transformation);
    }

    @Override
    public AppRequestBuilder useAnimationPool(boolean value) {
        return (AppRequestBuilder) super.useAnimationPool(value);
    }
}
