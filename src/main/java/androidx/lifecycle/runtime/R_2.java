/*
 * Holds one view id resource value, assigned in a static initializer so it is read at run time.
 */
package androidx.lifecycle.runtime;

public final class R_2 {
    private R_2() {}

    public static final class id {
        public static final int view_tree_lifecycle_owner;

        static {
            view_tree_lifecycle_owner = 2131363070;
        }

        private id() {}
    }
}
