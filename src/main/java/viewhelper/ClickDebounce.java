package viewhelper;

import android.view.MotionEvent;
import android.view.View;

import listener.ClickHandler;

/**
 * Hover hook for a button: the handler gets true when the pointer enters the view and false when it leaves.
 */
public abstract class ClickDebounce {
    public static void attach(View view, ClickHandler handler) {
        if (view == null || handler == null) {
            return;
        }
        view.setOnHoverListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_HOVER_ENTER:
                    handler.handle(true);
                    break;
                case MotionEvent.ACTION_HOVER_EXIT:
                    handler.handle(false);
                    break;
                default:
                    break;
            }
            // The event stays unconsumed so the view's own hover state still changes.
            return false;
        });
    }
}
