/*
 * Completable deferred value. The constructor passes the parent to X. G hands the value to a0, and
 * E hands a0 the cause wrapped in a z_2. d returns H's result, t waits through p with the given
 * frame, and P always reports true.
 */
package kotlinx.coroutines;

final class CompletableDeferredImpl extends u0_2 implements u_2 {
    public CompletableDeferredImpl(o0_2 parent) {
        super(true);
        X(parent);
    }

    @Override
    public boolean P() {
        return true;
    }

    @Override
    public boolean E(Throwable cause) {
        return a0(new z_2(cause, false, 2, null));
    }

    @Override
    public boolean G(Object value) {
        return a0(value);
    }

    @Override
    public Object t(kotlin.coroutines.d frame) {
        Object waited = p(frame);
        kotlin.coroutines.intrinsics.b_2.d();
        return waited;
    }

    @Override
    public Object d() {
        return H();
    }
}
