/*
 * View contract: RxLifecycle transformers ending streams with the fragment lifecycle or a
 * FragmentEvent, plus a presenter setter.
 */
package com.obbedex.store.base;

import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.android.FragmentEvent;

public interface BaseView {
    <T> LifecycleTransformer<T> bindToLifecycle();

    <T> LifecycleTransformer<T> bindUntilEvent(FragmentEvent event);

    void setPresenter(Object presenter);
}
