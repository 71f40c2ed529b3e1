/*
 * Small view helpers: click blocking driven by delayed posts to the main looper, bulk visibility
 * changes, and a brightness filter for images.
 */
package com.elveza.android.util;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

public class ViewUtils {

	public static void disableViewTemporarily(final View view, final int delayMillis) {
		try {
			if (view != null) {
				view.setClickable(false);
				view.setEnabled(false);
				// Re-enabling is posted to the main looper after delayMillis; exceptions in either
				// step are swallowed.
				final Handler mainHandler = new Handler(AppContext.getContext().getMainLooper());
				mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							view.setClickable(true);
							view.setEnabled(true);
						} catch (Exception e) {
						}
					}
				}, delayMillis);
			}
		} catch (Exception e) {
		}
	}

	/** Takes a view's clicks away for a while after one (against double taps). */
	public static void throttleClick(View view, int millis) {
		disableViewTemporarily(view, millis);
	}

	public static boolean interceptViewClick(final View view, int clickInterceptTime) {
		if (view == null) {
			return false;
		}
		Object tmpIsIntercepted = view.getTag(R.id.util_intercept_view_click);
		// The view's tag serves as the flag: with 500 ms, a tap at 0 returns false and starts the
		// window, a tap at 200 returns true, and one at 600 returns false again.
		if ((tmpIsIntercepted instanceof Boolean) && ((Boolean) tmpIsIntercepted)) {
			return true;
		}
		view.setTag(R.id.util_intercept_view_click, true);
		final Handler mainHandler = new Handler(AppContext.getContext().getMainLooper());
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.setTag(R.id.util_intercept_view_click, false);
			}
		}, clickInterceptTime);
		return false;
	}

	public static void setViewsVisibility(int vis, View... views) {
		if (views != null) {
			for (View view : views) {
				view.setVisibility(vis);
			}
		}
	}

	/**
	 * 设置图片亮度
	 * 
	 * @param contrast
	 *            叠加到R、G、B各通道上的偏移量
	 * 
	 */
	public static void setImageBrightness(ImageView iv, int contrast) {
		ColorMatrix cMatrix = new ColorMatrix();
		// Adds contrast to red, green and blue and leaves alpha unchanged; 40 turns red 100 into
		// 140, with results clamped to 255.
		cMatrix.set(new float[] { 1, 0, 0, 0, contrast, 0, 1, 0, 0, contrast, 0, 0, 1, 0,
				contrast, 0, 0, 0, 1, 0 });
		// Android setColorFilter 接受一个 ColorMatrixColorFilter参数
		// ColorMatrixColorFilter 的参数 可以是个ColorMatrix对象
		iv.setColorFilter(new ColorMatrixColorFilter(cMatrix));
	}
}
