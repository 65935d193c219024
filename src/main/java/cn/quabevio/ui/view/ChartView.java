/*
 * Draws a row of rounded bars, filled with a red-to-yellow vertical gradient, whose heights come
 * from a list of integers, and can make them bounce with an endless animator. The constructors
 * fill the list with twelve random values, and setNumber can swap in another. Each draw recomputes
 * bar width and spacing from the current view size. startAnimation feeds a changing offset into
 * value, which raises even-indexed bars and lowers odd-indexed ones before each redraw.
 */
package cn.quabevio.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import cn.quabevio.R;

import java.util.ArrayList;
import java.util.Random;

/**
 * @Description:柱状图表
 */


public class ChartView extends View {
    private Paint mChartPaint;
    private float mChartWidth; //绘制的矩形起始x坐标
    private float mSize;  //绘制的矩形的宽度
    private int mHeight;  //整张view的高度
    /**
     * Offset applied to every bar top; it starts at 1, so bars are already shifted by one pixel
     * before any animation runs.
     */
    private float value = 1;
    private ValueAnimator anim;
    private ArrayList<Integer> number = new ArrayList<>(); //测量值
    private int mRandom;
    private LinearGradient mLinearGradient;
    public ChartView(Context context) {
        this(context, null); //调用ChartView(Context context, AttributeSet attrs)
    }

    public ChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0); //调用ChartView(Context context, AttributeSet attrs,int defStyleAttr)
    }


    public ChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        for (int i=0;i<12;i++){
            // nextInt(8) gives 0..7 and %7 folds 7 onto 0, so each value lies in 2..8, with 2
            // twice as likely as any other.
            mRandom= new Random().nextInt(8)%7+2;
            number.add(mRandom);}
    }

    public void setNumber(ArrayList<Integer> number) {
        // Keeps the caller's list itself and does not redraw; the bars change on the next onDraw,
        // and later edits to that list show there too.
        this.number = number;
    }

    private void init() {
        mChartPaint = new Paint();
        mChartPaint.setAntiAlias(true); //设置抗锯齿


    }



    /**
     * 测量view的宽高
     *
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With no constraint the view asks for 20 by 80 pixels; an AT_MOST or EXACTLY spec takes
        // the full offered size.
        int width = getMySize(20, widthMeasureSpec);
        int height = getMySize(60+20, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * 获取默认大小
     *
     * @param defaultSize
     * @param measureSpec
     * @return
     */
    private int getMySize(int defaultSize, int measureSpec) {
        int myZise = defaultSize;

        int mode = View.MeasureSpec.getMode(measureSpec);
        int size = View.MeasureSpec.getSize(measureSpec);

        switch (mode) {

            case View.MeasureSpec.UNSPECIFIED: {//如果没有指定大小，就设置为默认大小
                myZise = defaultSize;

                break;
            }
            // AT_MOST is handled like EXACTLY, so wrap_content still fills all the space the
            // parent offers.
            case View.MeasureSpec.AT_MOST://如果测量模式是最大取值为size
            {//我们将大小取最大值

                myZise = size;
                break;

            }
            case View.MeasureSpec.EXACTLY://如果是固定的大小，那就不要去改变它
            {

                myZise = size;
                break;
            }
        }

        return myZise;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Both divisions are on ints: a 500-pixel width gives bars 20 wide on a 38-pixel pitch,
        // the first starting at 38 - 10 = 28, so bar k is centred at k times the pitch and the
        // twelfth spans 446 to 466.
        mSize = getWidth()/25;
        mHeight = getHeight();

        mChartWidth = getWidth() / 13 - mSize/2;

        // The gradient spans the whole view height, so a bar's colours depend on where it sits
        // vertically and taller bars show more red.
        mLinearGradient = new LinearGradient(0, 0, 0, getHeight(),
                Color.RED, Color.YELLOW, Shader.TileMode.CLAMP);//创建线性渐变
        mChartPaint.setShader(mLinearGradient);

        // With the shader set, the gradient rather than this colour fills the bars.
        mChartPaint.setColor(getResources().getColor(R.color.colorAccent)); //设置颜色
        mChartPaint.setStyle(Paint.Style.FILL);         //设置为填充模式
        // Bars follow list order at a fixed pitch of one thirteenth of the width, so from the
        // thirteenth entry on they reach past the right edge.
        for (int i = 0; i < number.size(); i++) {
            RectF rect = new RectF();
            rect.bottom = mHeight;
            rect.left = mChartWidth;
            rect.right = mChartWidth + mSize;
            if (i % 2 == 0) {
                // Integer division, so a bigger entry gives a taller bar: height 200 and entry 4
                // give a top of 50 minus the offset, clamped at 0. A zero entry throws
                // ArithmeticException.
                float top = (mHeight / number.get(i)) - value;
                if (top <= 0)
                    rect.top = 0;
                else
                    rect.top = top;
            } else {
                // Odd bars move the other way: the offset pushes their top down, shortening them,
                // and a top at or below the bottom leaves a zero-height bar.
                float bottom = (mHeight / number.get(i)) + value;
                if(bottom >= mHeight)
                    rect.top = mHeight;
                else
                    rect.top = bottom;
            }
            canvas.drawRoundRect(rect, 20, 20, mChartPaint);
            // Advance by the same int pitch used for the first bar.
            mChartWidth += getWidth() / 13;
        }
    }

    /**
     * 设置一个属性动画，当动态值变换时，重绘界面
     */
    public void startAnimation(float number) {
        // Each call makes a new animator; the one before is stopped so only one writes value.
        if (anim != null) anim.cancel();
        // value swings from 0 to number and back every 200 ms without end, so even bars grow and
        // odd bars shrink by up to number pixels.
        anim = ValueAnimator.ofFloat(0, number);
        anim.setRepeatCount(ValueAnimator.INFINITE); //重复无限次
        anim.setRepeatMode(ValueAnimator.REVERSE);
        anim.setDuration(200);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the animated offset for the bar-top formulas in onDraw;
                // postInvalidate also works when called off the UI thread.
                value = (float) animation.getAnimatedValue();
                ChartView.this.postInvalidate();  //重绘界面
            }
        });
        anim.start();

    }

    /**
     * The animator repeats forever and holds this view through its listener, so it stops here; a
     * row bound again calls startAnimation.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (anim != null) anim.cancel();
    }
}
