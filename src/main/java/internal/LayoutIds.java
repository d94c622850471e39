package internal;

import com.obbedex.store.R;

/**
 * Layouts of the tracker's own screens.
 */
public final class LayoutIds {
    /**
     * DAScreenSharer: a plain dark page shown while the screen projection is being set up.
     */
    public static final int screenSharer = R.layout.da_screen_sharer;

    private LayoutIds() {
    }
}
