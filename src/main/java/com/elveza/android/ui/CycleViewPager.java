/*
 * A ViewPager that appears to loop endlessly in both directions. CyclePagerAdapter pads the real
 * pages with one extra page at each end, and each extra page shows the real page from the opposite
 * end. When a swipe lands on a padding page, CyclePageChangeListener waits for the scroll to
 * finish and then jumps without animation to the matching real page. It forwards events to the
 * caller's listener, with page positions shifted down by one to real indices. Page scrolls are
 * forced to a fixed 300 ms by swapping ViewPager's private scroller through reflection.
 */
package com.elveza.android.ui;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.elveza.android.util.AppContext;

import java.lang.reflect.Field;

/**
 * 这是一个支持无限向左向右滑动的 ViewPager。<br>
 * 需要通过 setAdapter(CyclePagerAdapter adapter) 设置一个 CyclePagerAdapter。<br>
 * 
 */
public class CycleViewPager extends ViewPager {

	/**
	 * 固定滑动时间
	 */
	private final int scrollDuration = 300;

	/**
	 * 用于延迟一定时间
	 */
	private Handler handler = new Handler(AppContext.getContext().getMainLooper());

	public CycleViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CycleViewPager(Context context) {
		super(context);
		init();
	}

	/**
	 * 用于保存外部传进来的 OnPageChangeListener
	 */
	private OnPageChangeListener userPageListener;

	/**
	 * The listener is only stored; the internal listener installed by init forwards events to it.
	 */
	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		this.userPageListener = listener;
	}

	public void setAdapter(CyclePagerAdapter adapter) {
		super.setAdapter(adapter);
	}

	/**
	 * Java picks overloads by static type, so an adapter declared as PagerAdapter lands here and
	 * ends in a RuntimeException.
	 */
	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
		throw new RuntimeException("please use #setAdapter(CyclePagerAdapter adapter) method");
	}

	private void init() {
		super.setOnPageChangeListener(new CyclePageChangeListener());

		// change the default scroller
		try {
			// If the private field cannot be found or set, the trace is printed and ViewPager
			// keeps its default scroller and timing.
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			field.set(this, new FixedDurationScroller(getContext(), new AccelerateInterpolator()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 固定 viewpager 切换时间长度的 Scroller
	 * 
	 */
	private class FixedDurationScroller extends Scroller {

		private FixedDurationScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		/**
		 * The requested duration is ignored, so every scroll takes scrollDuration.
		 */
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			super.startScroll(startX, startY, dx, dy, scrollDuration);
		}

		public void startScroll(int startX, int startY, int dx, int dy) {
			super.startScroll(startX, startY, dx, dy, scrollDuration);
		}
	}

	/**
	 * page 切换监听
	 * 
	 */
	private class CyclePageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (userPageListener != null) {
				userPageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {

			// Example with 3 real pages: count is 5, position 0 maps to 3 and position 4 maps to
			// 1.
			final int count = getAdapter().getCount();

			// A single page has no padding, so no jump is needed and the caller's listener gets no
			// selection event.
			if (count == 1) {
				return;
			}

			final int newIndex;
			if (position == 0) {
				int realCount = count - 2;
				newIndex = realCount;
			} else if (position == count - 1) {
				newIndex = 1;
			} else {
				newIndex = position;
			}

			if (position != newIndex) {

				// The jump waits as long as a scroll lasts, so it happens after the animation. The
				// unanimated setCurrentItem fires onPageSelected again with the real position, and
				// that second call is what gets reported.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						setCurrentItem(newIndex, false);
					}
				}, scrollDuration);

			} else {
				// The result is shifted back to a 0-based real index; for example, padded position
				// 1 is reported as 0.
				if (userPageListener != null && position > 0 && position < count - 1) {
					userPageListener.onPageSelected(position - 1);
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (userPageListener != null) {
				userPageListener.onPageScrollStateChanged(state);
			}
		}
	}

	/**
	 * Maps padded positions to real views. Subclasses supply only getRealView and getRealCount.
	 */
	public static abstract class CyclePagerAdapter extends PagerAdapter {

		public abstract View getRealView(int position);

		public abstract int getRealCount();

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the page key, so a page matches only its
			// own view.
			return view == object;
		}

		@Override
		public int getCount() {
			// Example: 3 real pages give 5, one real page gives 1 and an empty adapter gives 0.
			return getRealCount() > 1 ? getRealCount() + 2 : getRealCount();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			View view;

			if (getRealCount() > 1) {// cycle

				// Example with 3 real pages: positions 0 to 4 show real views 2, 0, 1, 2, 0.
				if (position == 0) {

					view = getRealView(getRealCount() - 1);

				} else if (position == getRealCount() + 1) {

					view = getRealView(0);

				} else {

					view = getRealView(position - 1);
				}
			} else {

				view = getRealView(position);
			}

			// The same View can be asked for at two positions, such as real view 2 at positions 0
			// and 3, so it is only added when it has no parent yet.
			if (view.getParent() == null) {

				container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);

			}

			return view;
		}
	}
}
