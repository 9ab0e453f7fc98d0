/*
 * A ScrollView that grows a header ImageView when the content is at its top and the finger drags
 * down, then animates the header back on release. The header, the optional line_up view and the
 * listener are handed in through setters; with no header it acts as a plain ScrollView. pull holds
 * the current extra height: setPull sets it during a drag, and the back animator sets it after
 * release.
 */
package cn.zenvomex.taokezhushou.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

/**
 * 个人主页的滚动区: pulled down at the top, the header picture stretches (line_up is selected once
 * the pull is far enough); on release it springs back and, past that point, the listener turns.
 * Coordinates are raw, so a touch-down forwarded from a child view is understood too.
 */
public class OtherInfoScrollView extends ScrollView {

	public interface onTurnListener {
		void onTurn();
	}

	private ImageView imageView;
	private View lineUp;
	private onTurnListener turnListener;

	/**
	 * The header's height before any stretch, read on the first pull and used as the base from
	 * then on.
	 */
	private int imageHeight = -1;
	private int pull;
	/**
	 * -1 means no drag has begun; a move without a recorded down starts the drag at that point.
	 */
	private float startY = -1;
	private final int maxPull;
	private final int turnDistance;
	private ValueAnimator backAnimator;

	public OtherInfoScrollView(Context context) {
		this(context, null);
	}

	public OtherInfoScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		// Limits in pixels: on a density-2 screen a pull can add at most 300px, and it turns at
		// 120px.
		maxPull = (int) (150 * density);
		turnDistance = (int) (60 * density);
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	public void setLine_up(View lineUp) {
		this.lineUp = lineUp;
	}

	public void setTurnListener(onTurnListener turnListener) {
		this.turnListener = turnListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (imageView == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (startY < 0) {
				startY = ev.getRawY();
			}
			float dy = ev.getRawY() - startY;
			if (getScrollY() == 0 && dy > 0) {
				// The stretch is half the finger's travel, so a 200px drag adds 100px.
				setPull((int) (dy / 2));
				// The move is consumed so the ScrollView does not scroll while the header
				// stretches.
				return true;
			} else if (pull > 0) {
				// Once the view is scrolled away from the top, or the finger moves back above the
				// start, the header snaps to its own height at once.
				setPull(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			if (pull > 0) {
				release();
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void setPull(int distance) {
		if (backAnimator != null) {
			// A new drag stops any spring-back still running, so the two do not both set the
			// height.
			backAnimator.cancel();
		}
		if (imageHeight < 0) {
			imageHeight = imageView.getHeight();
		}
		pull = Math.max(0, Math.min(maxPull, distance));
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		params.height = imageHeight + pull;
		imageView.setLayoutParams(params);
		if (lineUp != null) {
			lineUp.setSelected(pull >= turnDistance);
		}
	}

	private void release() {
		// Read before the animation starts changing pull.
		final boolean turn = pull >= turnDistance;
		backAnimator = ValueAnimator.ofInt(pull, 0);
		backAnimator.setDuration(300);
		backAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				pull = (Integer) animation.getAnimatedValue();
				ViewGroup.LayoutParams params = imageView.getLayoutParams();
				params.height = imageHeight + pull;
				imageView.setLayoutParams(params);
			}
		});
		backAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (lineUp != null) {
					lineUp.setSelected(false);
				}
			}
		});
		backAnimator.start();
		if (turn && turnListener != null) {
			// The listener runs right after the spring-back starts, not when it ends.
			turnListener.onTurn();
		}
	}
}
