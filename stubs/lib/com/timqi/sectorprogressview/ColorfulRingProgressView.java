// Stand-in for com.timqi.sectorprogressview.ColorfulRingProgressView of the SectorProgressView library (not served by any registry).
package com.timqi.sectorprogressview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A ring whose coloured arc, from the top clockwise, shows a percentage (0 to 100). */
public class ColorfulRingProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float strokeWidth;
    private float percent;

    /**
     * Here attrs reaches only View, so colours, stroke width and start angle are fixed in code;
     * the library's view reads them from XML attributes.
     */
    public ColorfulRingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = 6 * getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public float getPercent() {
        return percent;
    }

    public void setPercent(float percent) {
        this.percent = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    public void setPercent(int percent) {
        setPercent((float) percent);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = strokeWidth / 2;
        oval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.rgb(0xFF, 0x40, 0x81));
        canvas.drawArc(oval, -90, percent * 3.6f, false, paint);
    }
}
