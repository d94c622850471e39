/*
 * A request manager whose builders are AppRequestBuilder and whose default options are
 * AppRequestOptions. Glide calls as with the wanted resource class, and asBitmap, asDrawable and
 * the load overloads reach a builder that way and cast it back. setRequestOptions wraps any other
 * options object before storing it.
 */
package app.image.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class GlideRequests extends RequestManager {
    public GlideRequests(com.bumptech.glide.Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public AppRequestBuilder as(Class resourceClass) {
        // Every builder this manager creates starts here. The casts in asBitmap, asDrawable and load hold only if
        // the superclass builds through as.
        return new AppRequestBuilder(glide, this, resourceClass, context);
    }

    @Override
    public AppRequestBuilder asBitmap() {
        return (AppRequestBuilder) super.asBitmap();
    }

    @Override
    public AppRequestBuilder asDrawable() {
        return (AppRequestBuilder) super.asDrawable();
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
    public AppRequestBuilder load(String string) {
        return (AppRequestBuilder) super.load(string);
    }

    @Override
    protected void setRequestOptions(RequestOptions toSet) {
        // An AppRequestOptions is stored as given. Anything else is applied onto a fresh
        // AppRequestOptions, which copies its set values, so a plain RequestOptions with
        // centerCrop is stored as an AppRequestOptions with centerCrop.
        if (toSet instanceof AppRequestOptions) {
            super.setRequestOptions(toSet);
        } else {
            super.setRequestOptions(new AppRequestOptions().apply(toSet));
        }
    }
}
