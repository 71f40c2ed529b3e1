/*
 * Shows one shared Toast at a time and cancels it after a caller-chosen delay. A new message
 * reuses the existing instance's text instead of queuing another toast. A Handler on the main
 * looper runs cancelToastTask, and each call removes the pending cancel before scheduling its own,
 * so the latest call's delay wins.
 */
package com.elveza.android.util;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

/**
 * 显示Toast的相关工具类
 */
public class ToastUtils {
	// 默认延迟显示时间阈值：2秒
	private static long defaultDelay = 2000;

	// 记录已有Toast实例，避免重复弹出
	private static Toast toast;

	/**
	 * The Handler is bound at class load to the main looper of AppContext's context.
	 */
	private static Handler handler = new Handler(AppContext.getContext().getMainLooper());
	private static Runnable cancelToastTask = new Runnable() {

		@Override
		public void run() {
			if (toast != null) {
				toast.cancel();
			}
		}
	};

	/**
	 * 显示Toast，并在delay毫秒后取消
	 * 
	 * @param delay
	 *            显示时长（毫秒）
	 */
	public static void showToastForDuration(String text, long delay) {
		// Empty text returns at once and leaves any toast on screen untouched.
		if (StringUtils.isEmpty(text))
			return;
		try {
			Context context = AppContext.getContext();
			if (context != null) {
				// Clearing the earlier cancel keeps a quick second call from being cut short. For
				// example, calls at 0 ms and 1500 ms with 2000 ms delays cancel at 3500 ms, not
				// 2000 ms.
				handler.removeCallbacks(cancelToastTask);
				if (toast != null) {
					toast.setText(text);
				} else {
					toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
				}
				// The cancel can only shorten the toast: LENGTH_SHORT still bounds how long the
				// system shows it.
				handler.postDelayed(cancelToastTask, delay);
				toast.show();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 控制显示时间
	 * 
	 * @param rId
	 *            字符串资源ID
	 * @param delay
	 *            显示时长（毫秒）
	 */
	public static void showToastResForDuration(int rId, long delay) {
		Context context = AppContext.getContext();
		if (context != null) {
			showToastForDuration(ResourceUtil.getString(rId), delay);
		}
	}

	/**
	 * 默认显示时间
	 */
	public static void showToastDefault(String text) {
		showToastForDuration(text, defaultDelay);
	}

	/**
	 * 默认显示时间
	 */
	public static void showToastResDefault(int rId) {
		showToastResForDuration(rId, defaultDelay);
	}

	public static void showLongToast(String content) {
		// Cancels after 1000 ms instead of the default delay.
		showToastForDuration(content, 1000);

	}

}
