package com.welverex.sns.bean;

import java.util.List;

/**
 * The data part of a list answer: {"list":[...]}.
 */
public class ListBean<T> {
    private List<T> list;

    public List<T> getList() {
        return list;
    }
}
