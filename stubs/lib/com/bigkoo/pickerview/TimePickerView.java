// Stand-in for com.bigkoo.pickerview.TimePickerView of the Android-PickerView library (not served by any registry).
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

/**
 * A dialog with a wheel for each shown field (year, month, day, hours, minutes, seconds as set by
 * setType); submit reports the date chosen to the listener.
 */
public class TimePickerView {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final Builder builder;

    private TimePickerView(Builder builder) {
        this.builder = builder;
    }

    /**
     * This stub shows Android NumberPicker wheels in a plain Dialog. The library draws its own
     * wheel views in its own layout.
     */
    public void show() {
        final Context context = builder.context;
        final Calendar date = (Calendar) builder.date.clone();
        date.set(Calendar.YEAR, Math.max(builder.startYear, Math.min(builder.endYear, date.get(Calendar.YEAR))));
        final NumberPicker[] wheels = new NumberPicker[FIELDS.length];
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_HORIZONTAL);
        for (int i = 0; i < FIELDS.length; i++) {
            final int field = FIELDS[i];
            final NumberPicker wheel = new NumberPicker(context);
            wheels[i] = wheel;
            if (field == Calendar.YEAR) {
                wheel.setMinValue(builder.startYear);
                wheel.setMaxValue(builder.endYear);
            } else if (field == Calendar.MONTH) {
                wheel.setMinValue(1);
                wheel.setMaxValue(12);
            } else if (field == Calendar.DAY_OF_MONTH) {
                wheel.setMinValue(1);
            } else {
                wheel.setMinValue(0);
                wheel.setMaxValue(field == Calendar.HOUR_OF_DAY ? 23 : 59);
            }
            wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    if (field == Calendar.DAY_OF_MONTH) {
                        date.set(field, newVal);
                        return;
                    }
                    // A shorter month keeps the day in range.
                    int day = date.get(Calendar.DAY_OF_MONTH);
                    date.set(Calendar.DAY_OF_MONTH, 1);
                    date.set(field, field == Calendar.MONTH ? newVal - 1 : newVal);
                    date.set(Calendar.DAY_OF_MONTH, Math.min(day, date.getActualMaximum(Calendar.DAY_OF_MONTH)));
                    showDate(wheels, date);
                }
            });
            if (builder.type[i]) {
                row.addView(wheel);
            }
        }
        showDate(wheels, date);
        PickerDialog.show(builder, row, v -> {
            if (builder.listener != null) {
                builder.listener.onTimeSelect(date.getTime(), v);
            }
        });
    }

    private static void showDate(NumberPicker[] wheels, Calendar date) {
        wheels[2].setMaxValue(date.getActualMaximum(Calendar.DAY_OF_MONTH));
        for (int i = 0; i < FIELDS.length; i++) {
            int value = date.get(FIELDS[i]);
            wheels[i].setValue(FIELDS[i] == Calendar.MONTH ? value + 1 : value);
        }
    }

    public static class Builder extends PickerDialog.ButtonsBuilder<Builder> {
        final OnTimeSelectListener listener;
        boolean[] type = {true, true, true, true, true, true};
        Calendar date = Calendar.getInstance();
        int startYear = 1900;
        int endYear = 2100;

        public Builder(Context context, OnTimeSelectListener listener) {
            super(context);
            this.listener = listener;
        }

        /** Which of year, month, day, hours, minutes, seconds are shown. */
        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        /** Date shown when the picker opens. */
        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        /** First and last year offered. */
        public Builder setRange(int startYear, int endYear) {
            this.startYear = startYear;
            this.endYear = endYear;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
