/*
 * Turns font-loading results into a single TypefaceCallback. A received typeface is passed
 * through, and a failure delivers the fallback typeface given at construction. After cancel(),
 * neither path reaches the callback.
 */
package app.font;

import android.graphics.Typeface;

public final class FontCallbackAdapter extends FontCallback {
    /**
     * Set only by cancel() and never cleared, so cancellation is permanent for this adapter.
     */
    private boolean cancelled;
    private final TypefaceCallback callback;
    private final Typeface typeface;

    public FontCallbackAdapter(TypefaceCallback typefaceCallback, Typeface typeface) {
        this.typeface = typeface;
        this.callback = typefaceCallback;
    }

    /**
     * Both result paths go through here, so the cancelled check lives in one place.
     */
    private void applyTypeface(Typeface typeface) {
        if (!this.cancelled) {
            this.callback.onTypefaceReady(typeface);
        }
    }

    @Override
    public void onFailed(int reason) {
        applyTypeface(this.typeface);
    }

    @Override
    public void onFontReceived(Typeface typeface, boolean fontResolvedSynchronously) {
        applyTypeface(typeface);
    }

    public void cancel() {
        this.cancelled = true;
    }

    public interface TypefaceCallback {
        void onTypefaceReady(Typeface typeface);
    }
}
