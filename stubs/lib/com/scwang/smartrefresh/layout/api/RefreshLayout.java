// Stand-in for com.scwang.smartrefresh.layout.api.RefreshLayout of the SmartRefreshLayout library (not served by any registry).
package com.scwang.smartrefresh.layout.api;

import android.view.ViewGroup;

/** The refresh layout as its listeners see it. */
public interface RefreshLayout {
    ViewGroup getLayout();

    /** Ends the refresh: the header closes. */
    RefreshLayout finishRefresh();

    /** Ends the load-more: the footer closes. */
    RefreshLayout finishLoadMore();

    /** With true, pulling up loads no more until it is set back to false. */
    RefreshLayout setNoMoreData(boolean noMoreData);
}
