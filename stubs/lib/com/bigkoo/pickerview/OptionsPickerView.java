// Stand-in for com.bigkoo.pickerview.OptionsPickerView of the Android-PickerView library (not served by any registry).
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import java.util.List;

/**
 * A dialog that offers a list of options (shown by their toString) on a wheel; submit reports
 * the chosen index to the listener, cancel closes it.
 */
public class OptionsPickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3, View v);
    }

    private final Builder builder;
    private String[] options = new String[0];

    private OptionsPickerView(Builder builder) {
        this.builder = builder;
    }

    public void setPicker(List<?> optionsItems) {
        options = new String[optionsItems == null ? 0 : optionsItems.size()];
        for (int i = 0; i < options.length; i++) {
            options[i] = String.valueOf(optionsItems.get(i));
        }
    }

    public void show() {
        final NumberPicker wheel = new NumberPicker(builder.context);
        if (options.length > 0) {
            wheel.setMinValue(0);
            wheel.setMaxValue(options.length - 1);
            wheel.setDisplayedValues(options);
            wheel.setValue(Math.max(0, Math.min(builder.selectOption, options.length - 1)));
        }
        wheel.setWrapSelectorWheel(false);
        PickerDialog.show(builder, wheel, v -> {
            if (options.length > 0 && builder.listener != null) {
                builder.listener.onOptionsSelect(wheel.getValue(), 0, 0, v);
            }
        });
    }

    public static class Builder extends PickerDialog.ButtonsBuilder<Builder> {
        final OnOptionsSelectListener listener;
        int selectOption;

        public Builder(Context context, OnOptionsSelectListener listener) {
            super(context);
            this.listener = listener;
        }

        /** Index chosen when the picker opens. */
        public Builder setSelectOptions(int option) {
            this.selectOption = option;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }
}
