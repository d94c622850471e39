package com.obbedex.store.data.remote;

/**
 * Result of one remote request, handed to the caller: the loaded value, a thrown error, or a
 * failure code with its message from the server.
 */
public interface RemoteCallback<T> {

    void onNext(T value);

    void onError(Throwable t);

    void onFailure(int code, String message);
}
