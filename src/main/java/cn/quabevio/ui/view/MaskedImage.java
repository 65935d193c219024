package cn.quabevio.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is cut to the shape that createMask draws: only the pixels under the
 * mask's painted area are shown.
 */
public abstract class MaskedImage extends ImageView {

	/**
	 * DST_IN keeps the picture drawn below only where the mask has alpha, scaled by that alpha;
	 * the mask's colour is dropped.
	 */
	private static final PorterDuffXfermode MASK_XFERMODE = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

	protected Bitmap maskBitmap;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	public MaskedImage(Context context) {
		super(context);
	}

	public MaskedImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MaskedImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** The mask, sized to the view; painted pixels keep the picture, transparent ones hide it. */
	public abstract Bitmap createMask();

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable == null || getWidth() <= 0 || getHeight() <= 0) {
			return;
		}
		// createMask runs on every draw. A null mask shows the picture unmasked.
		Bitmap mask = createMask();
		if (mask == null) {
			super.onDraw(canvas);
			return;
		}
		// The offscreen layer holds only this view's picture, so DST_IN cuts that and not what the
		// parent drew beneath; restoreToCount then composites the result.
		int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
		super.onDraw(canvas);
		paint.setXfermode(MASK_XFERMODE);
		canvas.drawBitmap(mask, 0, 0, paint);
		paint.setXfermode(null);
		canvas.restoreToCount(layer);
	}
}
