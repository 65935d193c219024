/*
 * Wraps the caller's adapter in RowAdapter so every row becomes a Row: the caller's view in a
 * content frame over left and right button strips, shifted sideways by the row's offset.
 * dispatchTouchEvent runs a per-gesture state machine (swallow, sliding, dragging) before the
 * ListView sees the events. Once a slide or drag takes over, it cancels the ListView's own
 * handling. At most one row is tracked as openRow, and settle, open, scrollBack and delete keep
 * that field and the listener callbacks in step.
 */
package cn.quabevio.ui.view.slideAndDragListView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView whose rows slide sideways to show the buttons of their Menu. A button click asks
 * OnMenuItemClickListener what to do: nothing, slide the row back, or delete it (the row
 * collapses, then OnItemDeleteListener is told). With an OnDragDropListener a long press picks a
 * row up and moving the finger moves it through the list.
 */
public class SlideAndDragListView extends ListView {

    public interface OnDragDropListener {
        void onDragViewStart(int beginPosition);

        void onDragDropViewMoved(int fromPosition, int toPosition);

        void onDragViewDown(int finalPosition);
    }

    public interface OnSlideListener {
        void onSlideOpen(View view, View parentView, int position, int direction);

        void onSlideClose(View view, View parentView, int position, int direction);
    }

    public interface OnMenuItemClickListener {
        /** Returns Menu.ITEM_NOTHING, Menu.ITEM_SCROLL_BACK or Menu.ITEM_DELETE_FROM_BOTTOM_TO_TOP. */
        int onMenuItemClick(View v, int itemPosition, int buttonPosition, int direction);
    }

    public interface OnItemDeleteListener {
        void onItemDeleteAnimationFinished(View view, int position);
    }

    public interface OnItemScrollBackListener {
        void onScrollBackAnimationFinished(View view, int position);
    }

    private static final long DELETE_DURATION = 200;

    /**
     * Holds either one menu for all rows or one menu per view type; menuFor picks between them.
     */
    private final List<Menu> menus = new ArrayList<>();
    private ListAdapter userAdapter;
    private final RowAdapter rowAdapter = new RowAdapter();

    private OnDragDropListener onDragDropListener;
    private OnSlideListener onSlideListener;
    private OnMenuItemClickListener onMenuItemClickListener;
    private OnItemDeleteListener onItemDeleteListener;
    private OnItemScrollBackListener onItemScrollBackListener;

    private final int touchSlop;
    private float downX;
    private float downY;
    private Row touchRow;
    private Row openRow;
    /**
     * This is the touched row's offset at ACTION_DOWN, so a slide continues from wherever an
     * already open row was.
     */
    private float startOffset;
    private boolean sliding;
    /**
     * Set when a down did nothing but close an open row; the rest of that gesture is eaten.
     */
    private boolean swallow;
    private boolean dragging;
    /**
     * The dragged item's current list position, counted without header views.
     */
    private int dragPosition;
    /**
     * Posted at down for the long-press timeout. It is removed as soon as the finger moves past
     * slop or lifts, so a drag only starts from a still press.
     */
    private final Runnable startDrag = new Runnable() {
        @Override
        public void run() {
            beginDrag();
        }
    };

    public SlideAndDragListView(Context context) {
        this(context, null);
    }

    public SlideAndDragListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SlideAndDragListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** One menu for every row. */
    public void setMenu(Menu menu) {
        menus.clear();
        if (menu != null) {
            menus.add(menu);
        }
        // Notifying rebinds the rows, and Row.bind rebuilds the buttons because it compares menus
        // by identity.
        rowAdapter.notifyDataSetChanged();
    }

