package app.image.glide;

import android.content.res.Resources;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import app.image.glide.RequestOptions;

import load.Key;
import load.Option;
import load.Strategy;
import load.Transformation;

/**
 * Every override only narrows the return type, so a chain of calls keeps the AppRequestOptions
 * type. Each cast assumes the superclass returns this object or another of the same runtime class;
 * a superclass change that returns a plain RequestOptions would fail at runtime here.
 */
public final class AppRequestOptions extends RequestOptions implements Cloneable {
    @Override
    public AppRequestOptions k(Strategy strategy) {
        return (AppRequestOptions) super.k(strategy);
    }

    @Override
    public AppRequestOptions S() {
        return (AppRequestOptions) super.S();
    }

    @Override
    public AppRequestOptions T() {
        return (AppRequestOptions) super.T();
    }

    @Override
    public AppRequestOptions U() {
        return (AppRequestOptions) super.U();
    }

    @Override
    public AppRequestOptions V() {
        return (AppRequestOptions) super.V();
    }

    @Override
    public AppRequestOptions override(int width, int height) {
        return (AppRequestOptions) super.override(width, height);
    }

    @Override
    public AppRequestOptions Z(int value) {
        return (AppRequestOptions) super.Z(value);
    }

    @Override
    public AppRequestOptions priority(Priority priority) {
        return (AppRequestOptions) super.priority(priority);
    }

    @Override
    public AppRequestOptions set(Option option, Object value) {
        return (AppRequestOptions) super.set(option, value);
    }

    @Override
    public AppRequestOptions g0(Key key) {
        return (AppRequestOptions) super.g0(key);
    }

    @Override
    public AppRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (AppRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public AppRequestOptions i0(boolean value) {
        return (AppRequestOptions) super.i0(value);
    }

    @Override
    public AppRequestOptions theme(Resources.Theme theme) {
        return (AppRequestOptions) super.theme(theme);
    }

    @Override
    public AppRequestOptions l0(Transformation transformation) {
        return (AppRequestOptions) super.l0(transformation);
    }

    @Override
    public AppRequestOptions o0(boolean value) {
        return (AppRequestOptions) super.o0(value);
    }

    @Override
    public AppRequestOptions apply(BaseRequestOptions other) {
        // GlideRequests.setRequestOptions relies on this to copy plain options into a fresh
        // AppRequestOptions.
        return (AppRequestOptions) super.apply(other);
    }

    @Override
    public AppRequestOptions b() {
        return (AppRequestOptions) super.b();
    }

    @Override
    public AppRequestOptions clone() {
        // Keeping the subclass type on clone lets a copied options chain continue without casts at
        // the call site.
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
    public AppRequestOptions j(int value) {
        return (AppRequestOptions) super.j(value);
    }
}
