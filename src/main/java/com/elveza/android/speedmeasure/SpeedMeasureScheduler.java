/*
 * Drives the speed-measurement SDK through three repeating loop jobs, each kept in a shared
 * registry keyed by its tag. A control job posts a hand-built JSON description of the device, app
 * and user. On a successful response it applies the returned switches and intervals, reschedules
 * itself, and starts the NTP job and the log-commit job. The commit job alternates between
 * scanning saved upload responses and sending log files in size-capped JSON batches, deleting each
 * batch's files after handing it to the uploader and pruning files older than seven days. Static
 * fields carry state between runs: controlReady pauses the control loop while a request is in
 * flight, scanPending and retryCount steer the commit job after failed uploads, and pendingFiles
 * holds the file list from collection to upload.
 */
package com.elveza.android.speedmeasure;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.elveza.android.lib.job.JobCallback;
import com.elveza.android.lib.job.jobs.Job;
import com.elveza.android.lib.job.jobs.LoopJob;
import com.elveza.android.speedmeasure.model.ControlResponse;
import com.elveza.android.speedmeasure.model.UploadResponse;
import com.elveza.android.speedmeasure.net.HttpUploader;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.DeviceIds;
import com.elveza.android.util.DeviceInfo;
import com.elveza.android.util.DeviceInfoUtil;
import com.elveza.android.util.NetworkUtil;
import com.elveza.android.util.log.Logger;
import com.elveza.config.SpeedMeasureConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.WeakHashMap;

import okhttp3.Request;

/**
 * 测速SDK调度器，控制整个SDK的运转
 */
public class SpeedMeasureScheduler {

    /**
     * Registry of the currently running job per tag ("ControlMsgJob", "NtpJob",
     * "CommitLogFileJob"); every onStart callback locks on this map before replacing an entry, so
     * only the newest job under a tag stays registered.
     */
    private static final WeakHashMap<String, Job> jobs = new WeakHashMap<>();
    /**
     * Counts consecutive upload failures; the upload failure callback raises it up to 3 and then
     * resets it to 0 instead of asking for another scan.
     */
    private static int retryCount = 0;
    /**
     * Resolved once when the class loads, so a later change to logFilePath does not move it,
     * although other methods build their paths from the config value at call time.
     */
    private static File logDir = new File(SpeedMeasureConfig.logFilePath.get());
    /**
     * Formats epoch seconds with exactly three decimals, e.g. 12345678 ms gives 12345.678 s and
     * prints "12345.678".
     */
    private static DecimalFormat timeFormat = new DecimalFormat("###.000");

    /**
     * Set false by ControlMsgJob.doWork and back to true by every upload callback; while false the
     * control loop's life reports STATE_SLEEPING instead of running again.
     */
    private static boolean controlReady = true;
    /**
     * Starts true, so the first commit run only scans saved "sample" files; a failed upload sets
     * it again so the next run rescans before uploading.
     */
    private static boolean scanPending = true;
    /**
     * Files waiting for upload, filled by collectPendingFiles and scanLocalSamples and emptied at
     * the end of uploadPending; it is static and shared with no lock.
     */
    private static List<File> pendingFiles = new ArrayList<>();

