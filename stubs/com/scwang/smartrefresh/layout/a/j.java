// Stand-in for SmartRefreshLayout 1.1.x's RefreshLayout interface, under the name the project
// calls (com.scwang.smartrefresh.layout.a.j): the layout handed to a load-more listener.
package com.scwang.smartrefresh.layout.a;

public interface j {
}
