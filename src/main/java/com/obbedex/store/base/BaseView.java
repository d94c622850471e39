package com.obbedex.store.base;

public interface BaseView {
    y1.l_2 bindToLifecycle();

    q1.b_2 bindUntilEvent(r1.b_2 event);

    /**
     * The presenter is untyped, so implementations must cast it themselves.
     */
    void setPresenter(Object presenter);
}
