/*
 * Installs itself as the process-wide default uncaught-exception handler and keeps the handler it
 * replaced. On a crash it starts a looper thread that may show a toast and writes the crash to the
 * file log. It then reports the crash with a user snapshot built by buildUserInfo, logs it, waits
 * three seconds and ends the process through exitProcess. exitProcess resets the session's exiting
 * flag, exits the client, sets a preference so app info is downloaded again, notifies the updater,
 * and then kills the process. dumpHeap2 separately writes a heap dump into the log directory.
 */
package com.elveza.android.crash;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Debug;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.elveza.account.AccountManager;
import com.elveza.android.base.MyApplogSessionInfo;
import com.elveza.android.berlin.AppSession;
import com.elveza.android.config.AppConfig;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.logevent.LogEventReporter;
import com.elveza.android.logevent.bean.EMLogeventUserInfo;
import com.elveza.android.trade.entry.TradeEntry;
import com.elveza.android.update.ApkUpdater;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.log.FileLogger;
import com.elveza.android.util.LogHelper;
import com.elveza.android.util.log.LogUtils;
import com.elveza.stock.selfstock.manager.SelfStockManager;

import java.io.File;
import java.lang.Thread.UncaughtExceptionHandler;

public class CrashHandler implements UncaughtExceptionHandler {

	/**
	 * Handler that was the default before init ran; uncaughtException passes a crash on to it only
	 * when handleException returns false.
	 */
	private UncaughtExceptionHandler defaultHandler;
	private static CrashHandler sInstance;
	private Context context;
	private LogUtils.Logger logger = LogUtils.getLogger("CrashHandler");

	/**
	 * Static so the anonymous crash thread can read it; init overwrites it on each call.
	 */
	public static boolean showToast = false;

	private CrashHandler() {
	}

	/**
	 * Creates the single instance lazily on the first call; later calls return the same object.
	 */
	public static CrashHandler getInstance() {
		if (sInstance == null) {
			sInstance = new CrashHandler();
		}
		return sInstance;
	}

	/**
	 * Call once, before any crash: the previous default handler is read before this one replaces
	 * it, and context must be set before a crash needs it for the toast.
	 */
	public void init(Context context, boolean showToast) {
		this.context = context;
		CrashHandler.showToast = showToast;
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		// A null throwable counts as handled, so the default handler is skipped for it as well.
		boolean handled = handleException(throwable);
		if (!handled && this.defaultHandler != null) {
			this.defaultHandler.uncaughtException(thread, throwable);// 执行系统默认处理
		}
	}

	private void exitAfterCrash() {
		exitProcess();
	}

