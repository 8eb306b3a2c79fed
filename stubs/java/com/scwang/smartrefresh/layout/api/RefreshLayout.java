// Stand-in for SmartRefreshLayout's RefreshLayout interface, written from its callers.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    /** Ends the refresh after delayed ms. */
    RefreshLayout finishRefresh(int delayed);

    RefreshLayout finishLoadMore();
}
