/*
 * Gson target for list answers; getData().getList() yields the rows typed by T, with code and msg
 * as in BaseBean.
 */
package com.welverex.sns.bean;

/**
 * List answer: {"code":"0","msg":"...","data":{"list":[...]}}.
 */
public class BaseListBean<T> {
    private String code;
    private String msg;
    private ListBean<T> data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public ListBean<T> getData() {
        return data;
    }
}
