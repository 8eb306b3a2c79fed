package com.welverex.sns.callback;

/**
 * Answer of one HttpClient request, delivered on the main thread: the response body for HTTP 200,
 * otherwise a message describing the failure.
 */
public interface HttpCallback {

    void onSuccess(Object result);

    void onFail(Object error);
}
