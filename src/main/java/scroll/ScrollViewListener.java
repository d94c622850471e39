package scroll;

/**
 * Scroll callbacks of a StickyScrollView.
 */
public interface ScrollViewListener {
    /**
     * topHit: the content has left its top position (true) or is back at it (false).
     */
    void onTopChanged(boolean topHit);

    /**
     * isVisible: the bottom of the content is reached (true) or left (false).
     */
    void onBottomChanged(boolean isVisible);

    void onScrollChanged(int l, int t, int oldl, int oldt);
}
