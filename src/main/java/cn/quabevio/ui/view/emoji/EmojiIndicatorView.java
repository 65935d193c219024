/*
 * Builds a horizontal, centred row of small round dots, one per page. initIndicator clears the row
 * and rebuilds it on every call, making the first dot dark grey and the rest light grey.
 */
package cn.quabevio.ui.view.emoji;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of page dots under the emotion panel; the first dot is marked.
 */
public class EmojiIndicatorView extends LinearLayout {

    public EmojiIndicatorView(Context context) {
        this(context, null);
    }

    public EmojiIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void initIndicator(int count) {
        removeAllViews();
        // Dots are 6dp across, turned into pixels by screen density. At density 2.0 that is 12 px,
        // with 6 px margins on each side, so neighbouring dots sit 12 px apart.
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ShapeDrawable dot = new ShapeDrawable(new OvalShape());
            dot.getPaint().setColor(i == 0 ? Color.DKGRAY : Color.LTGRAY);
            View view = new View(getContext());
            view.setBackground(dot);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(view, params);
        }
    }
}
