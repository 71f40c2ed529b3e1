/*
 * A ListView that caps its own height and tells its adapter which row is on top once scrolling
 * stops. The height cap is half the screen height unless setMax_h changes it, and onMeasure
 * applies it on every pass. A single internal scroll listener is installed at construction. It
 * forwards every event to the listener a caller set, and on the idle state it hands the first
 * visible position to the adapter, if the adapter implements OnFirstVisibleListener.
 */
package com.elveza.android.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import com.elveza.android.util.AppContext;
import com.elveza.android.util.DeviceInfoUtil;

public class ContentView extends ListView {

	/**
	 * max height
	 */
	private int maxHeight;

	/**
	 * Bound to the main looper, so selectDelayed can be called from any thread and the selection
	 * still runs on the UI thread.
	 */
	private Handler handler = new Handler(AppContext.getContext().getMainLooper());

	/**
	 * Adapters that implement this get the first visible position each time scrolling settles to
	 * idle.
	 */
	public interface OnFirstVisibleListener {
		public void onFirstVisible(int firstItem);
	}

	public ContentView(Context context) {
		super(context);
		setup();
	}

	public ContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	private void setup() {

		// Example: a 1920 px tall screen gives a 960 px cap.
		maxHeight = DeviceInfoUtil.getScreenHeight(getContext()) / 2;

		setBackgroundDrawable(new ColorDrawable(0));

		// This goes through super because the override below only stores the caller's listener and
		// never registers it.
		super.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollListener != null) {
					scrollListener.onScrollStateChanged(view, scrollState);
				}
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					int pos = view.getFirstVisiblePosition();
					dispatchFirstVisible(pos);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				if (scrollListener != null) {
					scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's height spec is discarded, so the list is never taller than maxHeight, even
		// when the parent offers more room.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private OnScrollListener scrollListener;

	/**
	 * The listener is only kept here; the internal listener from setup forwards events to it, so
	 * setting null just stops the forwarding.
	 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		this.scrollListener = l;
	}

	/**
	 * The 200 ms delay gives the list time to lay out its rows before it jumps to the position.
	 */
	public void selectDelayed(final int position) {
		handler.postDelayed(new Runnable() {

			public void run() {
				setSelection(position);
			}
		}, 200);
	}

	private void dispatchFirstVisible(int position) {
		if (getAdapter() != null && getAdapter() instanceof OnFirstVisibleListener) {
			((OnFirstVisibleListener) getAdapter()).onFirstVisible(position);
		}
	}

	public void setMax_h(int h) {
		this.maxHeight = h;
	}
}
