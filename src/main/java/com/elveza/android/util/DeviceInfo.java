/*
 * Reads app and device facts: brand and flavor codes chosen from the package name, a channel from
 * a bundled asset, and version name and code from the package manager. It also covers debug flags,
 * screen and foreground state, and nickname rules. Static fields hold fallback versions, two debug
 * switches and a cached product version, filled by setDefaultVersion, setDebugMode,
 * setOverrideFlag and the first getProductVersion call. The version getters return the fallbacks
 * when the package lookup throws, so setDefaultVersion must run first for its values to matter.
 * Several public methods are aliases delegating to one getter.
 */
package com.elveza.android.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 设备属性相关信息,此类是彻底的工具类
 */
public class DeviceInfo {

	/**
	 * Bound to the main looper, so postToMainThread runs actions on the UI thread from any thread;
	 * a null action is dropped.
	 */
	static Handler mainHandler = new Handler(Looper.getMainLooper());
	// 获取失败时使用的版本名和版本号
	private static String defaultVersionName = "";
	private static int defaultVersionCode = 0;
	private static boolean debugMode = false;
	private static boolean overrideFlag = false;
	private static int productVersion = 0;

	public static String getFlavorName() {
		String flavorName = "cft";
		// Any package not listed gets cft.
		if (AppContext.getContext().getPackageName().equals("com.elveza.android.gubaproj")) {
			flavorName = "guba";
		} else if (AppContext.getContext().getPackageName().equals("com.elveza.android.tokyo")) {
			flavorName = "cjtt";
		} else if (AppContext.getContext().getPackageName().equals("com.elveza.android.hongkong")) {
			flavorName = "cfthk";
		} else if (AppContext.getContext().getPackageName().equals("com.elveza.android.newyork")) {
			flavorName = "cfzq";
		}
		return flavorName;
	}

	public static String getBrandCode() {
		String brandCode = "cfw";
		String packageName = AppContext.getContext().getPackageName();
		// This branch sets the same value as the default, so only the four other packages change
		// the result.
		if (packageName.equals("com.elveza.android.berlin")) {
			brandCode = "cfw";
		} else if (packageName.equals("com.elveza.android.gubaproj")) {
			brandCode = "gb";
		} else if (packageName.equals("com.elveza.android.tokyo")) {
			brandCode = "cjtt";
		} else if (packageName.equals("com.elveza.android.hongkong")) {
			brandCode = "dfcfw";
		} else if (packageName.equals("com.elveza.android.newyork")) {
			brandCode = "cfzq";
		}
		return brandCode;
	}

	public static void postToMainThread(Runnable action) {
		if (action != null) {
			mainHandler.post(action);
		}
	}

	public static String getChannelId() {
		// A missing or empty asset falls back to unknown.
		String channelId = AssetFileReader.read("eastmoney_channel_id.txt");

		if (TextUtils.isEmpty(channelId)) {
			channelId = "unknown";
		}
		return channelId;
	}

	public static String getPackageName() {
		return getAppPackageName();
	}

	/** Whether this is a debug build (set at start). */
	public static boolean isDebug() {
		return debugMode;
	}

	public static String getChannel() {
		return getChannelId();
	}

	public static String getAppPackage() {
		return getAppPackageName();
	}

	/**
	 * The install's release as the first-run screens count it: each new version is a new
	 * platform, so its first start shows what is new.
	 */
	public static String getPlatformId() {
		// The version code as decimal text; a lookup failure gives the fallback code, 0 until
		// setDefaultVersion runs.
		return String.valueOf(getVersionCode());
	}

	/**
	 * 获取App的包名
	 */
	public static String getAppPackageName() {
		return AppContext.getContext().getPackageName();
	}

	/**
	 * 构建号
	 */
	public static int getBuildCode() {
		return 7002000;
	}

	/**
	 * 版本号号
	 */
	public static int getVersionCode() {
		Context context = AppContext.getContext();
		int vc = defaultVersionCode;
		try {
			// Any failure, not only a missing package, yields the fallback set by
			// setDefaultVersion.
			vc = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			vc = defaultVersionCode;
		} catch (Throwable t) {
			vc = defaultVersionCode;
		}
		return vc;
	}

	/**
	 * 版本号
	 */
	public static String getVersionName() {
		Context context = AppContext.getContext();
		String vn = defaultVersionName;
		try {
			vn = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			vn = defaultVersionName;
		} catch (Throwable t) {
			vn = defaultVersionName;
		}
		return vn;
	}

	public static int getVersionCode(Context context) {
		// The context argument is ignored; AppContext supplies the context.
		return getVersionCode();
	}

	public static String getAppVersion() {
		return getVersionName();
	}

