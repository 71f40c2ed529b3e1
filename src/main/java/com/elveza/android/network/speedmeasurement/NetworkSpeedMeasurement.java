/*
 * Keeps the app's socket server list and related remote settings current, as a process-wide
 * singleton. initialize runs once: a background thread records version-code changes, may reset the
 * server list to its defaults for gray-release users, then applies the local list, while
 * startCheck launches a polling loop. Each pass of the loop calls checkRemoteFiles, which reads a
 * remote checksum summary and downloads the server list or phone quote remark file when its MD5
 * differs from the local copy. Server lists go to EmSocketManager, and web URLs, a push host and
 * numeric settings go into static config holders. pause and resume stop and restart the loop
 * depending on whether the app is in the foreground.
 */
package com.elveza.android.network.speedmeasurement;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.elveza.android.data.IniData;
import com.elveza.android.sdk.net.socket.EmSocketManager;
import com.elveza.android.sdk.net.socket.server.ServerConfigParser;
import com.elveza.android.sdk.net.socket.server.ServerInfo;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.CollectionUtil;
import com.elveza.android.util.DeviceInfo;
import com.elveza.android.util.DialogUtils;
import com.elveza.android.util.log.LogUtils;
import com.elveza.android.util.Md5Util;
import com.elveza.android.util.NumberFormatUtil;
import com.elveza.android.util.PrefsUtil;
import com.elveza.config.DkConfig;
import com.elveza.config.GmxxConfig;
import com.elveza.config.GubaConfig;
import com.elveza.config.NewsConfig;
import com.elveza.config.PortfolioConfig;
import com.elveza.config.PushConfig;
import com.elveza.config.ServerListConfig;
import com.elveza.stock.stockquery.StockDataBaseHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class NetworkSpeedMeasurement {
	/**
	 * Created eagerly when the class loads, and the constructor assigns the static log, so log is
	 * set before any instance method can run.
	 */
	private static NetworkSpeedMeasurement instance = new NetworkSpeedMeasurement();
	private static LogUtils.Logger log;

	/**
	 * Static guard for initialize; it is set before the background work starts, so a failure
	 * inside that work still counts as initialized.
	 */
	private static boolean initialized = false;

	private CheckVersionTask versionCheckTask;
	/**
	 * Default poll interval of 300000 ms, which is 5 minutes, used until a RemoteFileSum has been
	 * read.
	 */
	private long checkIntervalMs = 300000;
	/**
	 * Set by pause only when the app is not in the foreground; resume restarts the loop while it
	 * is true.
	 */
	private boolean paused = false;

	/**
	 * Last summary read by checkRemoteFiles, which may run on the loop thread or a startMeasuring
	 * thread; the loop reads it to choose its sleep length.
	 */
	private RemoteFileSum remoteFileSum;

	private ServerListReader serverListReader;

	private NetworkSpeedMeasurement() {
		log = LogUtils.getLogger("NetworkSpeedMeasurement");
		serverListReader = new ServerListReader();
	}

	public static NetworkSpeedMeasurement getInstance() {
		return instance;
	}

	/**
	 * Only clears the task's volatile flag without interrupting its thread, so the old thread
	 * finishes its current sleep before leaving the loop.
	 */
	public void stopCheck() {
		log.info("stopCheck CheckVersion");
		if (versionCheckTask != null) {
			versionCheckTask.stop();
			versionCheckTask = null;
		}
	}

	/**
	 * A new task and thread are made only when there is no task or the current one was stopped;
	 * stopCheck first drops a stopped task.
	 */
	public void startCheck() {
		boolean isRunning = versionCheckTask != null
				&& !versionCheckTask.isStopped();
		log.info("startCheck CheckVersion isRunning=" + isRunning);
		if (!isRunning) {
			stopCheck();
			versionCheckTask = new CheckVersionTask();
			new Thread(versionCheckTask).start();
		}
	}

	/**
	 * 只能异步初始化
	 */
	public synchronized void initialize() throws Exception {
		if (initialized) {
			log.info("NetworkSpeedMeasurement has initialized, just return...");
			return;
		}

		initialized = true;

		log.info("NetworkSpeedMeasurement start to initialize...");
		new Thread() {
			@Override
			public void run() {
				try {
					int currentVC = DeviceInfo.getVersionCode();
					// The stored code defaults to 0, so a first install also counts as an update
					// and is recorded as "LV=0".
					int lastVC = PrefsUtil.getInt("KEY_LAST_VERSIONCODE", 0);

					// 版本更新时，更新版本号
					if (lastVC != currentVC) {
						// For an update from 120 to 121 this stores the current local time as
						// yyyy-MM-dd HH:mm:ss followed by " LV=120", then saves 121 as the last
						// version code.
						String upgradeInfo = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss").format(new Date(System
								.currentTimeMillis()))
								+ " LV=" + lastVC;
						PrefsUtil.putString("KEY_APP_UPDATE_INFO",
								upgradeInfo);
						PrefsUtil.putInt("KEY_LAST_VERSIONCODE",
								currentVC);
						log.info("[update versioncode]=" + currentVC + ";"
								+ upgradeInfo);
					}

					String upgradeInfo = PrefsUtil.getString(
							"KEY_APP_UPDATE_INFO", "");
					long remoteSeverVersion = PrefsUtil
							.getLong("KEY_REMOTE_SERVER_VERSION", 0L);

					// The stored server version defaults to 0, so with the gray switch on, any
					// positive gray timestamp makes a user who never stored a version fall back to
					// the default server list.
					if (ServerListConfig.isGraySwitcher.get()
							&& ServerListConfig.grayServerVersionTimeStamp
									.get() > remoteSeverVersion) {
						/*
						 * 灰度策略用户更新处理: 灰度用户从未更新过SERVER_VERSION的版本一定低于当前灰度发布的SERVER_VERSION
						 */
						restoreDefaultServerList();

						log.info("[Grey: update SERVER_VERSION] clearLocalServerFilel!!!");
					}

					log.info("[AppInit]LVC = " + lastVC + "; CVC = "
							+ currentVC + "; UI = " + upgradeInfo + "; ST = "
							+ remoteSeverVersion);

				} catch (Exception e) {
					// Errors are only logged, so the local server list below is still applied.
					log.info(e.toString());
				}
				// Runs after any reset to defaults, so the reset list is the one applied.
				applyLocalServerList();
			}
		}.start();
		// Starts on the calling thread without waiting, so the first remote check can overlap the
		// local apply above.
		startCheck();
	}

	/*
	 * 应用本地ServerList
	 */
	public void applyLocalServerList() {
		// Applies both the socket server list and the URL and config values from the current ini
		// data.
		ServerConfigParser localParser = ServerConfigParser
				.parse(ServerListConfig.serverListIniData.get());
		applyServerList(localParser.getServers());
		applyServerConfig(localParser);
	}

	public void startMeasuring() {
		log.info("start measuring");
		new Thread() {
			@Override
			public void run() {
				/*
				 * 首先应用本地服务器列表
				 */
				ServerConfigParser localParser = ServerConfigParser
						.parse(ServerListConfig.serverListIniData.get());
				applyServerList(localParser.getServers());
				// The toast shows before the remote fetch and whatever its outcome; afterwards
				// checkRemoteFiles may download the list a second time if its MD5 still differs.
				DialogUtils.showToast("已启用最新配置");

				fetchRemoteServerList();
				checkRemoteFiles();
			}
		}.start();
	}

	public void resume(boolean flag) {
		log.info("resume:" + paused + " flag:" + flag);
		if (flag || paused) {
			startCheck();
		}
	}

	public void pause() {
		// While the app is still in front, for example moving between its own activities, the loop
		// keeps running.
		if (!isAppForeground()) {
			paused = true;
			stopCheck();
		}
		log.info("pause:" + paused);
	}

	private boolean isAppForeground() {
		Context context = AppContext.getContext();
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Compares the Java package of the Context object's class with the package of the top
		// task's base activity, reading only one task.
		List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
		if (runningTasks == null || runningTasks.size() == 0) {
			return false;
		}
		log.info(context.getClass().getPackage().getName() + " "
				+ runningTasks.get(0).baseActivity.getPackageName());
		return context.getClass().getPackage().getName()
				.equals(runningTasks.get(0).baseActivity.getPackageName());
	}

	private void fetchRemoteServerList() {
		log.info("performRemoteList");
		String remoteServerFile = serverListReader.getRemoteServerFile();
		// Null means the read failed; text equal to the local ini string means there is nothing
		// new.
		if (remoteServerFile == null) {
			log.error("read server list error!!!");
			return;
		} else if (remoteServerFile.equals(ServerListConfig.serverListIniData
				.get().toString())) {
			log.info("the file from server is the same as the local one");
			return;
		}

		log.info("mRemoteServerFile:" + remoteServerFile);
		IniData serverListIniData = IniData.fromString(remoteServerFile);

		ServerConfigParser remoteparser = ServerConfigParser
				.parse(serverListIniData);
		List<ServerInfo> list = remoteparser.getServers();
		// A download that parses to no servers is dropped before anything is stored, so it cannot
		// replace the local list.
		if (list == null || list.size() == 0) {
			log.info("parse remote file error!!!");
			return;
		}

		log.info("performRemoteList, list size:" + list.size());
		String md5ServerList = Md5Util.getMd5(remoteServerFile);
		log.info("md5ServerList(computed):" + md5ServerList);
		// The new list is stored first and then applied, so applyLocalServerList later sees the
		// same data.
		ServerListConfig.serverListIniData.update(serverListIniData);
		applyServerList(list);
		applyServerConfig(remoteparser);
		log.info("read server list success!!!");
	}

	private void fetchRemotePhoneQuoteRemark() {
		log.info("performRemotePhoneQuoteRemark");
		String remotePhoneQuoteRemarksFile = serverListReader
				.getRemotePhoneQuoteRemarkFile();
		// Null or empty content leaves the stored file and its MD5 unchanged, so the next check
		// tries again.
		if (TextUtils.isEmpty(remotePhoneQuoteRemarksFile)) {
			log.error("read phone_quote_remark error!!!");
			return;
		}

		String md5ServerList = Md5Util.getMd5(remotePhoneQuoteRemarksFile);
		log.info("md5ServerList:" + md5ServerList);
		// The file goes under PHONE_QUOTE_REMARK_FILENAME and its MD5 under
		// "PhoneQuoteRemark.xml", the key isMd5Matching reads, so the next check matches and skips
		// the download.
		AppContext
				.getContext()
				.getSharedPreferences("eastmoney", Context.MODE_PRIVATE)
				.edit()
				.putString(ServerListReader.PHONE_QUOTE_REMARK_FILENAME,
						remotePhoneQuoteRemarksFile)
				.putString("PhoneQuoteRemark.xml",
						md5ServerList).commit();

		log.info("read phone_quote_remark success!!!");
	}

	private void checkRemoteFiles() {
		// Stored even when null, so after a failed read the loop falls back to the default
		// interval.
		RemoteFileSum sum = remoteFileSum = serverListReader.getRemoteFileSum();
		if (sum == null) {
			log.info("read file sum error");
			return;
		}
		String md5ServerListRemote = sum.getServerListMd5();
		if (md5ServerListRemote != null && !md5ServerListRemote.equals("")) {
			// 有服务端返回
			String md5ServerListLocal = null;
			// If hashing the local data throws, the local MD5 stays null, never matches, and
			// forces a fetch.
			try {
				md5ServerListLocal = Md5Util.getMd5(ServerListConfig.serverListIniData.get().toString());
			} catch (Exception e) {
				log.exception(e);
			}
			if (md5ServerListRemote == null
					|| !md5ServerListRemote.equals(md5ServerListLocal)) {
				log.info("perform remote server list[remote | local]=["
						+ md5ServerListRemote + " | " + md5ServerListLocal
						+ "]");
				fetchRemoteServerList();
			} else {
				log.info("same server list md5:" + md5ServerListRemote);
			}
		} else {
			log.info("no server list md5 found");
		}

		String md5PhoneQuoteRemark = sum.getPhoneQuoteRemarkMd5();
		if (md5PhoneQuoteRemark == null || md5PhoneQuoteRemark.equals("")) {
			log.info("no phone_quote_remark md5 found");
		} else {
			// With no stored MD5 the comparison is against null and fails, so the first check
			// always downloads the file.
			if (isMd5Matching(md5PhoneQuoteRemark,
					"PhoneQuoteRemark.xml")) {
				log.info("same phone_quote_remark md5");
			} else {
				log.info("perform remote phone_quote_remark");
				fetchRemotePhoneQuoteRemark();
			}
		}
	}

	private boolean isMd5Matching(String newMd5, String fileName) {
		String oldMd5 = AppContext.getContext()
				.getSharedPreferences("eastmoney", Context.MODE_PRIVATE)
				.getString(fileName, null);
		log.info("compareMD5:\n" + newMd5 + "\n" + oldMd5);
		// Callers pass a non-empty newMd5, so this cannot throw on null.
		return newMd5.equals(oldMd5);
	}

	private void restoreDefaultServerList() {
		IniData defaultConfig = ServerListConfig.serverListIniData
				.getOriginalDefaultConfig();
		ServerListConfig.serverListIniData.update(defaultConfig);
	}

	private void applyServerList(List<ServerInfo> list) {
		// A null or empty list leaves the current socket source unchanged.
		if (list == null || list.size() == 0) {
			return;
		}

		EmSocketManager.getInstance().setServerListSource(
				new EmSocketManager.ServerListSource(
						EmSocketManager.ServerListSource.SourceType.OLD_LIST, list));
	}

	/**
	 * Each value is applied only when present and non-empty, so a missing key keeps the previous
	 * setting.
	 */
	private void applyServerConfig(ServerConfigParser parser) {
		if (parser == null)
			return;

		// servers
		List<ServerInfo> servers = parser.getServers();

		// webUrls
		Map<String, String> webUrls = parser.getSection("[web_url]");
		if (webUrls != null) {
			String url_newsapi_kuaixun = webUrls.get("url_newsapi_kuaixun");
			if (!TextUtils.isEmpty(url_newsapi_kuaixun))
				NewsConfig.baseNewsURL.update(url_newsapi_kuaixun);

			String url_mscstorage_api = webUrls.get("url_mscstorage_api");
			if (!TextUtils.isEmpty(url_mscstorage_api))
				NewsConfig.newsColumnURL.update(url_mscstorage_api);

			String url_cp_gmxx = webUrls.get("url_cp_gmxx");
			if (!TextUtils.isEmpty(url_cp_gmxx))
				GmxxConfig.prefixURL.update(url_cp_gmxx);

			String url_newsapi_kuaixun_content = webUrls
					.get("url_newsapi_kuaixun_content");
			if (!TextUtils.isEmpty(url_newsapi_kuaixun_content))
				NewsConfig.newsContentURL.update(url_newsapi_kuaixun_content);

			String url_newsapi_kuaixun_backup = webUrls
					.get("url_newsapi_backup");
			if (!TextUtils.isEmpty(url_newsapi_kuaixun_backup))
				NewsConfig.newsContentBackupURL.update(
						url_newsapi_kuaixun_backup);

			String url_mscstorage = webUrls.get("url_mscstorage");
			if (!TextUtils.isEmpty(url_mscstorage))
				PushConfig.pushSettingsServer.update(url_mscstorage);

			String url_gubaapi_recommendation = webUrls
					.get("url_gubaapi_recommendation");
			if (!TextUtils.isEmpty(url_gubaapi_recommendation))
				PortfolioConfig.combineUrl.update(url_gubaapi_recommendation);

			String url_moniapi = webUrls.get("url_moniapi");
			if (!TextUtils.isEmpty(url_moniapi))
				PortfolioConfig.baseUrl.update(url_moniapi);

			String url_gubaapi_v3 = webUrls.get("url_gubaapi_v3");
			if (!TextUtils.isEmpty(url_gubaapi_v3)) {
				GubaConfig.baseUrl.update(url_gubaapi_v3);
			}

			String url_dk = webUrls.get("url_get_dk");
			if (!TextUtils.isEmpty(url_dk)) {
				// Unlike the other entries, this value is parsed as a number rather than used as a
				// URL.
				DkConfig.dkPermission.update(NumberFormatUtil.parse(url_dk));
			}
		}

		// push
		List<ServerInfo> pushServers = EmSocketManager.PushServerFilter.filter(servers);
		if (!CollectionUtil.isEmpty(pushServers)) {
			ServerInfo selected = pushServers.get(new Random()
					.nextInt(pushServers.size()));
			log.info("change push host : " + selected.host + "  port : "
					+ selected.port);
			PushConfig.hostAndPort.update(new PushConfig.HostPort(selected.host,
					selected.port));
		}

		// configs
		Map<String, String> configs = parser.getSection("[config]");
		if (configs != null) {
			String blackListCodeTable = configs.get("blacklist_codetable");
			if (!TextUtils.isEmpty(blackListCodeTable)) {
				// Written straight into a static field rather than through an update call.
				StockDataBaseHelper.BLACK_LIST_CODETABLE = blackListCodeTable;
			}
			String push_count = configs.get("portfolio_push_count");
			if (!TextUtils.isEmpty(push_count)) {
				try {
					// A non-numeric value such as "abc" sets the count to 30 instead of keeping
					// the old value.
					PushConfig.PORTFOLIO_PUSH_COUNT = Integer
							.valueOf(push_count);
				} catch (Exception e) {
					PushConfig.PORTFOLIO_PUSH_COUNT = 30;
				}
			}
			String get_dk_had_refresh_delay = configs
					.get("get_dk_had_refresh_delay");
			if (!TextUtils.isEmpty(get_dk_had_refresh_delay)) {
				// Parse failures fall back to 3600 here and to 180 for the empty-result delay
				// below.
				try {
					DkConfig.HasDkRefreshDelay.update(Integer
							.parseInt(get_dk_had_refresh_delay));
				} catch (Exception e) {
					DkConfig.HasDkRefreshDelay.update(3600);
				}
			}
			String get_dk_null_refresh_delay = configs
					.get("get_dk_null_refresh_delay");
			if (!TextUtils.isEmpty(get_dk_null_refresh_delay)) {
				try {
					DkConfig.NoDkRefreshDelay.update(Integer
							.parseInt(get_dk_null_refresh_delay));
				} catch (Exception e) {
					DkConfig.NoDkRefreshDelay.update(180);
				}
			}
		}
	}

	/**
	 * Stops cooperatively: the volatile flag lets stop() on another thread end the loop at its
	 * next check.
	 */
	private class CheckVersionTask implements Runnable {
		private volatile boolean running = true;

		public void stop() {
			running = false;
		}

		public boolean isStopped() {
			return !running;
		}

		@Override
		public void run() {
			// Each pass checks the remote files, then sleeps; an interrupt only prints a stack
			// trace, and the loop goes on until stop() is called.
			while (running) {
				log.info("start Runnable CheckVersion:"
						+ Thread.currentThread().getId());
				checkRemoteFiles();
				try {
					RemoteFileSum sum = remoteFileSum;
					// Uses the interval from the last summary, or 5 minutes when the last read
					// failed or none has happened yet.
					Thread.sleep(sum == null ? checkIntervalMs
							: sum.getIntervalMs());
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			log.info("exit Runnable CheckVersion:"
					+ Thread.currentThread().getId());
		}
	}
}
