// Part of the stand-in for the Android-PickerView library (com.bigkoo.pickerview): the pickers' submit and cancel buttons.
package com.bigkoo.pickerview;

import android.content.Context;
import android.util.TypedValue;
import android.widget.Button;

class PickerButtons {
    static Button button(Context context, String text, Integer color, int textSizeSp) {
        Button button = new Button(context);
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        if (color != null) {
            button.setTextColor(color);
        }
        return button;
    }
}