    /**
     * 调度控制命令拉取任务
     *
     * @param delay   执行间隔
     * @param forward 是否立即执行任务
     */
    public static void scheduleControlMsg(long delay, boolean forward) {
        // Builds the control job as a LoopJob whose interval is delay in milliseconds; with
        // forward true the first run starts at once, otherwise after one full delay.
        try {
            ControlMsgJob.create()
                    .toLoopJob()
                    .lives(new LoopJob.Life[]{new LoopJob.IntervalLife(delay) {
                        // Checked between runs: with isGetControlMsg off the loop dies for good,
                        // with a request still in flight (controlReady false) it sleeps, and
                        // otherwise the normal interval logic decides.
                        @Override
                        public LoopJob.Life.State nextState(LoopJob job) {
                            return SpeedMeasureConfig.isGetControlMsg.get()
                                    ? (controlReady ? super.nextState(job) : LoopJob.Life.State.STATE_SLEEPING)
                                    : LoopJob.Life.State.STATE_DEAD;
                        }
                    }})
                    .startDelay(forward ? 0L : delay)
                    .onStart(new JobCallback() {
                        @Override
                        public void run(Job job) {
                            // Runs when the new job starts: any earlier control job is removed and
                            // cancelled, so rescheduling after each successful response replaces
                            // the loop rather than stacking a second one.
                            synchronized (jobs) {
                                Job j = jobs.remove("ControlMsgJob");
                                if (j != null) {
                                    j.cancel();
                                }
                                jobs.put("ControlMsgJob", job);
                            }
                        }
                    })
                    .start();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * 调度NTP同步任务
     */
    private static void scheduleNtpJob() {
        try {
            NtpClock ntpClock = NtpClock.getInstance();
            // ntpInterval is read as minutes, e.g. 30 gives 30 * 1000 * 60 = 1800000 ms between
            // runs; if createJob returns null nothing is scheduled and the previous NTP job, if
            // any, stays registered.
            LoopJob ntpRequest = ntpClock.createJob(ntpClock.buildNtpRequest(SpeedMeasureConfig.ntps.get(), 4 * 1000));
            if (ntpRequest != null) {
                ntpRequest.lives(new LoopJob.Life[]{new LoopJob.IntervalLife(SpeedMeasureConfig.ntpInterval.get() * 1000 * 60) {
                    // The NTP loop lives only while control fetching is enabled, so switching
                    // isGetControlMsg off also ends NTP syncing.
                    @Override
                    public LoopJob.Life.State nextState(LoopJob job) {
                        LoopJob.Life.State superState;
                        if (SpeedMeasureConfig.isGetControlMsg.get()) {
                            superState = super.nextState(job);
                            // An ALIVE state from the interval logic is treated as the end of a
                            // sync round, which clears the shared NtpClock.ntpSyncing flag.
                            if (superState == LoopJob.Life.State.STATE_ALIVE) {
                                //同步完成
                                NtpClock.ntpSyncing = false;
                            }
                        } else {
                            superState = LoopJob.Life.State.STATE_DEAD;
                        }
                        return superState;
                    }
                }}).setTag("NtpJob").onStart(new JobCallback() {
                    @Override
                    public void run(Job job) {
                        synchronized (jobs) {
                            Job j = jobs.remove("NtpJob");
                            if (j != null) {
                                j.cancel();
                            }
                            jobs.put("NtpJob", job);
                        }
                    }
                }).start();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * 调度压缩上传任务
     */
    private static void scheduleCommitLogJob() {
        // postInterval is read as seconds, e.g. 30 gives 30000 ms; no start delay is set, and the
        // life has no custom stop condition, so this loop runs until cancelled by a later
        // reschedule.
        try {
            CommitLogFileJob.create()
                    .toLoopJob()
                    .lives(new LoopJob.Life[]{new LoopJob.IntervalLife(SpeedMeasureConfig.postInterval.get() * 1000)})
                    .onStart(new JobCallback() {
                        @Override
                        public void run(Job job) {
                            synchronized (jobs) {
                                Job j = jobs.remove("CommitLogFileJob");
                                if (j != null) {
                                    j.cancel();
                                }
                                jobs.put("CommitLogFileJob", job);
                            }
                        }
                    })
                    .start();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * 应用控制命令
     *
     * @param response 接口数据
     * @return 是否应用成功
     */
    private static boolean applyControlConfig(ControlResponse response) {
        // Returns true only when the response carries an intervals block; the sampling switch is
        // applied even when that block is missing, and the caller ignores the return value.
        boolean applied = false;
        if (response != null) {
            //开关状态
            SpeedMeasureConfig.isOpenSampling.update(response.isSamplingOpen());
            //间隔数据 为避免修改后处于无间隔，增加判断
            ControlResponse.Intervals intervals = response.getIntervals();
            // Each interval is accepted only above 4; values from 1 to 4 are ignored and the old
            // setting stays, e.g. ctrlInterval 3 changes nothing while 10 makes the next control
            // fetch wait 10 * 60 * 1000 = 600000 ms.
            if (intervals != null) {
                //拉取控制命令间隔，该值设置过小就会停服
                if (intervals.ctrlInterval() > 4) {
                    SpeedMeasureConfig.ctrlInterval.update(intervals.ctrlInterval());
                } else if (intervals.ctrlInterval() <= 0) {
                    //停服，关闭拉取与采样
                    SpeedMeasureConfig.isGetControlMsg.update(false);
                    SpeedMeasureConfig.isOpenSampling.update(0);
                }
                // ntpInterval has no shutdown case: 0 or less simply keeps the previous value.
                if (intervals.ntpInterval() > 4) {
                    SpeedMeasureConfig.ntpInterval.update(intervals.ntpInterval());
                }

                //上传间隔
                if (intervals.postInterval() > 4) {
                    SpeedMeasureConfig.postInterval.update(intervals.postInterval());
                } else if (intervals.postInterval() <= 0) {
                    SpeedMeasureConfig.isOpenSampling.update(0);
                }

                //更新时间
                ServerTime.getInstance().setServerTime(intervals.getServerTime());
                // The server time is set before this flag, so any response that reaches here has
                // updated ServerTime, which later drives file names and age checks.
                applied = true;
            }

        }
        return applied;
    }

    /**
     * 控制命令拉取任务
     */
    static class ControlMsgJob extends Job {

        /**
         * Name and tag are both "ControlMsgJob", matching the registry key used in
         * scheduleControlMsg.
         */
        private ControlMsgJob() {
            setName("ControlMsgJob");
            setTag("ControlMsgJob");
        }

        public static ControlMsgJob create() {
            return new ControlMsgJob();
        }

        /**
         * When buildPayload returns null no request is sent and no callback runs, so controlReady
         * keeps the false value doWork set.
         */
        private static void requestControl() {
            //请求
            byte[] reqData = buildPayload();
            if (reqData != null) {
                File responseFile = new File(SpeedMeasureConfig.logFilePath.get(),
                        SpeedMeasureConfig.ctrlFileName.get());
                HttpUploader.upload(SpeedMeasureConfig.ctrlUrl.get(),
                        reqData,
                        responseFile,
                        new HttpUploader.UploadCallback<ControlResponse>() {
                            @Override
                            public void onFailure(Request request,
                                                  File file,
                                                  Exception e) {
                                // Every outcome (failure, error, success) sets controlReady back
                                // to true so the loop can leave STATE_SLEEPING.
                                controlReady = true;
                                Logger.logException(e);
                            }

                            @Override
                            public boolean shouldRetry() {
                                return true;
                            }

                            @Override
                            public void onSuccess(ControlResponse response) {
                                // Order matters: the new config is applied first, so the control
                                // delay, the NTP interval and the post interval used by the three
                                // schedule calls below already hold the server's values.
                                applyControlConfig(response);
                                //接口控制项设置下一次调用时间
                                long delay = SpeedMeasureConfig.ctrlInterval.get() * 60 * 1000;
                                scheduleControlMsg(delay, false);
                                //NTP时钟校对
                                scheduleNtpJob();
                                //放置上传任务，将数据压缩以及上传
                                scheduleCommitLogJob();
                                controlReady = true;
                            }

                            @Override
                            public void onError(Exception e) {
                                //结束请求
                                controlReady = true;
                            }
                        });
            }
        }

        /**
         * Builds the JSON by string concatenation; only uid, uname and app_name pass through
         * jsonEscape, the other values are inserted as they are, and "time" is sent as a quoted
         * string of epoch seconds.
         */
        private static byte[] buildPayload() {
            StringBuilder sb = new StringBuilder();
            byte[] reqData;
            try {
                sb.append("{")
                        .append("\"version\":\"")
                        .append("phone_1000")
                        .append("\",")
                        .append("\"time\":\"")//时间
                        .append(timeFormat.format(NtpClock.getInstance().currentTimeMillis() * 1.0 / 1000))
                        .append("\",")
                        .append("\"data\":{")//data
                        .append("\"device_id\":\"")//设备id
                        .append(deviceId())
                        .append("\",")
                        .append("\"uid\":\"")//用户id
                        .append(jsonEscape(uid()))
                        .append("\",")
                        .append("\"uname\":\"")//用户名
                        .append(jsonEscape(userName()))
                        .append("\",")
                        .append("\"network\":\"")//网络状态
                        .append(networkType())
                        .append("\",")
                        .append("\"app_name\":\"")//应用名称
                        .append(jsonEscape(appName()))
                        .append("\",")
                        .append("\"app_version\":\"")//app版本
                        .append(appVersion())
                        .append("\",")
                        .append("\"device_type\":\"")//设备类型
                        .append(deviceType())
                        .append("\",")
                        .append("\"os_type\":\"")//操作系统类型
                        .append(osType())
                        .append("\",")
                        .append("\"prison_break\":\"")//越狱标志
                        .append(jailbreakFlag())
                        .append("\"")
                        .append("}}");
                // The only checked failure here is the UTF-8 lookup; on that path the method logs
                // and returns null.
                reqData = sb.toString().getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                reqData = null;
                Logger.logException(e);
            }
            return reqData;
        }

        @Override
        protected State doWork() {
            // Marks the request in flight before sending, so the loop sleeps until one of the
            // upload callbacks resets the flag; the job itself reports done at once without
            // waiting for the response.
            controlReady = false;
            requestControl();
            return State.done();
        }

        static String deviceId() {
            return DeviceIds.getDeviceId(AppContext.getContext());
        }

        /**
         * Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
         * not doubled again: a"b\ becomes a\"b\\. A null argument would throw, but uid, userName
         * and appName always return a string.
         */
        private static String jsonEscape(String s) {
            return s.replace("\\", "\\\\").replace("\"", "\\\"");
        }

        /**
         * Maps the numeric type 1 to 4 onto WIFI, GPRS, 3G and 4G, anything else onto UNKNOWN,
         * then appends the SIM operator code from TelephonyManager.
         */
        private static String networkType() {
            int type = NetworkUtil.getNetworkType(AppContext.getContext()).value;
            String strNetType;
            if (type == 1) {
                strNetType = "WIFI";
            } else if (type == 2) {
                strNetType = "GPRS";
            } else if (type == 3) {
                strNetType = "3G";
            } else if (type == 4) {
                strNetType = "4G";
            } else {
                strNetType = "UNKNOWN";
            }

            String operator = "";
            try {
                TelephonyManager telephonyManager = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
                operator = telephonyManager.getSimOperator();
            } catch (Exception ignore) {
            }
            // A missing or empty operator, or any exception while reading it, gives a suffix of
            // UNKNOWN, e.g. type 1 with no SIM yields "WIFI_UNKNOWN".
            return strNetType + "_" + (TextUtils.isEmpty(operator) ? "UNKNOWN" : operator);
        }

        private static String appName() {
            String appLabel = "default";
            try {
                // Reads the label of the app's own package; if the lookup throws, the exception is
                // logged and "default" is sent.
                ApplicationInfo appInfo = AppContext.getContext().getPackageManager().getPackageInfo(AppContext.getContext().getApplicationContext().getPackageName(), 0).applicationInfo;
                appLabel = appInfo.loadLabel(AppContext.getContext().getPackageManager()).toString();
            } catch (Exception e) {
                Logger.logException(e);
            }
            return appLabel;
        }

        private static int appVersion() {
            return DeviceInfo.getVersionCode();
        }

        private static String deviceType() {
            return DeviceInfoUtil.getDeviceType();
        }


        /**
         * Joins model, SDK string and release with commas, with no escaping, into a single value
         * for os_type.
         */
        private static String osType() {
            return Build.MODEL + "," + Build.VERSION.SDK + "," + Build.VERSION.RELEASE;
        }

        /**
         * Always reports 0 for the prison_break field.
         */
        private static int jailbreakFlag() {
            return 0;
        }

        private static String uid() {
            try {
                // Reads the static mUser field of a class loaded by name through reflection, then
                // its UID field; any missing class or field, a null mUser, or an empty value ends
                // in "guest".
                Class<?> clzz = Class.forName("com.elveza.account.a");
                Field mUserField = clzz.getDeclaredField("mUser");
                mUserField.setAccessible(true);
                Object mUser = mUserField.get(null);

                Field uidField = mUser.getClass().getDeclaredField("UID");
                uidField.setAccessible(true);
                String uid = (String) uidField.get(mUser);
                if (!TextUtils.isEmpty(uid)) {
                    return uid;
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            return "guest";
        }

        /**
         * Same reflective path as uid, but reads the UName field; failures and empty values also
         * give "guest".
         */
        private static String userName() {
            try {
                Class<?> clzz = Class.forName("com.elveza.account.a");
                Field mUserField = clzz.getDeclaredField("mUser");
                mUserField.setAccessible(true);
                Object mUser = mUserField.get(null);

                Field accountField = mUser.getClass().getDeclaredField("UName");
                accountField.setAccessible(true);
                String uid = (String) accountField.get(mUser);
                if (!TextUtils.isEmpty(uid)) {
                    return uid;
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            return "guest";
        }

    }

    /**
     * 日志压缩上传任务
     */
    private static class CommitLogFileJob extends Job {

        //读取文件的缓冲区
        private static final byte[] buffer = new byte[8192];

        private CommitLogFileJob() {
            setName("CommitLogFileJob");
            setTag("CommitLogFileJob");
        }

        public static CommitLogFileJob create() {
            return new CommitLogFileJob();
        }

        /**
         * 删除已上传的文件
         */
        private static void deleteFiles(final List<File> files) {
            // A failed delete is only logged; the file stays on disk and may be collected again by
            // a later run.
            if (files != null) {
                for (File file : files) {
                    boolean delete = file.delete();
                    if (!delete) {
                        Logger.logError(file.getName() + "clear failed");
                    }
                }
            }
        }

        /**
         * 压缩上传待上传文件
         */
        private static void uploadPending() {
            // Nothing is sent when collectPendingFiles finds no files; otherwise the list is
            // batched, and it is always cleared afterwards, even for files whose batch could not
            // be built.
            if (collectPendingFiles()) {
                int uploadSize = 0;
                List<File> uploadBuf = new ArrayList<>();
                // Walks from the last pending file to the first. The running size includes the
                // current file. At or above uploadMaxSize * 1024 bytes (100 gives 102400), the
                // files gathered so far are sent and the next batch starts with the current file.
                // Reaching index 0 sends the rest.
                for (int i = pendingFiles.size() - 1; i >= 0; i--) {
                    File file = pendingFiles.get(i);
                    // uploadSize is an int that adds each file's length to the running total.
                    uploadSize += file.length();
                    //需要满足的条件是：
                    //1.小于最大上传流量
                    //2.一次上传尽量多上传
                    if (uploadSize < SpeedMeasureConfig.uploadMaxSize.get() * 1024) {
                        //缓存一次上传的数据
                        uploadBuf.add(file);
                        //由于不再添加数据，所以可以上传
                        if (i == 0) {
                            //开始上传剩余数据
                            uploadBatch(buildBatch(uploadBuf), uploadBuf);
                        }
                    } else {
                        //不再放置，开始上传
                        uploadBatch(buildBatch(uploadBuf), uploadBuf);
                        //清空上传缓存
                        uploadBuf.clear();
                        //当前文件作为下一批的起始数据
                        uploadBuf.add(file);
                        // The new batch's size restarts from the current file alone, e.g. limit
                        // 102400, files 60000 then 50000: the second pushes the total to 110000,
                        // the first is sent alone, and the count restarts at 50000.
                        uploadSize = (int) file.length();
                        // When the oversized file is also the last one visited, it is sent at once
                        // as a batch of one.
                        if (i == 0) {
                            uploadBatch(buildBatch(uploadBuf), uploadBuf);
                        }
                    }
                }
                // Cleared here so the next collection starts empty; collectPendingFiles also skips
                // duplicates, but scanLocalSamples adds without that check.
                pendingFiles.clear();
            }
        }

        /**
         * The server's reply is saved as "sample_<server time in ms>" in the log directory, which
         * is the name pattern scanLocalSamples later picks up.
         */
        private static void uploadBatch(byte[] payload, final List<File> files) {
            if (payload != null) {
                File responseFile = new File(SpeedMeasureConfig.logFilePath.get(),
                        String.format("sample_%s", ServerTime.getInstance().currentTimeMillis()));
                HttpUploader.upload(SpeedMeasureConfig.uploadLogFileUrl.get(),
                        payload,
                        responseFile,
                        new HttpUploader.UploadCallback<UploadResponse>() {
                            @Override
                            public void onFailure(Request request, File file, Exception e) {
                                // On failure, up to three times in a row the next commit run is
                                // switched to rescanning; the fourth failure resets the counter
                                // without rescanning.
                                if (retryCount < 3) {
                                    retryCount++;
                                    scanPending = true;
                                } else {
                                    retryCount = 0;
                                }
                            }

                            @Override
                            public boolean shouldRetry() {
                                return true;
                            }

                            @Override
                            public void onSuccess(UploadResponse response) {
                            }

                            @Override
                            public void onError(Exception e) {
                            }
                        });
            }
            // The batch's files are deleted right after HttpUploader.upload returns, whatever the
            // outcome reported later through the callbacks.
            if (files != null && files.size() > 0) {
                deleteFiles(files);
            }
        }

        /**
         * Wraps the files in {"version":"phone_1000","time":<seconds>,"data":[ ... ]} and copies
         * each file's raw bytes in as one array element, with commas placed only between files.
         */
        private static byte[] buildBatch(List<File> files) {
            if (files != null && files.size() > 0) {
                try {
                    // The stream is a plain ByteArrayOutputStream, so the payload is the
                    // uncompressed concatenation held in memory.
                    ByteArrayOutputStream gzip = new ByteArrayOutputStream();
                    // Unlike buildPayload, "time" here is written as a bare number, e.g.
                    // 12345.678.
                    gzip.write(String.format("{\"version\":\"phone_1000\",\"time\":%s,\"data\":[", timeFormat.format(NtpClock.getInstance().currentTimeMillis() / 1000.0)).getBytes("UTF-8"));
                    for (int i = 0; i < files.size(); i++) {
                        File uploadFile = files.get(i);
                        // No comma goes before the first element, so two files give [f1,f2] as the
                        // data array.
                        if (i != 0) {
                            gzip.write(",".getBytes("UTF-8"));
                        }
                        FileInputStream fin = new FileInputStream(uploadFile);
                        int c;
                        while ((c = fin.read(buffer)) != -1) {
                            gzip.write(buffer, 0, c);
                        }
                        fin.close();
                    }
                    // Any I/O error while reading a file is caught below, logged, and turns the
                    // whole batch into null, which uploadBatch then skips.
                    gzip.write("]}".getBytes("UTF-8"));
                    byte[] logData = gzip.toByteArray();
                    gzip.close();
                    return logData;
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
            return null;
        }

        /**
         * 收集所有待压缩上传日志文件
         *
         * @return 是否有待上传文件
         */
        private static boolean collectPendingFiles() {
            // Creates the directory if it is missing; if that also fails the method reports no
            // files, leaving pendingFiles as it was.
            if (logDir.exists() || logDir.mkdir()) {
                //查找当前目录下所有的日志文件
                File[] pendings = logDir.listFiles();
                if (pendings != null && pendings.length > 0) {
                    for (File f : pendings) {
                        //先判断是否是控制文件或上传文件，如果是就不放入上传列表
                        String originName = f.getName();
                        // Control response files and "sample" response files are skipped here;
                        // sample files enter the list only through scanLocalSamples.
                        if (originName.startsWith(SpeedMeasureConfig.ctrlFileName.get()) ||
                                originName.startsWith("sample")) {
                            continue;
                        }

                        //获取文件名，并分离出文件中信息
                        String[] times = originName.split("_");
                        // Names split on "_" need more than four parts, read as year, month
                        // (1-based), day, hour and minute; the deprecated Date constructor takes
                        // year minus 1900 and a 0-based month, hence the adjustments. A
                        // non-numeric part throws NumberFormatException out of this method.
                        if (times.length > 4) {
                            //如果是Java的一些时间实现，是由1900年第一天为基准进行计算的
                            //此处新建日期时也需要补齐
                            long logTime = new Date(Integer.parseInt(times[0]) - 1900,
                                    Integer.parseInt(times[1]) - 1,
                                    Integer.parseInt(times[2]),
                                    Integer.parseInt(times[3]),
                                    Integer.parseInt(times[4])).getTime();
                            //如果超过了七天时间，就标记为超时文件
                            if (ServerTime.getInstance().currentTimeMillis() - logTime > 1000l * 60 * 60 * 24 * 7) {
                                //移除超时文件
                                boolean delete = f.delete();
                                if (!delete) {
                                    Logger.logError(f.getAbsolutePath() + " delete failed");
                                }
                            } else if (!pendingFiles.contains(f)) {
                                // contains compares by File path, so a file already listed from an
                                // earlier pass is not added twice.
                                pendingFiles.add(f);
                            }
                        } else {
                            // Any other file with four or fewer name parts is deleted outright.
                            boolean otherDel = f.delete();
                            if (!otherDel) {
                                Logger.logError("Other file(" + f.getAbsolutePath() + ") delete failed");
                            }
                        }
                    }
                }
                return pendingFiles.size() > 0;
            }
            return false;
        }

        /**
         * 扫描本地已采样数据，令其可以上传
         */
        private static void scanLocalSamples() {
            // Collects the saved upload-response files (named "sample_<ms>") that are less than
            // seven days old into pendingFiles, so the next commit run sends them along with the
            // logs.
            try {
                File sampleDir = new File(SpeedMeasureConfig.logFilePath.get());
                if (sampleDir.exists()) {
                    File[] samples = sampleDir.listFiles();
                    if (samples != null && samples.length > 0) {
                        for (File file : samples) {
                            try {
                                String fileName = file.getName();
                                // Only "sample" files are handled; everything else in the
                                // directory is left for collectPendingFiles.
                                if (fileName.startsWith("sample")) {
                                    String[] parts = fileName.split("_");
                                    // parts[1] must be a millisecond timestamp; a non-numeric
                                    // value throws and is logged by the inner catch, so one bad
                                    // name does not stop the scan of the others.
                                    if (parts.length > 1) {
                                        //文件名中的时间戳
                                        Long createTime = Long.valueOf(parts[1]);
                                        // The int product 1000 * 60 * 60 * 24 * 7 = 604800000
                                        // still fits in an int; newer files are queued and older
                                        // ones deleted.
                                        if (ServerTime.getInstance().currentTimeMillis() - createTime < 1000 * 60 * 60 * 24 * 7) {
                                            //加入待上传列表
                                            pendingFiles.add(file);
                                        } else {
                                            boolean deleted = file.delete();
                                            if (!deleted) {
                                                Logger.logError(file.getAbsolutePath() + "delete failed");
                                            }
                                        }
                                    } else {
                                        // A "sample" name with no "_" part cannot be dated, so it
                                        // is deleted.
                                        boolean deleted = file.delete();
                                        if (!deleted) {
                                            Logger.logError("A week ago file _" + file.getAbsolutePath() + "_ delete failed");
                                        }
                                    }
                                }
                            } catch (Exception ignore) {
                                Logger.logException(ignore);
                            }
                        }
                    }
                }
            } catch (Exception ignore) {
                Logger.logException(ignore);
            }
        }

        @Override
        protected State doWork() {
            // Each run does exactly one of the two steps: with the flag set it clears it and only
            // scans, so collected sample files are uploaded on the following run.
            if (scanPending) {
                scanPending = false;
                scanLocalSamples();
            } else {
                uploadPending();
            }
            return State.done();
        }
    }

}
