// Stand-in for SmartRefreshLayout's OnRefreshListener (obfuscated com.scwang.smartrefresh.layout.c.d_2),
// written from its callers.
package com.scwang.smartrefresh.layout.c;

import com.scwang.smartrefresh.layout.a.i;

public interface d_2 {
    void a_(i refreshLayout);
}
