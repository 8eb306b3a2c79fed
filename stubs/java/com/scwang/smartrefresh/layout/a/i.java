// Stand-in for SmartRefreshLayout's RefreshLayout interface (obfuscated com.scwang.smartrefresh.layout.a.i),
// written from its callers.
package com.scwang.smartrefresh.layout.a;

public interface i {
    /** finishRefresh after delayed ms. */
    i b(int delayed);

    /** finishLoadMore. */
    i g();
}
