// Stand-in for SmartRefreshLayout's OnLoadMoreListener (obfuscated com.scwang.smartrefresh.layout.c.b_2),
// written from its callers.
package com.scwang.smartrefresh.layout.c;

import com.scwang.smartrefresh.layout.a.i;

public interface b_2 {
    void a(i refreshLayout);
}
