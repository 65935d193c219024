package cn.quabevio.ui.view.datepicker.bizs.calendars;

import java.util.Calendar;

/**
 * The calendar DatePicker shows, read from the device clock.
 */
public class DPCNCalendar {

    /**
     * Each call reads the clock anew.
     */
    public int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /** Month of the year, 1 to 12. */
    public int getCurrentMonth() {
        // Calendar.MONTH counts from 0.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }
}
