// Stand-in for BaseRecyclerViewAdapterHelper's MultiItemEntity, written from its callers.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
