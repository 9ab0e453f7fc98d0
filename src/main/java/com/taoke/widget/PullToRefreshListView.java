/*
 * Turns downward drags at the top of the list into a four-state refresh header. onScroll records
 * the first visible row, and onTouchEvent starts tracking a drag only while row 0 is showing. The
 * drag distance, halved, picks between the pull and release states and moves the header's top
 * padding. When the finger lifts in the release state, the view enters REFRESHING and calls the
 * listener. changeState alone sets the text, spinner and padding for each state, and the header
 * stays open until onRefreshComplete returns it to DONE.
 */
package com.taoke.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ListView whose first row is a pull header: pulled down past its height and released, it shows
 * "正在刷新…" and calls refreshListener.onRefresh() until onRefreshComplete. The header takes
 * list position 0, so adapter positions are one less.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	/** the header moves one pixel for this many pixels of finger travel */
	private static final int RATIO = 2;

	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * Public and assigned directly by callers; while it is null a refresh still shows the spinner,
	 * but nothing is notified.
	 */
	public OnRefreshListener refreshListener;

	private LinearLayout headView;
	private ProgressBar headProgress;
	private TextView tipsText;
	private TextView lastUpdatedText;
	/**
	 * Measured once in init; a top padding of minus this height keeps the header out of sight.
	 */
	private int headHeight;

	private int state = DONE;
	private int firstItemIndex;
	/**
	 * True from the first touch seen at the top until the finger lifts; startY is the baseline the
	 * pull is measured from.
	 */
	private boolean isRecored;
	private int startY;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		int pad = (int) (10 * density);

		headView = new LinearLayout(context);
		headView.setOrientation(LinearLayout.HORIZONTAL);
		headView.setGravity(Gravity.CENTER);

		headProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		headProgress.setVisibility(View.GONE);
		headView.addView(headProgress);

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		texts.setPadding(pad, pad, pad, pad);
		tipsText = new TextView(context);
		tipsText.setText("下拉刷新");
		texts.addView(tipsText);
		lastUpdatedText = new TextView(context);
		lastUpdatedText.setTextSize(12);
		lastUpdatedText.setVisibility(View.GONE);
		texts.addView(lastUpdatedText);
		headView.addView(texts);

		headView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Measuring with unconstrained specs before any layout gives the header's natural height,
		// so it can start fully hidden.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headHeight, 0, 0);

		// Added as not selectable, so the header never acts as a selectable row.
		addHeaderView(headView, null, false);
		super.setOnScrollListener(this);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisibleItem;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (firstItemIndex == 0 && !isRecored) {
				isRecored = true;
				startY = (int) event.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int tempY = (int) event.getY();
			// A drag that began lower in the list starts tracking once row 0 comes into view,
			// measured from the current point.
			if (!isRecored && firstItemIndex == 0) {
				isRecored = true;
				startY = tempY;
			}
			if (isRecored && state != REFRESHING) {
				// Example with a 60 px header: a 100 px drag gives pull 50, PULL_TO_REFRESH and
				// padding −10; a 130 px drag gives 65, RELEASE_TO_REFRESH and padding +5, so the
				// header shows with space above it.
				int pull = (tempY - startY) / RATIO;
				if (pull <= 0) {
					if (state != DONE) {
						changeState(DONE);
					}
					break;
				}
				changeState(pull >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
				headView.setPadding(0, pull - headHeight, 0, 0);
				// Keeps the header row in view while its padding changes.
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A drag released before the header was fully out collapses it; a refresh already
			// running is left as it is.
			if (state == RELEASE_TO_REFRESH) {
				changeState(REFRESHING);
				notifyRefresh();
			} else if (state == PULL_TO_REFRESH) {
				changeState(DONE);
			}
			isRecored = false;
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Refreshes as if the header had been pulled and released; v is not used.
	 */
	public void onRefresh(View v) {
		if (state == REFRESHING) {
			return;
		}
		// Entering REFRESHING first turns a second call, or a new drag, into a no-op while the
		// listener works.
		changeState(REFRESHING);
		setSelection(0);
		notifyRefresh();
	}

	private void notifyRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	public void onRefreshComplete() {
		changeState(DONE);
	}

	/**
	 * Also shows when the list was last brought up to date.
	 */
	public void onRefreshComplete(String lastUpdated) {
		lastUpdatedText.setText("最近更新: " + lastUpdated);
		lastUpdatedText.setVisibility(View.VISIBLE);
		onRefreshComplete();
	}

	private void changeState(int newState) {
		state = newState;
		switch (state) {
		case PULL_TO_REFRESH:
			headProgress.setVisibility(View.GONE);
			tipsText.setText("下拉刷新");
			break;
		case RELEASE_TO_REFRESH:
			headProgress.setVisibility(View.GONE);
			tipsText.setText("松开刷新");
			break;
		case REFRESHING:
			headProgress.setVisibility(View.VISIBLE);
			tipsText.setText("正在刷新…");
			// Zero padding shows the header at its natural height for as long as the refresh runs.
			headView.setPadding(0, 0, 0, 0);
			break;
		case DONE:
		default:
			headProgress.setVisibility(View.GONE);
			tipsText.setText("下拉刷新");
			headView.setPadding(0, -headHeight, 0, 0);
			break;
		}
	}
}
