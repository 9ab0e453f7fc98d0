/*
 * An Animation that turns its view once around the view's centre, 360 degrees over 800 ms at a
 * steady rate, and leaves no rotation once it finishes.
 */
package cn.zenvomex.taokezhushou.widget;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

/**
 * One full turn of a view about its own centre, e.g. the avatar while the profile turns over.
 */
public class RotateAnimation extends Animation {

	private float centerX, centerY;

	public RotateAnimation() {
		setDuration(800);
		setInterpolator(new LinearInterpolator());
		setFillAfter(false);
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// The centre comes from the size passed here, so the rotation is correct only after
		// initialize has run, which the framework does before drawing.
		centerX = width / 2f;
		centerY = height / 2f;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		t.getMatrix().setRotate(360f * interpolatedTime, centerX, centerY);
	}
}
