/*
 * Static shortcuts around Glide's entry points that return the request manager typed as
 * GlideRequests. Each cast succeeds only if Glide's configured request manager factory produces
 * GlideRequests; otherwise it throws ClassCastException.
 */
package app.image.glide;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

public abstract class GlideWith {
    public static Glide getGlide(Context context) {
        return Glide.get(context);
    }

    public static GlideRequests getRequests(Context context) {
        return (GlideRequests) Glide.with(context);
    }

    public static GlideRequests getRequestsForView(View view) {
        return (GlideRequests) Glide.with(view);
    }

    public static GlideRequests getRequestsForFragment(Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }
}
