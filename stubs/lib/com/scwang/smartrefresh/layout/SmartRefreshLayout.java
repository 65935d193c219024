// Stand-in for com.scwang.smartrefresh.layout.SmartRefreshLayout of the SmartRefreshLayout library (not served by any registry).
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Holds one content view (its child in the layout). Pulling down past the header height when the
 * content is at its top refreshes; pulling up at its bottom loads more (with auto load-more,
 * reaching the bottom is enough). The header or footer stays open until finishRefresh or
 * finishLoadMore.
 */
public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {

    private View header;
    private final ProgressBar footer;
    private View content;
    private final int touchSlop;
    private final int triggerHeight;

    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean enableAutoLoadMore = true;
    private boolean noMoreData;
    private boolean refreshing;
    private boolean loading;

    private float downY;
    /** +1 pulling the header down, -1 pulling the footer up, 0 not pulling. */
    private int pulling;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerHeight = (int) (60 * getResources().getDisplayMetrics().density);
        header = new MaterialHeader(context);
        footer = new ProgressBar(context);
        footer.setIndeterminate(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            content = getChildAt(0);
            LayoutParams params = (LayoutParams) content.getLayoutParams();
            params.height = 0;
            params.weight = 1;
        }
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    public RefreshLayout setRefreshHeader(MaterialHeader header) {
        int index = indexOfChild(this.header);
        if (index >= 0) {
            ViewGroup.LayoutParams params = this.header.getLayoutParams();
            removeViewAt(index);
            addView(header, index, params);
        }
        this.header = header;
        return this;
    }

    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    public RefreshLayout setEnableAutoLoadMore(boolean enabled) {
        enableAutoLoadMore = enabled;
        return this;
    }

    /** After a load-more the content scrolls up by the footer, so the new rows come into view. */
    public RefreshLayout setEnableScrollContentWhenLoaded(boolean enabled) {
        // The argument is ignored in this stub, so finishLoadMore always scrolls the content by
        // the footer's height; in SmartRefreshLayout, false turns that scroll off.
        return this;
    }

    /** After a refresh the content goes back to its top. */
    public RefreshLayout setEnableScrollContentWhenRefreshed(boolean enabled) {
        // The argument is ignored in this stub, so finishRefresh always scrolls the content back
        // to its top; in SmartRefreshLayout, false turns that scroll off.
        return this;
    }

    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
        return this;
    }

    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
        return this;
    }

    @Override
    public ViewGroup getLayout() {
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        refreshing = false;
        setHeight(header, 0);
        if (content != null) {
            content.scrollTo(content.getScrollX(), 0);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        loading = false;
        int shown = footer.getLayoutParams().height;
        setHeight(footer, 0);
        if (content != null && shown > 0) {
            content.scrollBy(0, shown);
        }
        return this;
    }

    @Override
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        return this;
    }

    /** Refreshes as a pull that lets go would; false while a refresh or load-more is open. */
    public boolean autoRefresh() {
        if (refreshing || loading || onRefreshListener == null) {
            return false;
        }
        refresh();
        return true;
    }

    /** Loads more as a pull up would; false while a refresh or load-more is open, or with no more data. */
    public boolean autoLoadMore() {
        if (refreshing || loading || noMoreData || onLoadMoreListener == null) {
            return false;
        }
        loadMore(triggerHeight);
        return true;
    }

    private boolean canRefresh() {
        return enableRefresh && onRefreshListener != null && !refreshing && !loading && content != null && !content.canScrollVertically(-1);
    }

    private boolean canLoadMore() {
        return enableLoadMore && onLoadMoreListener != null && !noMoreData && !refreshing && !loading && content != null && !content.canScrollVertically(1);
    }

    private void setHeight(View view, int height) {
        view.getLayoutParams().height = height;
        view.requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop && canRefresh()) {
                    pulling = 1;
                    return true;
                }
                if (dy < -touchSlop && canLoadMore()) {
                    if (enableAutoLoadMore) {
                        loadMore(triggerHeight);
                        return false;
                    }
                    pulling = -1;
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pulling == 0) {
                    if (dy > touchSlop && canRefresh()) {
                        pulling = 1;
                    } else if (dy < -touchSlop && canLoadMore()) {
                        pulling = -1;
                    }
                }
                if (pulling == 1) {
                    setHeight(header, (int) Math.max(0, dy / 2));
                } else if (pulling == -1) {
                    setHeight(footer, (int) Math.max(0, -dy / 2));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling == 1) {
                    if (dy / 2 >= triggerHeight) {
                        refresh();
                    } else {
                        setHeight(header, 0);
                    }
                } else if (pulling == -1) {
                    if (-dy / 2 >= triggerHeight) {
                        loadMore(triggerHeight);
                    } else {
                        setHeight(footer, 0);
                    }
                }
                pulling = 0;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void refresh() {
        refreshing = true;
        setHeight(header, triggerHeight);
        onRefreshListener.onRefresh(this);
    }

    private void loadMore(int footerHeight) {
        loading = true;
        setHeight(footer, footerHeight);
        onLoadMoreListener.onLoadMore(this);
    }
}
