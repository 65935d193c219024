// Stand-in for com.scwang.smartrefresh.layout.listener.OnLoadMoreListener of the SmartRefreshLayout library (not served by any registry).
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {
    void onLoadMore(RefreshLayout refreshLayout);
}
