// Stand-in for SmartRefreshLayout 1.1.x's OnLoadMoreListener, under the name the project calls
// (com.scwang.smartrefresh.layout.d.b_2).
package com.scwang.smartrefresh.layout.d;

import com.scwang.smartrefresh.layout.a.j;

public interface b_2 {
    void onLoadMore(j refreshLayout);
}
