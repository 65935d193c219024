/*
 * Builds a month grid in code: a weekday header from the locale's short names, then six rows of
 * seven TextView cells. The grid starts on the Sunday on or before the first of the month.
 * updataUI rewrites every cell from year, month, the display flags, the picked date and
 * DPCManager's colours. setDate, setTodayDisplay and setDeferredDisplay call it again. A tap
 * stores the picked date, redraws and notifies the pick listener. A swipe, caught by
 * onInterceptTouchEvent and finished in onTouchEvent, turns the month and notifies the month and
 * year listeners. Decorations are read only inside updataUI, so changes in DPCManager appear after
 * its next call.
 */
package cn.quabevio.ui.view.datepicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

import cn.quabevio.ui.view.datepicker.bizs.calendars.DPCManager;
import cn.quabevio.ui.view.datepicker.cons.DPMode;

/**
 * A month calendar: a row of weekday names over six weeks of day cells. Tapping a day picks it
 * and reports it as "yyyy-MM-dd"; a swipe turns the month; days decorated in DPCManager show on
 * their background colour.
 */
public class DatePicker extends LinearLayout {

    public interface OnDatePickedListener {
        void onDatePicked(String date, int year, int month);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int month);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    private static final int WEEKS = 6;

    private final LinearLayout grid;
    /**
     * 42 cells fit any month. A 31-day month whose first day is a Saturday needs 6 leading days
     * plus 31, which is 37 cells, within six weeks.
     */
    private final TextView[] cells = new TextView[WEEKS * 7];
    /**
     * This is the minimum finger travel before a move counts as a swipe.
     */
    private final int touchSlop;

    private int year;
    /**
     * Month here runs from 1 to 12, unlike Calendar's 0-based MONTH, so each read from Calendar
     * adds 1 and each write subtracts 1.
     */
    private int month;
    private boolean todayDisplay = true;
    private boolean deferredDisplay = true;
    private boolean scrollHOR = true;
    private boolean scrollVER = false;
    private boolean animation = true;
    /**
     * The last tapped date as "yyyy-MM-dd". It is compared with each cell's date to draw the
     * picked ring, and it is kept across month turns.
     */
    private String pickedDate;

    private OnDatePickedListener onDatePickedListener;
    private OnMonthChangeListener onMonthChangeListener;
    private OnYearChangeListener onYearChangeListener;

    private float downX;
    private float downY;

