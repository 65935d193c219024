/*
 * Draws a horizontal line split into three equal coloured thirds, with a filled slider block and a
 * text label placed along it. setPercentageAndContent stores a clamped fraction, the label and a
 * segment type, then invalidates the view. onDraw then paints the three segments first and the
 * slider last, so the block sits on top of the line. The type picks which third the slider moves
 * within, and any other value lets it travel the full width.
 */
package cn.quabevio.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.quabevio.R;

public class ShadeLine extends View {

    private Paint mLinePaint;
    private Paint mTextPaint;

    /**
     * Kept between 0 and 1 by setPercentageAndContent.
     */
    private float percent = 0;//进度百分比
    private String content = "0.0";
    /**
     * 0, 1 and 2 confine the slider to the first, middle or last third; any other value spans the
     * whole width.
     */
    private int type = 0;

    public ShadeLine(Context context) {
        this(context, null);
    }

    public ShadeLine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadeLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        //初始化
        init();
    }

    /**
     * 初始化数据
     */
    private void init() {
        // mLinePaint is shared by the three segment methods, and each one sets its own colour and
        // stroke width before drawing.
        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height is fixed at 30 px whatever the parent allows, while the width takes the spec
        // size.
        int height = 30;
        setMeasuredDimension(width, height);
    }

    //设置进度的百分比
    public void setPercentageAndContent(float percentage,String cont,int mType) {
        // These two steps clamp the value into 0 to 1, e.g. -0.2 becomes 0 and 1.5 becomes 1.
        percent = percentage < 0 ? 0 : percentage;
        percent = percent > 1 ? 1 : percent;
        //invalidate会自动进行重绘的操作，即调用ondraw()方法
        content=cont;
        type=mType;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The segments are drawn before drawText so that the slider block covers the line.
        drawLineOne(canvas);
        drawLineTwo(canvas);
        drawLineThree(canvas);

        drawText(canvas);
    }

    private void drawText(Canvas canvas){
        canvas.save();
        //设置颜色
        mTextPaint.setColor(getResources().getColor(R.color.homeBlue));
        //填充风格
        mTextPaint.setStyle(Paint.Style.FILL);
        float curX;
        // The slider width is one seventh of the view width, using int division.
        float curW = getWidth()/7;

        // The travel range is one third minus one slider width, so the block stays inside its
        // third. For width 210, curW 30 and percent 0.5: type 0 gives 0 + (70 - 30) * 0.5 = 20,
        // type 1 gives 90 and type 2 gives 160.
        if(type==0){
            curX = 0 + (getWidth() / 3 - getWidth() / 7) * percent;
        }else if(type==1){
            curX = (getWidth() / 3) + (getWidth() / 3 - getWidth() / 7)*percent;
        }else if(type==2){
            curX = getWidth()*2/3 + (getWidth() /3 - getWidth() /7)*percent;
        }else{
            // 6/7 of the width is the furthest start that keeps the one-seventh block inside the
            // view; for width 210 and percent 0.5 this gives 1260 * 0.5 / 7 = 90.
            curX = getWidth() * 6 * percent / 7;
        }
        //绘制滑块
        canvas.drawRect(curX, 0, curX+curW, getHeight(), mTextPaint);
        //设置字体颜色
        mTextPaint.setColor(Color.WHITE);
        //设置字体大小
        mTextPaint.setTextSize(16);
        //设置文字对齐
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        //在滑块中央绘制文字
        canvas.drawText(content,curX + curW / 2 , getHeight()*11/ 16, mTextPaint);
        // 恢复画布
        canvas.restore();
    }
    /**
     * 绘制第一段线
     */
    private void drawLineOne(Canvas canvas) {
        //保存画布
        canvas.save();
        //设置颜色
        mLinePaint.setColor(getResources().getColor(R.color.pink1));
        //线的风格
        mLinePaint.setStyle(Paint.Style.FILL);
        //线的宽度
        mLinePaint.setStrokeWidth(5);
        /**
         * 起点的X轴坐标
         * Y轴坐标
         * 终点的X轴坐标
         * Y轴坐标
         * 画笔定义好的对象
         */

        //View高度的一半是竖直居中对齐，线占宽度的前三分之一
        canvas.drawLine(0, getHeight() / 2, getWidth()/3, getHeight() / 2, mLinePaint);
        // 恢复画布
        canvas.restore();
    }
    /**
     * 绘制第二段线
     */
    private void drawLineTwo(Canvas canvas) {
        //保存画布
        canvas.save();
        //设置颜色
        mLinePaint.setColor(getResources().getColor(R.color.yellow1));
        //线的风格
        mLinePaint.setStyle(Paint.Style.FILL);
        //线的宽度
        mLinePaint.setStrokeWidth(5);
        /**
         * 起点的X轴坐标
         * Y轴坐标
         * 终点的X轴坐标
         * Y轴坐标
         * 画笔定义好的对象
         */

        //View高度的一半是竖直居中对齐，线占宽度的中间三分之一
        canvas.drawLine(getWidth()/3, getHeight() / 2, getWidth()*2/3, getHeight() / 2, mLinePaint);
        // 恢复画布
        canvas.restore();
    }
    /**
     * 绘制第三段线
     */
    private void drawLineThree(Canvas canvas) {
        //保存画布
        canvas.save();
        //设置颜色
        mLinePaint.setColor(getResources().getColor(R.color.blue));
        //线的风格
        mLinePaint.setStyle(Paint.Style.FILL);
        //线的宽度
        mLinePaint.setStrokeWidth(5);
        /**
         * 起点的X轴坐标
         * Y轴坐标
         * 终点的X轴坐标
         * Y轴坐标
         * 画笔定义好的对象
         */
        //View高度的一半是竖直居中对齐，线占宽度的后三分之一
        canvas.drawLine(getWidth()*2/3, getHeight() / 2, getWidth(), getHeight() / 2, mLinePaint);
        // 恢复画布
        canvas.restore();
    }


}
