/*
 * Turns a ViewPager into an endlessly looping carousel that can advance on its own. When the
 * adapter has four or more pages, the first and last pages act as copies for wrap-around.
 * internalPageListener records in logicalPage where the pager should really be, and once scrolling
 * goes idle the pager jumps there without animation. A main-looper Handler posts flipRunnable
 * every flipInterval ms while auto flip is on and no touch is in progress; touches pause and
 * resume it. Page events reach the indicator with a real index, then reach any listener given
 * through setOnPageChangeListener.
 */
package com.elveza.android.ad;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elveza.android.ui.PointTips;
import com.elveza.android.ui.ScrollSpeedHelper;
import com.elveza.android.util.AppContext;

/**
 * 轮播图
 */
public class CarouselViewPager extends ViewPager {

	/**
	 * Bound to the application's main looper, so flips run on the UI thread whichever thread
	 * created the view.
	 */
	private Handler mainHandler;
	/**
	 * Delay in ms between automatic advances; a change through setFlipInterval applies only from
	 * the next scheduled flip.
	 */
	private long flipInterval = 4000;
	private boolean autoFlip = false;
	/**
	 * Cleared while a finger is down or moving and set again on release; scheduleFlip posts
	 * nothing while it is false.
	 */
	private boolean flipAllowed;

	/**
	 * True while the pager moves on its own (a timed advance or a wrap-around jump) rather than by
	 * the user; reset when a page is selected or flipping pauses.
	 */
	private boolean flipping;


	public CarouselViewPager(Context context) {
		super(context);
		init(context);
	}
	public CarouselViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mainHandler = new Handler(AppContext.getInstance().getMainLooper());

		ScrollSpeedHelper.setScrollDuration(context, ViewPager.class, this, 400);

		// 禁用越界效果
		setOverScrollMode(View.OVER_SCROLL_NEVER);

		// Registers the internal listener with the superclass directly, because this class's own
		// setOnPageChangeListener only stores the caller's listener for forwarding.
		super.setOnPageChangeListener(internalPageListener);
	}

	private int pointCount;

	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
		// Kept so the loop and timer logic can read the page count; until an adapter is set,
		// flipping and position mapping stay off.
		this.adapter = adapter;
	}

	private PointTips indicator;

	/**
	 * 设置指示器
	 * @param indicator 指示器
	 * @param count 多少个点
	 */
	public void setIndicator(PointTips indicator, int count) {
		this.indicator = indicator;
		this.pointCount = count;
		this.indicator.setPointSize(count);
		// With zero or one point the dots are hidden; otherwise the first dot is marked current.
		if (count > 1) {
			this.indicator.setCurrent(0);
			this.indicator.setVisibility(View.VISIBLE);
		} else {
			this.indicator.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pauseFlip();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			resumeFlip();
			break;
		case MotionEvent.ACTION_MOVE:
			// Once ACTION_DOWN has paused flipping, later moves skip the repeated pause and go
			// straight to the superclass.
			if (!flipAllowed) {
				return super.onTouchEvent(event);
			}
			pauseFlip();
			break;
		}
		return super.onTouchEvent(event);
	}

	private PagerAdapter adapter;
	private int logicalPage;

	/**
	 * If a wrap-around jump is still pending, it jumps there first without animation, so the
	 * animated one-page step starts from the real page. For example, showing the copy at the last
	 * index moves to index 1, then animates to 2.
	 */
	private void advance() {
		if (logicalPage != getCurrentItem()) {
			setCurrentItem(logicalPage, false);
		}
		setCurrentItem(getCurrentItem() + 1);
	}

	private void scheduleFlip() {
		// With fewer than four adapter pages there are no copies to loop through, so nothing is
		// scheduled. Otherwise the pending flip is removed first, so at most one runnable is
		// queued.
		if (adapter == null || adapter.getCount() < 4) {
			return;
		}
		mainHandler.removeCallbacks(flipRunnable);
		if (flipAllowed && autoFlip) {
			mainHandler.postDelayed(flipRunnable, flipInterval);
		}
	}

	private void resumeFlip() {
		flipAllowed = true;
		scheduleFlip();
	}

	private void pauseFlip() {
		flipAllowed = false;
		flipping = false;
		scheduleFlip();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		scheduleFlip();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removing the pending flip stops the handler from advancing a pager that is no longer on
		// screen; onAttachedToWindow schedules it again.
		mainHandler.removeCallbacks(flipRunnable);
		super.onDetachedFromWindow();
	}

	// 事件回调监听

	private OnPageChangeListener userPageListener;

	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		// Only stores the listener; the internal listener forwards each event to it after its own
		// bookkeeping.
		userPageListener = listener;
	}

	/**
	 * Enabling sets flipAllowed and schedules the first flip; disabling clears flipAllowed, so
	 * scheduleFlip posts nothing more.
	 */
	public void setAutoFlipEnabled(boolean autoFlip) {
		this.autoFlip = autoFlip;
		if (autoFlip) {
			resumeFlip();
		} else {
			pauseFlip();
		}
	}

	public void setFlipInterval(long mill) {
		flipInterval = mill;
	}

	private final Runnable flipRunnable = new Runnable() {
		public void run() {
			flipping = true;
			advance();
		}
	};

	/**
	 * 程序内部用来处理点的监听
	 */
	private final OnPageChangeListener internalPageListener = new OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			logicalPage = position;
			if (adapter != null && adapter.getCount() >= 4) {
				// Example with six adapter pages (four real plus two copies): landing on 0 means
				// the last real page, index 4, and landing on 5 means the first real page, index
				// 1. The jump itself waits until scrolling goes idle.
				if (position == 0) {
					logicalPage = adapter.getCount() - 2;
				} else if (position == adapter.getCount() - 1) {
					logicalPage = 1;
				}
				// Each selection restarts the timer, so the next auto flip comes a full interval
				// after the latest page change.
				resumeFlip();
			}

			if (indicator != null) {
					try {
						indicator.setCurrent(toRealPosition(position));
					} catch (Exception e) {
						e.printStackTrace();
					}
			}

			if (userPageListener != null) {
				userPageListener.onPageSelected(position);
			}
			flipping = false;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (userPageListener != null) {
				userPageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// Waiting for idle lets the animation onto the copy finish before the unanimated jump
			// to the real page, so the wrap looks seamless.
			if (state == SCROLL_STATE_IDLE) {
				if (logicalPage != getCurrentItem()) {
					flipping = true;
					setCurrentItem(logicalPage, false);
				}
			}
			if (userPageListener != null) {
				userPageListener.onPageScrollStateChanged(state);
			}
		}
	};


	// 首尾各多出一页用于循环，换算成实际页码
	private int toRealPosition(int position) {
		if (adapter == null || adapter.getCount() < 4) {
			return position;
		}
		int count = adapter.getCount() - 2;
		// With six adapter pages, count is 4. Position 1 gives 0, 4 gives 3 and 5 gives 0, while 0
		// gives -1, which the loop lifts to 3.
		position = (count == 0 ? 0 : (position - 1) % count);
		while (position < 0) {
			position += count;
		}
		return position;
	}

	/**
	 * Inside the forwarded onPageSelected this is true when the change came from a timed advance
	 * or a wrap jump, and false for a user swipe.
	 */
	public boolean isFlipping() {
		return flipping;
	}
}
