/*
 * Holds integer resource identifiers for attributes, dimensions, one view id and one styleable
 * array, grouped into nested classes that cannot be instantiated. The styleable index constants
 * give each attribute's position in the RecyclerView array.
 */
package androidx.recyclerview;

public final class R_2 {
    private R_2() {}

    public static final class attr {
        /**
         * These are inline constants, so their values are copied into callers, and the same
         * numbers reappear as entries 3 to 7 of the styleable array.
         */
        public static final int fastScrollEnabled = 2130968963;
        public static final int fastScrollHorizontalThumbDrawable = 2130968964;
        public static final int fastScrollHorizontalTrackDrawable = 2130968965;
        public static final int fastScrollVerticalThumbDrawable = 2130968966;
        public static final int fastScrollVerticalTrackDrawable = 2130968967;
        public static final int layoutManager = 2130969123;
        /**
         * Unlike its inline siblings, recyclerViewStyle is assigned in the static block, so it is
         * not a compile-time constant and callers read it at run time.
         */
        public static final int recyclerViewStyle;
        public static final int reverseLayout = 2130969384;
        public static final int spanCount = 2130969445;
        public static final int stackFromEnd = 2130969456;

        static {
            recyclerViewStyle = 2130969374;
        }

        private attr() {}
    }

    public static final class dimen {
        public static final int fastscroll_default_thickness;
        public static final int fastscroll_margin;
        public static final int fastscroll_minimum_range;
        public static final int item_touch_helper_max_drag_scroll_per_frame;
        public static final int item_touch_helper_swipe_escape_max_velocity;
        public static final int item_touch_helper_swipe_escape_velocity;

        static {
            fastscroll_default_thickness = 2131165599;
            fastscroll_margin = 2131165600;
            fastscroll_minimum_range = 2131165601;
            item_touch_helper_max_drag_scroll_per_frame = 2131165693;
            item_touch_helper_swipe_escape_max_velocity = 2131165694;
            item_touch_helper_swipe_escape_velocity = 2131165695;
        }

        private dimen() {}
    }

    public static final class id {
        public static final int item_touch_helper_previous_elevation;

        static {
            item_touch_helper_previous_elevation = 2131362393;
        }

        private id() {}
    }

    public static final class styleable {
        public static final int RecyclerView_android_clipToPadding;
        public static final int RecyclerView_android_descendantFocusability;
        public static final int RecyclerView_android_orientation;
        public static final int RecyclerView_fastScrollEnabled;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable;
        public static final int RecyclerView_layoutManager;
        public static final int RecyclerView_reverseLayout;
        public static final int RecyclerView_spanCount;
        public static final int RecyclerView_stackFromEnd;
        public static final int[] RecyclerView;

        static {
            // Each index is a position in the RecyclerView array. Indices 0 to 2 select its first
            // three entries, and from 3 on each entry equals the matching attr id:
            // RecyclerView_spanCount 10 gives RecyclerView[10] = 2130969445, the value of
            // attr.spanCount.
            RecyclerView_android_clipToPadding = 1;
            RecyclerView_android_descendantFocusability = 2;
            RecyclerView_android_orientation = 0;
            RecyclerView_fastScrollEnabled = 3;
            RecyclerView_fastScrollHorizontalThumbDrawable = 4;
            RecyclerView_fastScrollHorizontalTrackDrawable = 5;
            RecyclerView_fastScrollVerticalThumbDrawable = 6;
            RecyclerView_fastScrollVerticalTrackDrawable = 7;
            RecyclerView_layoutManager = 8;
            RecyclerView_reverseLayout = 9;
            RecyclerView_spanCount = 10;
            RecyclerView_stackFromEnd = 11;
            // Entries ascend in value, and inserting or reordering one shifts positions, so the
            // index constants above must change with it.
            RecyclerView = new int[]{16842948, 16842987, 16842993, 2130968963, 2130968964, 2130968965, 2130968966,
                    2130968967, 2130969123, 2130969384, 2130969445, 2130969456};
        }

        private styleable() {}
    }
}
