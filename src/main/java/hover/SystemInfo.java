package hover;

import android.view.MotionEvent;

/**
 * A view that grows while hovered or touched. Its scrolling parent hands it the end of every touch (UP or CANCEL), so
 * that it can drop the touch-hover state even when the touch ended outside it.
 */
public interface SystemInfo {
    void onParentTouchEnd(MotionEvent event);
}
