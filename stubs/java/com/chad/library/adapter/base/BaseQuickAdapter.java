// Stand-in for BaseRecyclerViewAdapterHelper's BaseQuickAdapter, written from its callers. The
// obfuscated name com.chad.library.a.a.b_2 is the same class and holds the code.
package com.chad.library.adapter.base;

import com.chad.library.a.a.b_2;

import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends b_2<T, K> {

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    public BaseQuickAdapter(List<T> data) {
        this(0, data);
    }
}
