/*
 * Supplies the MaskedImage base with an oval mask the size of the view, a circle when the view is
 * square, drawn in opaque light grey on an ARGB_4444 bitmap.
 */
package cn.quabevio.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

public class CircularImage extends MaskedImage {


	public CircularImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircularImage(Context context) {
		super(context);
	}
	@Override
	public Bitmap createMask() {
		final int w = getWidth();
		final int h = getHeight();
		final Bitmap.Config conf = Bitmap.Config.ARGB_4444;

		try {
			// The maskBitmap field is reused unless it is null, recycled or of another width; a
			// change of height alone keeps the old bitmap.
			if (maskBitmap == null || maskBitmap.isRecycled() || w != maskBitmap.getWidth()) {
				maskBitmap = Bitmap.createBitmap(w, h, conf);
			}
			Canvas canvas = new Canvas(maskBitmap);// 创建画布
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);// 创建画笔

			paint.setColor(Color.parseColor("#f5f5f5"));


			final float fWidth = getWidth();
			final float fHeight = getHeight();
			RectF oval = new RectF(0, 0,fWidth, fHeight);

			// The oval touches all four edges, e.g. a 100 by 60 pixel view gives an ellipse 100
			// wide and 60 tall.
			canvas.drawOval(oval, paint);
			return maskBitmap;
		} catch (OutOfMemoryError e) {

		}
		// An OutOfMemoryError while allocating or drawing ends up here, so callers receive null
		// instead of a mask.
		return null;
	}
}