    /** A menu per adapter view type (Menu.viewType). */
    public void setMenu(List<Menu> menus) {
        this.menus.clear();
        if (menus != null) {
            this.menus.addAll(menus);
        }
        rowAdapter.notifyDataSetChanged();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (userAdapter != null) {
            // The old adapter stops forwarding changes before the new one is hooked up.
            userAdapter.unregisterDataSetObserver(rowAdapter.observer);
        }
        userAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(rowAdapter.observer);
        }
        // The ListView only ever sees the wrapper. Data changes in the caller's adapter reach it
        // through rowAdapter.observer.
        super.setAdapter(adapter == null ? null : rowAdapter);
    }

    public void setOnDragDropListener(OnDragDropListener listener) {
        onDragDropListener = listener;
    }

    public void setOnSlideListener(OnSlideListener listener) {
        onSlideListener = listener;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        onMenuItemClickListener = listener;
    }

    public void setOnItemDeleteListener(OnItemDeleteListener listener) {
        onItemDeleteListener = listener;
    }

    public void setOnItemScrollBackListener(OnItemScrollBackListener listener) {
        onItemScrollBackListener = listener;
    }

    private Menu menuFor(int adapterPosition) {
        // With one menu the view type is ignored. With zero or several menus, a type with no
        // matching menu gets null, so its row has no buttons and cannot slide.
        if (menus.size() == 1) {
            return menus.get(0);
        }
        int type = userAdapter.getItemViewType(adapterPosition);
        for (Menu menu : menus) {
            if (menu.viewType == type) {
                return menu;
            }
        }
        return null;
    }

    private Row rowAt(float x, float y) {
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            return null;
        }
        // pointToPosition counts from the top of the list, so the first visible position is
        // subtracted to index the children.
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof Row ? (Row) child : null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                sliding = false;
                dragging = false;
                touchRow = rowAt(downX, downY);
                // With a row open, only its buttons take a touch; any other touch slides it back.
                if (openRow != null && !(openRow == touchRow && openRow.onMenu(downX - openRow.getLeft()))) {
                    // Returning true keeps this down from the ListView, so no row click or press
                    // fires for the touch that closes the row.
                    scrollBack(openRow, false);
                    swallow = true;
                    return true;
                }
                startOffset = touchRow == null ? 0 : touchRow.offset;
                if (touchRow != null && onDragDropListener != null) {
                    postDelayed(startDrag, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (swallow) {
                    return true;
                }
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (dragging) {
                    moveDrag(ev.getX(), ev.getY());
                    return true;
                }
                if (sliding) {
                    // dx is measured from the down point, so the row follows the finger, and
                    // setOffset clamps it to the button widths.
                    touchRow.setOffset(startOffset + dx);
                    return true;
                }
                if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                    removeCallbacks(startDrag);
                }
                // A slide starts on a mostly horizontal move past slop, and only if the row is
                // already open or has buttons on the side being uncovered; moving left uncovers
                // the right buttons. For example, dx -20, dy 5, slop 8 and rightWidth 180 start a
                // slide.
                if (touchRow != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)
                        && (touchRow.offset != 0 || (dx < 0 ? touchRow.rightWidth() : touchRow.leftWidth()) > 0)) {
                    sliding = true;
                    // This stops any scrolling parent from intercepting the rest of the gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // The ListView gets a cancel so it drops the press and neither scrolls nor
                    // clicks for this gesture.
                    cancelSuper(ev);
                    touchRow.setOffset(startOffset + dx);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting before the long-press timeout means no drag starts.
                removeCallbacks(startDrag);
                if (swallow) {
                    swallow = false;
                    return true;
                }
                if (dragging) {
                    dragging = false;
                    if (onDragDropListener != null) {
                        // The drag ends wherever the last move left dragPosition.
                        onDragDropListener.onDragViewDown(dragPosition);
                    }
                    return true;
                }
                if (sliding) {
                    sliding = false;
                    settle(touchRow);
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void cancelSuper(MotionEvent ev) {
        // A copy of the current event is turned into a cancel so the ListView ends its gesture at
        // this point. The copy is recycled afterwards.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    /** After a slide the row opens the side shown more than half, or goes back. */
    private void settle(Row row) {
        int position = getPositionForView(row);
        // For example, with rightWidth 200, offset -120 passes half and opens to -200, while -80
        // goes back to 0.
        if (row.offset < 0 && -row.offset > row.rightWidth() / 2f) {
            open(row, -row.rightWidth(), position, MenuItem.DIRECTION_RIGHT);
        } else if (row.offset > 0 && row.offset > row.leftWidth() / 2f) {
            open(row, row.leftWidth(), position, MenuItem.DIRECTION_LEFT);
        } else if (row == openRow) {
            scrollBack(row, false);
        } else {
            row.setOffset(0);
        }
    }

    private void open(Row row, float offset, int position, int direction) {
        row.setOffset(offset);
        // Only the last opened row is remembered. dispatchTouchEvent closes it on the next touch
        // that misses its buttons.
        openRow = row;
        if (onSlideListener != null) {
            onSlideListener.onSlideOpen(row, row.side(direction), position, direction);
        }
    }

    /** Slides an open row back; told to OnItemScrollBackListener when asked by a menu button. */
    private void scrollBack(Row row, boolean fromMenu) {
        int position = getPositionForView(row);
        // The side is read from the offset before it is zeroed; a negative offset means the right
        // buttons were shown.
        int direction = row.offset < 0 ? MenuItem.DIRECTION_RIGHT : MenuItem.DIRECTION_LEFT;
        row.setOffset(0);
        if (row == openRow) {
            openRow = null;
        }
        if (onSlideListener != null) {
            onSlideListener.onSlideClose(row, row.side(direction), position, direction);
        }
        if (fromMenu && onItemScrollBackListener != null) {
            onItemScrollBackListener.onScrollBackAnimationFinished(row, position);
        }
    }

    private void delete(final Row row) {
        // The position is taken before the collapse, so the listener gets the row's place at the
        // time of the click.
        final int position = getPositionForView(row);
        final int height = row.getHeight();
        ValueAnimator animator = ValueAnimator.ofInt(height, 0).setDuration(DELETE_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The row shrinks from its measured height, for example 120 px, down to 1 px and
                // never to 0.
                row.getLayoutParams().height = Math.max(1, (Integer) animation.getAnimatedValue());
                row.requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The Row view is put back to wrap content and zero offset because it can be
                // recycled for another item. The list data itself is not touched here.
                row.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                row.setOffset(0);
                if (row == openRow) {
                    openRow = null;
                }
                row.requestLayout();
                if (onItemDeleteListener != null) {
                    onItemDeleteListener.onItemDeleteAnimationFinished(row, position);
                }
            }
        });
        animator.start();
    }

    private void onMenuClick(Row row, View button, int buttonPosition, int direction) {
        int position = getPositionForView(row);
        // A row the list no longer places gets no click handling.
        if (position == INVALID_POSITION) {
            return;
        }
        // With no listener the click does nothing and the row stays open.
        int result = onMenuItemClickListener == null ? Menu.ITEM_NOTHING
                : onMenuItemClickListener.onMenuItemClick(button, position, buttonPosition, direction);
        if (result == Menu.ITEM_SCROLL_BACK) {
            scrollBack(row, true);
        } else if (result == Menu.ITEM_DELETE_FROM_BOTTOM_TO_TOP) {
            delete(row);
        }
    }

    private void beginDrag() {
        if (touchRow == null || sliding || onDragDropListener == null) {
            return;
        }
        // Header views are subtracted so the position matches the caller's adapter, the same way
        // moveDrag counts.
        int position = getPositionForView(touchRow) - getHeaderViewsCount();
        if (position < 0 || position >= userAdapter.getCount()) {
            return;
        }
        dragging = true;
        dragPosition = position;
        getParent().requestDisallowInterceptTouchEvent(true);
        long now = android.os.SystemClock.uptimeMillis();
        // A synthetic cancel at the down point makes the ListView drop its pending press and
        // scroll handling before the drag takes over.
        MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, downX, downY, 0);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
        onDragDropListener.onDragViewStart(dragPosition);
    }

    private void moveDrag(float x, float y) {
        int position = pointToPosition((int) x, (int) y) - getHeaderViewsCount();
        // Nothing happens while the finger stays on the dragged item's row or is off the items.
        if (position < 0 || position >= userAdapter.getCount() || position == dragPosition) {
            return;
        }
        // Each change of row under the finger is reported as one from/to pair, and then
        // dragPosition follows the finger.
        onDragDropListener.onDragDropViewMoved(dragPosition, position);
        dragPosition = position;
        // Rows are redrawn from the caller's adapter as it now stands.
        rowAdapter.notifyDataSetChanged();
    }

    /** The caller's adapter with every row put in a Row that carries the menu. */
    private class RowAdapter extends BaseAdapter {

        /**
         * Forwards change and invalidate signals from the caller's adapter to the ListView;
         * setAdapter registers it.
         */
        final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        @Override
        public int getCount() {
            return userAdapter == null ? 0 : userAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return userAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return userAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return userAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return userAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return userAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEnabled(int position) {
            return userAdapter.isEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = convertView instanceof Row ? (Row) convertView : new Row(getContext());
            // The caller's own view from a recycled Row goes back to the caller's adapter as its
            // convertView, so the caller's adapter can recycle it as usual.
            View old = row.content.getChildCount() > 0 ? row.content.getChildAt(0) : null;
            View view = userAdapter.getView(position, old, row.content);
            if (view != old) {
                row.content.removeAllViews();
                // A view still attached elsewhere is detached first, because a view can have only
                // one parent.
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                row.content.addView(view);
            }
            row.bind(menuFor(position));
            // Every row except the tracked open one is drawn closed.
            if (row != openRow) {
                row.setOffset(0);
            }
            return row;
        }
    }

    /** A row: the caller's view on top, the left and right menu buttons under it. */
    private class Row extends FrameLayout {
        final LinearLayout left;
        final LinearLayout right;
        final FrameLayout content;
        Menu menu;
        float offset;

        Row(Context context) {
            super(context);
            // Rows use AbsListView params because they are children of the ListView.
            setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            left = new LinearLayout(context);
            right = new LinearLayout(context);
            content = new FrameLayout(context);
            addView(left, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START));
            addView(right, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
            // Added last, so it is drawn over both button strips.
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        void bind(Menu menu) {
            // Binding the same menu again is skipped, so buttons are rebuilt only when the row
            // gets a different Menu object.
            if (menu == this.menu) {
                return;
            }
            this.menu = menu;
            fill(left, MenuItem.DIRECTION_LEFT);
            fill(right, MenuItem.DIRECTION_RIGHT);
        }

        private void fill(LinearLayout side, final int direction) {
            side.removeAllViews();
            if (menu == null) {
                return;
            }
            List<MenuItem> items = menu.items(direction);
            for (int i = 0; i < items.size(); i++) {
                MenuItem item = items.get(i);
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setText(item.text);
                button.setTextColor(item.textColor);
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.textSize);
                button.setBackground(item.background);
                // The index within its side, counted in the order items were added;
                // OnMenuItemClickListener receives it as buttonPosition.
                final int buttonPosition = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMenuClick(Row.this, v, buttonPosition, direction);
                    }
                });
                side.addView(button, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
            }
        }

        int leftWidth() {
            return width(MenuItem.DIRECTION_LEFT);
        }

        int rightWidth() {
            return width(MenuItem.DIRECTION_RIGHT);
        }

        private int width(int direction) {
            int width = 0;
            if (menu != null) {
                for (MenuItem item : menu.items(direction)) {
                    width += item.width;
                }
            }
            return width;
        }

        View side(int direction) {
            return direction == MenuItem.DIRECTION_RIGHT ? right : left;
        }

        void setOffset(float offset) {
            int leftWidth = leftWidth();
            int rightWidth = rightWidth();
            // The offset is clamped between minus the right buttons' width and the left buttons'
            // width. For example, with left 0 and right 300, 50 becomes 0 and -400 becomes -300.
            this.offset = Math.max(-rightWidth, Math.min(leftWidth, offset));
            content.setTranslationX(this.offset);
            boolean over = menu == null || menu.wannaOver;
            // Without wannaOver the strips ride beside the content. The left strip starts one
            // strip width off the left edge and moves with the offset, so at offset = leftWidth it
            // sits at 0.
            left.setTranslationX(over ? 0 : this.offset - leftWidth);
            right.setTranslationX(over ? 0 : this.offset + rightWidth);
            // Only the side being uncovered is visible, and at offset 0 neither is, so hidden
            // buttons are neither drawn nor clicked.
            left.setVisibility(this.offset > 0 ? VISIBLE : INVISIBLE);
            right.setVisibility(this.offset < 0 ? VISIBLE : INVISIBLE);
        }

        /** True when x (in row coordinates) falls on a shown menu button. */
        boolean onMenu(float x) {
            // For example, with width 1080 and offset -200, x from 880 to 1080 hits the right
            // buttons; with offset 150, x up to 150 hits the left ones.
            return (offset < 0 && x >= getWidth() + offset) || (offset > 0 && x <= offset);
        }
    }
}
