/*
 * Bridges Glide's startup hooks to the app's own configuration. The app's options and
 * manifest-parsing choice are passed through unchanged. Component registration runs the OkHttp
 * integration first and the app module second, on the same registry. No module classes are
 * excluded.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.integration.okhttp3.OkHttpLibraryGlideModule;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.obbedex.store.common.StoreGlideModule;

import java.util.Collections;
import java.util.Set;

import app.image.glide.GlideRequests;

/**
 * What Glide's annotation processor would generate for the app's module (StoreGlideModule): Glide looks this class up
 * by name, runs the library module and the app module, and builds GlideRequests as request managers, so that
 * app.image.glide.GlideWith's casts hold.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final StoreGlideModule appGlideModule;

    /**
     * The app module is created once per instance and shared by the option, registration and
     * manifest callbacks below.
     */
    public GeneratedAppGlideModuleImpl(Context context) {
        appGlideModule = new StoreGlideModule();
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // The OkHttp integration registers before the app module, so StoreGlideModule's
        // registerComponents always sees a registry that already holds the OkHttp components.
        new OkHttpLibraryGlideModule().registerComponents(context, glide, registry);
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    public Set<Class<?>> getExcludedModuleClasses() {
        // An empty set means no module found through manifest parsing is skipped.
        return Collections.emptySet();
    }

    @NonNull
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // Every RequestManager Glide creates through this factory, for any lifecycle or context,
        // is a GlideRequests built from the same four arguments.
        return new RequestManagerRetriever.RequestManagerFactory() {
            @NonNull
            @Override
            public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                                        @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
                return new GlideRequests(glide, lifecycle, treeNode, context);
            }
        };
    }
}
