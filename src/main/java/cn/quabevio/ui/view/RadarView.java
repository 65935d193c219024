/*
 * Draws an animated radar: two outline circles, a gradient-filled disc that rotates about the
 * centre, a white centre dot, and a bitmap on top. A handler loop started in the constructor
 * increments the angle, posts a rotation to the shared Matrix and invalidates roughly every 10 ms.
 * onDraw applies that matrix to the disc and then resets it. The loop stops when the view is
 * detached from its window. All sizes come from the width and height cached in onMeasure.
 */
package cn.quabevio.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import cn.quabevio.R;

public class RadarView extends View {
    private int viewWidth;
    private int viewHeight;
    /**
     * Starts as a color resource id and is replaced in the constructor by a resolved color value.
     * It takes the styleable attribute at index 0, or the resource's color when that attribute is
     * absent.
     */
    private int radarColor = R.color.homeBlue;
    private Matrix matrix;
    private Paint mPaintLine;//画线画圆的paint
    private Paint mPaintSolid;//画扇形的paint
    private Paint mCentrePaint;//画中心实心的paint

    public RadarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RadarView, defStyleAttr, 0);
        radarColor = a.getInt(0, context.getResources().getColor(radarColor));
        a.recycle();
        // Builds the paints before the first draw. The handler posted next already exists, because
        // field initializers run right after the super call.
        initPaint();
        //延迟50毫秒后开始执行mRunnable
        mHandler.postDelayed(mRunnable, 50);
    }

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = this.getMeasuredWidth();
        viewHeight = this.getMeasuredHeight();
    }

    private void initPaint() {
        //初始化画线和画圆的paint
        mPaintLine = new Paint();
        mPaintLine.setColor(radarColor);
        mPaintLine.setStrokeWidth(1);
        mPaintLine.setAntiAlias(true);
        mPaintLine.setStyle(Paint.Style.STROKE);
        //初始化画实体扇形的paint
        mPaintSolid = new Paint();
        mPaintSolid.setAntiAlias(true);
        mPaintSolid.setStyle(Paint.Style.FILL);
        //初始化画中心白色小圆的paint
        mCentrePaint = new Paint();
        mCentrePaint.setColor(Color.WHITE);
        mCentrePaint.setAntiAlias(true);
        mCentrePaint.setStyle(Paint.Style.FILL);
        //Matrix对象
        matrix = new Matrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draw order sets the layering: outline circles first, then the rotating disc and white
        // dot over them, then the bitmap on top.
        drawStrokeCircle(canvas);
        drawRotateSector(canvas);
        drawCarrot(canvas);
        super.onDraw(canvas);
    }

    private void drawCarrot(Canvas canvas) {
        canvas.save();
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.carrot);
        // Centred by offsetting half the bitmap size from the view centre. A 60x60 bitmap in a
        // 300x300 view is drawn at (120, 120).
        canvas.drawBitmap(bitmap, (viewWidth / 2) - bitmap.getWidth() / 2, (viewHeight / 2) - bitmap.getHeight() / 2, null);
        canvas.restore();
    }

    /**
     * 转动的扇形
     */
    private void drawRotateSector(Canvas canvas) {
        canvas.save();
        // 颜色渐变分布   设置渐变渲染器
        SweepGradient sweepGradient = new SweepGradient(viewWidth / 2, viewHeight / 2, 0, radarColor
        );
        mPaintSolid.setShader(sweepGradient);
        if (matrix != null) {
            canvas.concat(matrix);
        }
        canvas.drawCircle(getWidth() / 2,
                getHeight() / 2, viewWidth / 2, mPaintSolid);
        // The reset means each frame applies only the rotations posted since the previous draw.
        matrix.reset();

        //      画中心的点
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, (viewWidth /7 - 1), mCentrePaint);
        canvas.restore();
    }


    /**
     * 用画笔画两个空心圆
     */
    private void drawStrokeCircle(Canvas canvas) {
        canvas.save();
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, viewWidth / 7, mPaintLine);
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, viewWidth / 2, mPaintLine);
        canvas.restore();
    }

    /**
     * 改变扇形旋转（延时）属性
     */


    private int degrees;//角度
    private Handler mHandler = new Handler();
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Grows by one each tick and is never wrapped. The rotation is posted around the
            // cached view centre.
            degrees++;
            matrix.postRotate(degrees, viewWidth / 2, viewHeight / 2);
            invalidate();
            mHandler.postDelayed(mRunnable, 10);

        }
    };

    @Override
    protected void onDetachedFromWindow() {
        // Stops the self-reposting loop; without this it would keep invalidating a detached view
        // every 10 ms.
        mHandler.removeCallbacks(mRunnable);
        super.onDetachedFromWindow();
    }
}
