/*
 * An observer that ignores every item and keeps the subscription's Disposable only until the
 * stream completes or fails, printing the stack trace on error. It has no method to cancel the
 * stream.
 */
package com.obbedex.store.data.remote;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class DisposingObserver<T> implements Observer<T> {

    private Disposable disposable;

    @Override
    public void onComplete() {
        clearDisposable();
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        clearDisposable();
    }

    @Override
    public void onNext(T object) {

    }

    @Override
    public void onSubscribe(Disposable disposable) {
        this.disposable = disposable;
    }

    // Only drops the reference; the stream has already ended.
    private void clearDisposable() {
        if (disposable != null) {
            disposable = null;
        }
    }
}
