/*
 * Downloads an update package in parallel byte ranges to external storage, shows progress in an
 * ongoing notification, and opens the package with the system installer once the file's MD5
 * matches the value from the upgrade info. prepareNotification must run before startUpdate,
 * because it stores the upgrade info and the notification objects that the download, progress and
 * reset paths all use. startUpdate checks storage and starts a DownloadThread, which probes the
 * size, starts one DownloadPart per range, then posts the summed progress to progressHandler on
 * the main looper once a second. The volatile downloading flag is shared by both threads:
 * resetDownload, cancel and the failure handler clear it, and clearing it also ends the polling
 * loop.
 */
package com.elveza.android.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.elveza.android.berlin.R;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.FileUtils;
import com.elveza.android.util.LogHelper;
import com.elveza.android.util.net.HttpConnector;
import com.elveza.home.bean.UpGradeVersionInfo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkUpdater {

    private LogHelper.Logger logger = LogHelper.getLogger("UpdateDialog");

    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static ApkUpdater instance;

    private UpGradeVersionInfo upgradeInfo;

    private RemoteViews notificationView = null;

    private NotificationManager notificationManager = null;

    private PendingIntent pendingIntent = null;

    private static String defaultText = "";

    private final int threadCount = 3;

    /**
     * Bytes summed over all parts, written by the DownloadThread polling loop and read by
     * progressHandler on the main thread, hence volatile.
     */
    private volatile int downloadedSize = 0;

    /**
     * Content length from the size probe, in bytes; it stays 0 until a download has probed it, so
     * before that the early space check in startUpdate compares 0 against free space.
     */
    private volatile int totalSize = 0;

    /**
     * Set true by the DownloadThread constructor on the caller's thread, so a second startUpdate
     * call sees it at once; cleared by resetDownload or when the probed size does not fit.
     */
    private volatile boolean downloading = false;

    WeakReference<ProgressBar> progressBar = new WeakReference<ProgressBar>(null);

    private String apkPath;

    /**
     * Built with no explicit Looper, so it binds to the looper of the thread that constructs the
     * singleton; it only shows a toast.
     */
    Handler noSdCardHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 不插SD卡的时候提示用户插入SD卡
            createNoSdCardToast().show();
            super.handleMessage(msg);
        }
    };
    
    Handler noSpaceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // SD卡空间不足时提示用户
            createNoSpaceToast().show();
            super.handleMessage(msg);
        }
    };
    
    /**
     * Runs on the main looper; each message carries a Boolean in obj telling whether every part
     * has finished, and messages arriving after downloading was cleared are ignored.
     */
    Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (downloading) {
                // Percent of bytes done, e.g. 500 of 1000 bytes gives 50.0, truncated to 50 by
                // intValue.
                Double progress = Double.valueOf((downloadedSize * 1.0 / totalSize * 100));
                int process = progress.intValue();
                notificationView.setProgressBar(R.id.pb, 100, process, false);
                com.elveza.android.util.log.LogUtil.debug(ApkUpdater.class.getSimpleName(), "downloadedSize:" + downloadedSize + "   progress:" + process);
                boolean fileDownloaded = (boolean) msg.obj;
                if (fileDownloaded) {
                    // 安装apk
                    File file = new File(apkPath);
                    // The local digest is lowercased and stripped of line breaks and surrounding
                    // spaces before comparison; the server value is compared exactly as returned.
                    String infomationMd5 = FileUtils.Md5Util.getFileMd5(file);
                    infomationMd5 = infomationMd5.toLowerCase().replace("\r", "").replace("\n", "").trim();
                    String serverMd5 = upgradeInfo.getMd5();
                    if (!TextUtils.isEmpty(serverMd5)) {
                        if (serverMd5.equals(infomationMd5)) {
                            // NEW_TASK is needed because the installer is started from the
                            // application context, not from an activity.
                            Intent intent = new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                            AppContext.getContext().startActivity(intent);
                        } else {
                            Toast.makeText(AppContext.getContext(), "安装包解析错误", Toast.LENGTH_SHORT).show();
                            if (file != null && file.exists()) {
                                file.delete();
                            }
                        }
                    } else {
                        // without the server's checksum the package cannot be checked: it is not installed
                        Toast.makeText(AppContext.getContext(), "安装包解析错误", Toast.LENGTH_SHORT).show();
                        file.delete();
                    }
                    
                    // Runs after either outcome, clearing the flag, cancelling the parts and
                    // removing the progress notification.
                    resetDownload();
                } else {
                    // 推给notification
                    notificationView.setTextViewText(R.id.tv, "当前进度:" + process + "%");
                    notification.contentView = notificationView;
                    notification.contentIntent = pendingIntent;
                    notificationManager.notify(0, notification);
                }
                super.handleMessage(msg);
            }
        }
    };

    /**
     * Posted by the download thread and by notifyFailure; it resets the download without checking
     * the downloading flag.
     */
    protected Handler failureHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            resetDownload();
            Toast.makeText(AppContext.getContext(), "下载更新失败，请确保您有可用的网络", Toast.LENGTH_SHORT).show();
            super.handleMessage(msg);
        }
    };

    /**
     * Built at construction from AppContext, so the application context must be available before
     * getInstance is first called.
     */
    private Notification notification = new NotificationCompat.Builder(AppContext.getContext()).setSmallIcon(R.drawable.notification).build();
    {
        // The ongoing flag keeps the user from swiping the progress notification away;
        // resetDownload removes it.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
    }

    private ApkUpdater() {
    }

    /**
     * Creates the instance on the first call and returns the same object afterwards.
     */
    public static ApkUpdater getInstance() {
        if (instance == null) {
            instance = new ApkUpdater();
        }
        return instance;
    }

    /**
     * Must be called before startUpdate: it stores the upgrade info whose URL and MD5 are used
     * later, and creates the manager and RemoteViews that progressHandler and resetDownload
     * dereference.
     */
    public void prepareNotification(UpGradeVersionInfo upgradeInfo) {
        this.upgradeInfo = upgradeInfo;
        final Context context = AppContext.getContext();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationView = new RemoteViews(context.getPackageName(), R.layout.update_notification_downloading);
        Intent intent = new Intent();
        pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
    }

    /*
     * 通知下载失败
     */
    public void notifyFailure() {
        // Only posts while a download is under way, so failure reports after a reset are dropped.
        if (downloading) {
            failureHandler.sendEmptyMessage(0);
        }
    }

    private Toast createNoSdCardToast() {
        Context context = AppContext.getContext();
        return Toast.makeText(context, "没有可用的SD卡,需要SD卡来存储更新安装包", Toast.LENGTH_LONG);
    }

    private boolean isSdCardMounted() {
        // Only MEDIA_MOUNTED counts; a read-only mount is treated as no card.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
    
    private long getAvailableSpace() {
        String path = Environment.getExternalStorageDirectory().getPath();
        
        File file = new File(path);
        StatFs statFs = new StatFs(file.getPath());

        long blocSize = statFs.getBlockSize();

        // Available Blocks
        // count
        long availaBlock = statFs.getAvailableBlocks();
        // Free bytes on external storage minus four blocks held back, e.g. 1000 free blocks of
        // 4096 bytes gives 996 × 4096 = 4,079,616 bytes.
        return (availaBlock - 4) * blocSize;
    }
    
    private Toast createNoSpaceToast() {
        Context context = AppContext.getContext();
        return Toast.makeText(context, "SD卡可用空间不足, 无法容纳更新安装包，请释放SD卡空间", Toast.LENGTH_LONG);
    }
    
    /**
     * Checks run in order: storage mounted, then the known size fits, then no download running;
     * only then is the target directory created and a DownloadThread started.
     */
    public void startUpdate() {
        if (isSdCardMounted()) {
            if (totalSize > getAvailableSpace()) {
                noSpaceHandler.sendEmptyMessage(0);
            } else if (!isDownloading()) {
                String path = Environment.getExternalStorageDirectory() + "/eastmoney/";
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // Fixed file name, so each download replaces the previous package.
                apkPath = path + "dfcft.apk";
                String url = upgradeInfo.getUpGradeUrl();
                DownloadThread downloadThread = new DownloadThread(url, threadCount, apkPath);
                downloadThread.start();
            }
        } else {
            noSdCardHandler.sendEmptyMessage(0);
        }
    }

    public class DownloadThread extends Thread {
        private int partSize;
        private int remainder;
        /**
         * The default is replaced by the constructor argument; ApkUpdater passes 3.
         */
        private int threadCount = 5;
        String url;
        String savePath;

        public DownloadThread(String url, int threadCount, String savePath) {
            this.url = url;
            this.threadCount = threadCount;
            this.savePath = savePath;
            downloading = true;
        }

        @Override
        public void run() {
            DownloadPart[] infos = new DownloadPart[threadCount];
            try {
                String path = url;
                URL url = new URL(path);
                // This first request only reads the status and content length; it is closed before
                // the parts start, and each part fetches its own range.
                HttpURLConnection httpURLConnection = HttpConnector.openConnection(url);
                httpURLConnection.setConnectTimeout(10000);
                httpURLConnection.setReadTimeout(30000);
                int responseCode = httpURLConnection.getResponseCode();
                if (responseCode == 200) {
                    totalSize = httpURLConnection.getContentLength();
                    httpURLConnection.disconnect();
                    // A missing or zero Content-Length is treated as failure, since there is
                    // nothing to split into ranges.
                    if (totalSize <= 0) {
                        failureHandler.sendMessage(new Message());
                        return;
                    }
                    if (totalSize > getAvailableSpace()) {
                        downloading = false;
                        noSpaceHandler.sendEmptyMessage(0);
                        return;
                    }
                    // Equal ranges with the leftover bytes on the last one, e.g. 1000 bytes over 3
                    // parts gives 0–332, 333–665 and 666–999.
                    partSize = totalSize / threadCount;
                    remainder = totalSize % threadCount;
                    File apk = new File(savePath);
                    // The old file is removed before any part writes, so bytes from an earlier run
                    // are not kept.
                    if (apk.exists()) {
                        apk.delete();
                    }
                    // Registered before the first part starts.
                    DownloadPart.setUpdater(ApkUpdater.this);
                    for (int i = 0; i < threadCount; i++) {
                        int startPos = i * partSize;
                        int endPos = (i + 1) * partSize - 1;
                        if (i == threadCount - 1) {
                            endPos += remainder;
                        }
                        DownloadPart downloadThread = new DownloadPart(url, apk, startPos, endPos);
                        downloadThread.setName("Thread" + i);
                        downloadThread.start();
                        infos[i] = downloadThread;
                    }

                    boolean fileDownloaded = false;
                    // Polls once a second until every part reports finished or downloading is
                    // cleared; the last message then carries true and triggers the checksum check
                    // and install.
                    while (!fileDownloaded && downloading) {
                        int size = 0;
                        // Assume done, then any unfinished part resets the flag for this round.
                        fileDownloaded = true;
                        for (int i = 0; i < infos.length; i++) {
                            size += infos[i].getDownloadedSize();
                            if (!infos[i].isFinished()) {
                                fileDownloaded = false;
                            }
                        }
                        downloadedSize = size;
                        Message msg = new Message();
                        msg.obj = fileDownloaded;
                        progressHandler.sendMessage(msg);
                        Thread.sleep(1000);
                    }
                } else {
                    httpURLConnection.disconnect();
                    Message msg = new Message();
                    failureHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                // Any exception, including a malformed URL or an interrupted sleep, ends in the
                // failure handler.
                Message msg = new Message();
                failureHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Requires prepareNotification to have run, since it uses notificationManager; cancelAll
     * removes every notification this app has posted, not just the progress one.
     */
    private void resetDownload() {
        downloading = false;
        DownloadPart.cancelAll();
        notificationManager.cancelAll();
    }

    /** Stops a download under way (the app is leaving). */
    public void cancel() {
        // Does nothing when no download is running.
        if (downloading) {
            resetDownload();
        }
    }

    public boolean isDownloading() {
        return downloading;
    }

}
