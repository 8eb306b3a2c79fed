package com.welverex.sns.bean;

/**
 * One message frame, from the socket or from the history list: {"_request_id":"..","data":{..}}.
 */
public class SocketBaseBean<T> {
    private String _request_id;
    private T data;

    public String get_request_id() {
        return _request_id;
    }

    public T getData() {
        return data;
    }
}
