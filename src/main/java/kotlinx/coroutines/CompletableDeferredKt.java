/*
 * a builds a CompletableDeferredImpl for the given parent, and b forwards to a.
 */
package kotlinx.coroutines;

public abstract class CompletableDeferredKt {
    public static u_2 b(o0_2 parent, int i, Object obj) {
        // When bit 1 of i is set, the passed parent is replaced with null.
        if ((i & 1) != 0) {
            parent = null;
        }
        return a(parent);
    }

    public static final u_2 a(o0_2 parent) {
        return new CompletableDeferredImpl(parent);
    }
}
