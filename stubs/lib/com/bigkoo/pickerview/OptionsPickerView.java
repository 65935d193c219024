// Stand-in for com.bigkoo.pickerview.OptionsPickerView of the Android-PickerView library (not served by any registry).
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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
        final Dialog dialog = new Dialog(builder.context);
        LinearLayout root = new LinearLayout(builder.context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(builder.context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button cancel = PickerButtons.button(builder.context, builder.cancelText, null, builder.subCalSize);
        final Button submit = PickerButtons.button(builder.context, builder.submitText, builder.submitColor, builder.subCalSize);
        bar.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(submit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(bar);

        final NumberPicker wheel = new NumberPicker(builder.context);
        if (options.length > 0) {
            wheel.setMinValue(0);
            wheel.setMaxValue(options.length - 1);
            wheel.setDisplayedValues(options);
            wheel.setValue(Math.max(0, Math.min(builder.selectOption, options.length - 1)));
        }
        wheel.setWrapSelectorWheel(false);
        root.addView(wheel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (options.length > 0 && builder.listener != null) {
                    builder.listener.onOptionsSelect(wheel.getValue(), 0, 0, v);
                }
            }
        });
        dialog.setContentView(root);
        dialog.show();
    }

    public static class Builder {
        final Context context;
        final OnOptionsSelectListener listener;
        String submitText = "OK";
        String cancelText = "Cancel";
        int subCalSize = 17;
        Integer submitColor;
        int selectOption;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setSubmitText(String submitText) {
            this.submitText = submitText;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        /** Text size (sp) of the submit and cancel buttons. */
        public Builder setSubCalSize(int subCalSize) {
            this.subCalSize = subCalSize;
            return this;
        }

        public Builder setSubmitColor(int submitColor) {
            this.submitColor = submitColor;
            return this;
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
