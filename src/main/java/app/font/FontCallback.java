/*
 * Abstract callback that receives either a loaded Typeface or an integer failure reason.
 */
package app.font;

import android.graphics.Typeface;

public abstract class FontCallback {
    public abstract void onFailed(int reason);

    public abstract void onFontReceived(Typeface typeface, boolean fontResolvedSynchronously);
}