	public static void exitProcess() {
		try {
			AppSession.setExiting(false);
			AppSession.exitClient();
			SharedPreferences config = AppContext.get().getSharedPreferences("eastmoney", Context.MODE_PRIVATE);
			Editor edit = config.edit();
			edit.putBoolean("NeedToDownLoadAppInfo", true);
			edit.commit();
			ApkUpdater.getInstance().notifyFailure();
		} finally {

			// In a finally block so the process is killed even if a preference or updater step
			// throws.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	private boolean handleException(final Throwable throwable) {
		if (throwable == null) {
			return true;
		}

		// A toast needs a prepared Looper on its thread, so a fresh thread prepares one, shows the
		// toast and writes the file log; Looper.loop then keeps that thread alive until the
		// process is killed.
		new Thread() {
			@Override
			public void run() {
				try {
					Looper.prepare();
					if (CrashHandler.showToast) {
						Toast.makeText(context, "程序发生异常，对您造成不便尽请谅解", Toast.LENGTH_LONG).show();
					}
					FileLogger.log(AppConfig.crashMessage);
					FileLogger.logError("CrashHandler", AppConfig.crashMessage, throwable);
					throwable.printStackTrace();
					Looper.loop();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}.start();

		final EMLogeventUserInfo uinfo = buildUserInfo();
		LogEventReporter.reportCrash(AccountManager.accountInfo.getUID(), throwable, new MyApplogSessionInfo(uinfo));

		// Any failure of the logger is swallowed so the crash path still reaches the sleep and the
		// exit.
		try {
			this.logger.error(throwable);
		} catch (Exception e) {

		}

		try {
			// Gives the background thread three seconds to show the toast and write the file log
			// before the process is killed.
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			LogHelper.e("CrashHandler", "Error : ", e);
		}
		this.exitAfterCrash();
		return true;
	}

	/**
	 * Starts with visitor login, normal trade type and empty ids, and upgrades each field only
	 * when the state is available. A non-empty trade app key selects TRADE_STOCK; an exception
	 * from the trade module keeps the defaults. A logged-in account that lacks a password or a
	 * user name takes its login type from the stored "loginType" string ("tencent", "sina",
	 * "weixin"); any other stored value stays visitor.
	 */
	private EMLogeventUserInfo buildUserInfo() {
		EMLogeventUserInfo uinfo = null;
		String cid = "";
		int loginType = EMLogeventUserInfo.LOGIN_VISITOR;
		int tradeType = EMLogeventUserInfo.TRADE_NORMAL;
		String tradeID = "";
		try {
			tradeID = ModuleRouter.get(TradeEntry.class).getAppKey();
			if (TextUtils.isEmpty(tradeID)) {
				tradeType = EMLogeventUserInfo.TRADE_NORMAL;
			} else {
				tradeType = EMLogeventUserInfo.TRADE_STOCK;
			}
		} catch (Exception ex) {

		}
		if (AccountManager.isLoggedIn()) {
			cid = AccountManager.accountInfo.getCID();
			if (TextUtils.isEmpty(AccountManager.accountInfo.getUserPswd())
					|| TextUtils.isEmpty(AccountManager.accountInfo.getUserName())) {
				SharedPreferences config = AppContext.get().getSharedPreferences("eastmoney", Context.MODE_PRIVATE);
				String loginType_share = config.getString("loginType", "");
				if (loginType_share.equals("tencent")) {
					loginType = EMLogeventUserInfo.LOGIN_LOGIN_QQ;
				} else if (loginType_share.equals("sina")) {
					loginType = EMLogeventUserInfo.LOGIN_LOGIN_WEIBO;
				} else if (loginType_share.equals("weixin")) {
					loginType = EMLogeventUserInfo.LOGIN_LOGIN_WEIXIN;
				}
			} else {
				loginType = EMLogeventUserInfo.LOGIN_LOGIN_NORMAL;
			}
		}
		uinfo = new EMLogeventUserInfo();
		uinfo.setUserid(cid);
		uinfo.setLogintype(loginType);
		uinfo.setTradeID(tradeID);
		uinfo.setTradeType(tradeType);
		int num = SelfStockManager.getInstance().getSelfStocksSize(true);
		uinfo.setNum(num);
		return uinfo;
	}

	/**
	 * 将堆内存转储到日志目录下的 memory.hprof
	 */
	public static boolean dumpHeap2() {
		// Without mounted external storage the method logs and returns false without dumping.
		boolean sdCardExists = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (!sdCardExists) {
			FileLogger.e("dumpHeap()", "sdCardExists=false");
		} else {
			File mkdir = new File(LogUtils.logDirectory);

			// A directory that cannot be created returns false at once; a path that exists but is
			// not a directory is logged and falls through to the final false.
			if (!mkdir.exists() && !mkdir.mkdirs()) {
				FileLogger.e("dumpHeap()", mkdir + " invalid-1!");
				return false;
			} else if (!mkdir.isDirectory() || !mkdir.exists()) {
				FileLogger.e("dumpHeap()", mkdir + " invalid-2!");
			} else {
				File file = new File(LogUtils.logDirectory, "memory.hprof");

				try {
					// Garbage is collected first so fewer unreachable objects go into the dump; a
					// dump error is logged and the method ends with false.
					System.gc();
					Debug.dumpHprofData(file.getAbsolutePath());
					return true;
				} catch (Throwable t) {
					FileLogger.logError("dumpHeap()", "error", t);
				}

			}
		}

		return false;
	}
}
