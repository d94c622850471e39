/*
 * Holds integer resource identifiers grouped by resource kind into nested holder classes, plus
 * styleable arrays and the position of each attribute inside them. The private constructors keep
 * every holder from being instantiated.
 */
package androidx.fragment;

public final class R_2 {
    private R_2() {}

    public static final class anim {
        /**
         * An inline constant, so its value is copied into any code that reads it, unlike the
         * fields set in the static blocks below.
         */
        public static final int fragment_fast_out_extra_slow_in = 2130772002;

        private anim() {}
    }

    public static final class animator {
        public static final int fragment_close_enter;
        public static final int fragment_close_exit;
        public static final int fragment_fade_enter;
        public static final int fragment_fade_exit;
        public static final int fragment_open_enter;
        public static final int fragment_open_exit;

        static {
            // Set in a static initializer, these fields are not compile-time constants: reading
            // one loads this class and gets the value at run time.
            fragment_close_enter = 2130837507;
            fragment_close_exit = 2130837508;
            fragment_fade_enter = 2130837509;
            fragment_fade_exit = 2130837510;
            fragment_open_enter = 2130837511;
            fragment_open_exit = 2130837512;
        }

        private animator() {}
    }

    public static final class id {
        public static final int fragment_container_view_tag;
        public static final int special_effects_controller_view_tag;
        public static final int visible_removing_fragment_view_tag;

        static {
            fragment_container_view_tag = 2131362300;
            special_effects_controller_view_tag = 2131362874;
            visible_removing_fragment_view_tag = 2131363082;
        }

        private id() {}
    }

    public static final class styleable {
        public static final int FragmentContainerView_android_name;
        public static final int FragmentContainerView_android_tag;
        public static final int Fragment_android_id;
        public static final int Fragment_android_name;
        public static final int Fragment_android_tag;
        public static final int[] Fragment;
        public static final int[] FragmentContainerView;

        static {
            FragmentContainerView_android_name = 0;
            FragmentContainerView_android_tag = 1;
            // Indices follow array order, not declaration order: Fragment_android_name 0 selects
            // 16842755 and Fragment_android_id 1 selects 16842960. FragmentContainerView lacks the
            // middle entry, so its tag index is 1, not 2, and each index is only valid with its
            // own array.
            Fragment_android_id = 1;
            Fragment_android_name = 0;
            Fragment_android_tag = 2;
            Fragment = new int[]{16842755, 16842960, 16842961};
            FragmentContainerView = new int[]{16842755, 16842961};
        }

        private styleable() {}
    }
}