    public DatePicker(Context context) {
        this(context, null);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // A 40dp cell height in pixels, shared by the weekday names and the day cells.
        int cellHeight = (int) (40 * getResources().getDisplayMetrics().density);

        LinearLayout week = new LinearLayout(context);
        // getShortWeekdays is indexed by the Calendar day constants, SUNDAY = 1 to SATURDAY = 7,
        // with index 0 unused. That is why the loop runs over those constants.
        String[] names = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++) {
            TextView name = new TextView(context);
            name.setGravity(Gravity.CENTER);
            name.setText(names[i]);
            week.addView(name, new LayoutParams(0, cellHeight, 1f));
        }
        addView(week, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        grid = new LinearLayout(context);
        grid.setOrientation(VERTICAL);
        for (int w = 0; w < WEEKS; w++) {
            LinearLayout row = new LinearLayout(context);
            for (int d = 0; d < 7; d++) {
                TextView cell = new TextView(context);
                cell.setGravity(Gravity.CENTER);
                cells[w * 7 + d] = cell;
                row.addView(cell, new LayoutParams(0, cellHeight, 1f));
            }
            grid.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        Calendar now = Calendar.getInstance();
        year = now.get(Calendar.YEAR);
        month = now.get(Calendar.MONTH) + 1;
        // The picker opens on the device's current month.
        updataUI();
    }

    /** Shows the given month (1 to 12). */
    public void setDate(int year, int month) {
        this.year = year;
        this.month = month;
        updataUI();
    }

    /** SINGLE, the only mode, is always on: nothing to set. */
    public void setMode(DPMode mode) {
    }

    /** Marks today's cell. */
    public void setTodayDisplay(boolean todayDisplay) {
        this.todayDisplay = todayDisplay;
        updataUI();
    }

    /** Shows the days of the months before and after in the leading and trailing cells. */
    public void setDeferredDisplay(boolean deferredDisplay) {
        this.deferredDisplay = deferredDisplay;
        updataUI();
    }

    public void setIsScrollHOR(boolean scrollHOR) {
        this.scrollHOR = scrollHOR;
    }

    public void setIsScrollVER(boolean scrollVER) {
        this.scrollVER = scrollVER;
    }

    /** Fades the days in when the month turns. */
    public void setIsAnimation(boolean animation) {
        this.animation = animation;
    }

    public void setOnDatePickedListener(OnDatePickedListener listener) {
        onDatePickedListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        onMonthChangeListener = listener;
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        onYearChangeListener = listener;
    }

    /** Redraws the month with the current decorations. */
    public void updataUI() {
        Calendar day = Calendar.getInstance();
        day.clear();
        // clear() drops the current time fields, so the date set here is exactly the first of the
        // month at midnight.
        day.set(year, month - 1, 1);
        // Steps back to the Sunday that starts the first row. If the 1st is a Wednesday
        // (DAY_OF_WEEK 4), it moves back 1 - 4 = -3 days; if the 1st is a Sunday, it stays.
        day.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - day.get(Calendar.DAY_OF_WEEK));
        Calendar today = Calendar.getInstance();
        float density = getResources().getDisplayMetrics().density;
        for (TextView cell : cells) {
            final int y = day.get(Calendar.YEAR);
            final int m = day.get(Calendar.MONTH) + 1;
            final int d = day.get(Calendar.DAY_OF_MONTH);
            // The date is read before advancing, so cell i shows the start date plus i days,
            // rolling across month and year ends.
            day.add(Calendar.DAY_OF_MONTH, 1);
            boolean inMonth = y == year && m == month;
            // With deferredDisplay off, days outside the month are blanked and made unclickable.
            // This also removes the listener a cell kept from the previous month.
            if (!inMonth && !deferredDisplay) {
                cell.setText("");
                cell.setBackground(null);
                cell.setOnClickListener(null);
                cell.setClickable(false);
                continue;
            }
            // Locale.US keeps ASCII digits whatever the device locale, so the string matches
            // pickedDate and the form listeners receive.
            final String date = String.format(Locale.US, "%04d-%02d-%02d", y, m, d);
            cell.setText(String.valueOf(d));
            boolean isToday = todayDisplay && y == today.get(Calendar.YEAR)
                    && m == today.get(Calendar.MONTH) + 1 && d == today.get(Calendar.DAY_OF_MONTH);
            cell.setTypeface(null, isToday ? Typeface.BOLD : Typeface.NORMAL);
            // DPCManager keys days without zero padding, so y, m and d are passed as plain
            // numbers.
            Integer color = DPCManager.getInstance().getDecorBG(y, m, d);
            boolean picked = date.equals(pickedDate);
            // A picked day gets an outlined oval, filled with its decoration colour if it has one
            // and transparent otherwise.
            if (color != null || picked) {
                GradientDrawable bg = new GradientDrawable();
                bg.setShape(GradientDrawable.OVAL);
                bg.setColor(color != null ? color : Color.TRANSPARENT);
                if (picked) {
                    bg.setStroke((int) (2 * density), Color.DKGRAY);
                }
                cell.setBackground(bg);
            } else {
                cell.setBackground(null);
            }
            // Text colour order: days outside the month are light grey, then decorated days are
            // white, then today is red, and the rest are black.
            cell.setTextColor(!inMonth ? Color.LTGRAY : color != null ? Color.WHITE : isToday ? Color.RED : Color.BLACK);
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // y and m belong to the cell, so tapping a trailing day reports the next month
                    // while the grid stays on the current one.
                    pick(date, y, m);
                }
            });
        }
    }

    private void pick(String date, int y, int m) {
        pickedDate = date;
        updataUI();
        if (onDatePickedListener != null) {
            onDatePickedListener.onDatePicked(date, y, m);
        }
    }

    /** Turns the shown month by the given number of months. */
    private void turnMonth(int by) {
        int oldYear = year;
        // Months are counted as one running index, so turns wrap across years. Month 12 of year Y
        // with by = 1 gives index Y*12 + 12, which becomes year Y+1, month 1.
        int index = year * 12 + (month - 1) + by;
        year = index / 12;
        month = index % 12 + 1;
        updataUI();
        if (animation) {
            // Only the grid fades in, from transparent to opaque over 200 ms; the weekday row
            // stays as it is.
            grid.setAlpha(0f);
            grid.animate().alpha(1f).setDuration(200).start();
        }
        if (onMonthChangeListener != null) {
            onMonthChangeListener.onMonthChange(month);
        }
        // The year listener fires only when a turn crosses a year boundary, and after the month
        // listener.
        if (year != oldYear && onYearChangeListener != null) {
            onYearChangeListener.onYearChange(year);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the move is a swipe in an enabled direction, the rest of the gesture is
                // taken from the cells. The release then reaches onTouchEvent here instead of a
                // cell's click.
                return swipeStep(ev) != 0;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Returning true on DOWN keeps the following events coming to this view when the
                // touch lands outside a clickable cell.
                return true;
            case MotionEvent.ACTION_UP:
                // The month turns only on release, measured from the DOWN position, so one swipe
                // turns at most one month.
                int step = swipeStep(ev);
                if (step != 0) {
                    turnMonth(step);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * The months the finger's move since ACTION_DOWN turns: 1 for a swipe left or up, -1 for a
     * swipe right or down, 0 when the move is no swipe in an enabled direction.
     */
    private int swipeStep(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        // A direction wins only when its travel strictly exceeds the other's, so a move that is
        // exactly diagonal turns nothing.
        if (scrollHOR && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            return dx < 0 ? 1 : -1;
        }
        if (scrollVER && Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
            return dy < 0 ? 1 : -1;
        }
        return 0;
    }
}
