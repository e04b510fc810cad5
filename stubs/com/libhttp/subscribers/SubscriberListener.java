// Stand-in for the account server's HTTP library (com.libhttp): the callbacks a server call
// answers through, on the main thread.
package com.libhttp.subscribers;

public interface SubscriberListener<T> {
    void onStart();

    void onNext(T result);

    void onError(String error_code, Throwable e);
}
