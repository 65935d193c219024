// Part of the stand-in for the Android-PickerView library (com.bigkoo.pickerview): what both pickers share, the dialog
// with its cancel and submit buttons above the wheels, and the builder settings of those buttons.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public abstract class PickerDialog {

    /** Shows the wheels under a cancel and a submit button; submit closes the dialog, then tells onSubmit. */
    static void show(ButtonsBuilder<?> builder, View wheels, final View.OnClickListener onSubmit) {
        final Context context = builder.context;
        final Dialog dialog = new Dialog(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button cancel = button(context, builder.cancelText, null, builder.subCalSize);
        Button submit = button(context, builder.submitText, builder.submitColor, builder.subCalSize);
        bar.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(submit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(bar);
        root.addView(wheels);
        cancel.setOnClickListener(v -> dialog.dismiss());
        submit.setOnClickListener(v -> {
            dialog.dismiss();
            onSubmit.onClick(v);
        });
        dialog.setContentView(root);
        dialog.show();
    }

    private static Button button(Context context, String text, Integer color, int textSizeSp) {
        Button button = new Button(context);
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        if (color != null) {
            button.setTextColor(color);
        }
        return button;
    }

    public abstract static class ButtonsBuilder<B extends ButtonsBuilder<B>> {
        final Context context;
        String submitText = "OK";
        String cancelText = "Cancel";
        int subCalSize = 17;
        Integer submitColor;

        ButtonsBuilder(Context context) {
            this.context = context;
        }

        @SuppressWarnings("unchecked")
        private B self() {
            return (B) this;
        }

        public B setSubmitText(String submitText) {
            this.submitText = submitText;
            return self();
        }

        public B setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return self();
        }

        /** Text size (sp) of the submit and cancel buttons. */
        public B setSubCalSize(int subCalSize) {
            this.subCalSize = subCalSize;
            return self();
        }

        public B setSubmitColor(int submitColor) {
            this.submitColor = submitColor;
            return self();
        }
    }
}
