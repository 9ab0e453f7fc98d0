/*
 * An ImageView that draws its picture through a matrix made of two parts. baseMatrix fits the
 * picture into the padded view, and suppMatrix holds the user's zoom and drag. The gesture
 * detectors change only suppMatrix. update then combines both into drawMatrix and shifts the
 * result so the picture stays centred or covers the view. A new picture or a size change calls
 * reset, which refits the picture and drops the zoom.
 */
package cn.zenvomex.taokezhushou.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放图片: the picture fits the view, pinch or double tap zooms it (up to 4x) and a drag moves
 * it, kept inside the view.
 */
public class PhotoView extends ImageView {

	/**
	 * Upper bound of the zoom kept in suppMatrix; the lower bound is 1, the fitted size.
	 */
	private static final float MAX_SCALE = 4f;

	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	/**
	 * Scratch array for reading matrix entries, reused on each call.
	 */
	private final float[] values = new float[9];
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Calls the superclass directly, since the drawing depends on the MATRIX scale type.
		super.setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event lets the detector go on to report scrolls and double
				// taps.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				suppMatrix.postTranslate(-distanceX, -distanceY);
				update();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// The 1.01 margin absorbs rounding: a picture at about 1x zooms in, and any real
				// zoom resets to the fit.
				if (getScale() > 1.01f) {
					suppMatrix.reset();
					update();
				} else {
					zoom(2f, e.getX(), e.getY());
				}
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		reset();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		reset();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		reset();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		scaleDetector.onTouchEvent(event);
		// While a pinch runs, the drag and double-tap detector sees nothing, so two fingers do not
		// also pan the picture.
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		return true;
	}

	/** The zoom over the fitted picture, 1 when not zoomed. */
	public float getScale() {
		suppMatrix.getValues(values);
		// suppMatrix only ever gets uniform scales and translations, so its x scale is the whole
		// zoom.
		return values[Matrix.MSCALE_X];
	}

	private void zoom(float factor, float x, float y) {
		float scale = getScale();
		// The target is clamped, and the step applied is its ratio to the current zoom. For
		// example, at 3x a pinch factor of 2 gives a target of 4 and a post-scale of 4/3 about the
		// focus point.
		float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
		suppMatrix.postScale(target / scale, target / scale, x, y);
		update();
	}

	/** Fits the picture in the centre and drops any zoom. */
	private void reset() {
		if (baseMatrix == null) {
			// called by ImageView's constructor, before this view's fields are set
			return;
		}
		Drawable d = getDrawable();
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		// With no picture, an unmeasured view, or a drawable without an intrinsic size, nothing
		// can be fitted and the matrices stay as they were.
		if (d == null || w <= 0 || h <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
		suppMatrix.reset();
		update();
	}

	private void update() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		drawMatrix.mapRect(rect);
		float dx = offset(rect.left, rect.right, getWidth() - getPaddingLeft() - getPaddingRight());
		float dy = offset(rect.top, rect.bottom, getHeight() - getPaddingTop() - getPaddingBottom());
		// The correction goes into suppMatrix too, so the next gesture starts from the corrected
		// place.
		suppMatrix.postTranslate(dx, dy);
		drawMatrix.postTranslate(dx, dy);
		setImageMatrix(drawMatrix);
	}

	/** Centres a side smaller than the view, else keeps the view covered. */
	private static float offset(float start, float end, int size) {
		float length = end - start;
		// Example with a view 300 wide: a picture side 200 wide starting at 10 gives
		// (300-200)/2-10 = 40, which centres it. A wider side that starts at 20 moves back by 20.
		// A wider side that ends at 280 moves by 20 to reach the edge.
		if (length <= size) {
			return (size - length) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}
}