	public static void setDefaultVersion(String defaultVersionName, int defaultVersionCode) {
		DeviceInfo.defaultVersionName = defaultVersionName;
		DeviceInfo.defaultVersionCode = defaultVersionCode;
	}

	public static void setDebugMode(boolean mode) {
		DeviceInfo.debugMode = mode;
	}

	public static final boolean isAppForeground(Context context) {
		boolean result = false;
		try {
			// A dark screen counts as background even if this app's activity is on top.
			if (!isScreenOn(context)) {
				return false;
			}
			ActivityManager activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);

			// Fast path: the top task's root and top activities both belong to this package. An
			// empty list makes get(0) throw, which the catch turns into false without scanning
			// processes.
			List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
			if (context.getPackageName().equals(runningTasks.get(0).baseActivity.getPackageName()) &&
					context.getPackageName().equals(runningTasks.get(0).topActivity.getPackageName())) {
				return true;
			}

			List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo runningProcess : procInfos) {
				// Only a process named exactly like the package counts, so processes with a name
				// suffix are not considered.
				if (runningProcess.processName.equals(context.getPackageName())) {
					if (runningProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						result = true;
						break;
					}
				}
			}
		} catch (Exception e) {

		}

		return result;
	}

	/**
	 * 判断手机屏幕是否点亮
	 */
	private static boolean isScreenOn(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		boolean isScreenOn;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			// isInteractive exists from API 20; older systems use isScreenOn.
			isScreenOn = pm.isInteractive();
		} else {
			isScreenOn = pm.isScreenOn();
		}
		return isScreenOn;
	}

	/**
	 * 判断是否为KitKat及以上
	 */
	public static boolean isKitKatOrLater() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			return true;
		}
		return false;
	}

	/**
	 * 检查是否是合法的昵称
	 */
	public static boolean isValidNickname(String nickname) {
		if (nickname == null || nickname.equals("")) {
			return false;
		}
		// Length counts a CJK ideograph as 2 and any other char as 1: 张三 is 4 and passes, ab is 2
		// and fails, 17 ASCII letters fail.
		if (getNameLength(nickname) < 3) {
			// 没那么多字需要检查了，长度小于3个字直接拒绝
			return false;
		}
		if (getNameLength(nickname) > 16) {
			// 没那么多字需要检查了，长度超过16个字直接拒绝
			return false;
		}
		Pattern p = Pattern.compile("[\u4E00-\u9FA5]");
		Matcher m = p.matcher(nickname);
		String stripped = nickname;
		while (m.find()) {
			stripped = stripped.replace(m.group(), "");
		}
		// 检查是否是合法字符
		return Pattern.compile("[a-zA-Z0-9_\u4E00-\u9FA5]+").matcher(nickname).matches();
	}

	/**
	 * 计算名字长度（一个汉字算两个长度）
	 */
	public static int getNameLength(String name) {
		double valueLength = 0.0;
		char[] chars = name.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			char c = chars[i];
			// This range matches the one in isValidNickname.
			if (c >= 0x4E00 && c <= 0x9FA5) {// 汉字
				valueLength += 1;
			} else {
				valueLength += 0.5;
			}
		}
		// Half units keep the sum exact before doubling: a张 sums to 1.5, returned as 3.
		return (int) (valueLength * 2);
	}

	/**
	 * 是否是debug环境
	 * 
	 */
	public static boolean isDebuggable() {
		try {
			// Reads the debuggable flag of the installed app; if that throws, falls back to the
			// value given to setOverrideFlag.
			return (AppContext.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		} catch (Exception ignored) {
			return isOverrideFlag();
		}
	}

	public static void setOverrideFlag(boolean overrideFlag) {
		DeviceInfo.overrideFlag = overrideFlag;
	}

	/**
	 * 请直接使用{@link #isDebuggable()}
	 */
	@Deprecated
	public static boolean isOverrideFlag() {
		return overrideFlag;
	}
	
	/**
	 * 获取清单中配置的产品版本号
	 */
	public static int getProductVersion(Context context){
		// 0 marks the cache empty, so a manifest value of 0 is read again on every call.
		if (productVersion != 0){
			return productVersion;
		}
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			// 102 is used when the meta-data key is absent.
			productVersion =  metaData.getInt("com.elveza.android.berlin.productVersion", 102);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// 默认为102
			productVersion = 102;
		}
		return productVersion;
	}

	/**
	 * Whether a web view's layer type is set back to none: older systems draw a hardware-layered
	 * web view blank after it changes size.
	 */
	public static boolean shouldResetLayerType() {
		// True only below API 19.
		return android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT;
	}
}
