/*
 * Same as w0_2, but based on E0_2. j0 passes the stored continuation and this object to F2.a_2.d.
 */
package kotlinx.coroutines;

final class x0_2 extends E0_2 {
    private final kotlin.coroutines.d continuation;

    public x0_2(kotlin.coroutines.g_2 parentContext, V1.p_2 block) {
        super(parentContext, false);
        this.continuation = kotlin.coroutines.intrinsics.b_2.b(block, this, this);
    }

    @Override
    protected void j0() {
        kotlin.coroutines.d c = this.continuation;
        F2.a_2.d(c, this);
    }
}
